/*
 * Exercises MediaVideoEdit previews and file generation on small generated clips. Results are
 * observed through the listener's events, the scene's captured frames and the output read back
 * with Sivf. setUp writes an 8-frame clip with lumas 40 to 110, attaches the listener and sets the
 * end card. Each test starts a preview, waits for renderCompleted and may then generate. Because
 * every frame is flat, a frame's centre luma identifies its index in the clip.
 */
package com.lenovo.vcs.magicshow.mediaEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lenovo.vcs.magicshow.activity.helper.BitmapDrawHelper;
import com.lenovo.vcs.magicshow.common.utils.GenerateVideoFileUtil;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.opengl.ui.YUV420pScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoEditTest {
	private static final int FRAMES = 8;
	private static final int FIRST_LUMA = 40;

	/**
	 * Thread-safe lists and a volatile path, because the listener may be called off the test
	 * thread.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final List<Integer> percents = new CopyOnWriteArrayList<Integer>();
	private volatile String generated;
	private String clip;
	private YUV420pScene scene;
	private MediaVideoEdit edit;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		Context ctx = RuntimeEnvironment.getApplication();
		// 64x48 at 10 fps with 8 frames gives 800 ms of video.
		clip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "magicshow/videos/clip.vm"),
				64, 48, 10, FRAMES, FIRST_LUMA).getPath();
		scene = new YUV420pScene(ctx);
		edit = MediaVideoEdit.getInstance(ctx);
		edit.setVideoEditListener(new MediaVideoEdit.OnVideoEditListener() {
			public void onVideoRenderStart() {
				events.add("renderStart");
			}

			public void onVideoRenderCompleted() {
				events.add("renderCompleted");
			}

			public void onVideoGenerateStart() {
				events.add("generateStart");
			}

			public void onVideoGeneratePercent(int percent) {
				percents.add(percent);
			}

			public void onVideoGenerateCompleted(String destFilePath) {
				generated = destFilePath;
				events.add("generateCompleted");
			}
		});
		// The end card as the preview screen sets it before every run (filteringDone2Ends).
		String endFrame = BitmapDrawHelper.getInstance(ctx).getEndFrame();
		// Five parallel slots, and only the second holds a frame.
		edit.videoAveEditClipEnd(new String[] {null, endFrame, null, null, null}, new int[] {16, 10, 0, 0, 0},
				new int[] {7, 5, 0, 0, 0}, new int[] {0, 480, 0, 0, 0}, new int[] {0, 480, 0, 0, 0},
				new int[] {0, 0, 0, 0, 0}, new int[] {256, 256, 0, 0, 0}, 2);
	}

	@Test
	public void reversePreviewThenGenerateWritesTheClipBackwards() throws Exception {
		edit.startVideoInverseAndMIXAUD(null, clip, scene);
		Poll.until("the end of the reverse preview", 6000, () -> events.contains("renderCompleted"));
		assertEquals(FRAMES, scene.getFrameCount());
		// Played backwards, the last frame shown is clip frame 0 with luma 40; the scene's frames
		// are 480x480.
		assertEquals(Sivf.luma(FIRST_LUMA, 0), Sivf.centerLuma(scene.getLastFrame(), 480, 480));

		String out = GenerateVideoFileUtil.getCacheFilePath() + "magicshow_20240101120000.mp4";
		edit.startVideoGenerate(out);
		Poll.until("the generated file", 6000, () -> events.contains("generateCompleted"));

		assertEquals(out, generated);
		assertTrue(events.indexOf("generateStart") < events.indexOf("generateCompleted"));
		for (int p : percents) {
			// Percent values are only bounded here; their order is not checked.
			assertTrue("percent " + p, p >= 0 && p <= 256);
		}
		Sivf video = Sivf.read(new File(out));
		List<Integer> backwards = new ArrayList<Integer>();
		for (int i = 0; i < FRAMES; i++) {
			backwards.add(Sivf.luma(FIRST_LUMA, i));
		}
		Collections.reverse(backwards);
		// Expected [110, 100, ..., 40], the clip's lumas in reverse order.
		assertEquals(backwards, video.centerLumas());
	}

	@Test
	public void filterChangedRightAfterThePreviewStartsPreviewsAgainWithIt() throws Exception {
		// longer than the 2 s a new preview waits for the old one
		String longClip = Sivf.writeClip(new File(new File(clip).getParentFile(), "long.vm"), 64, 48, 10, 30, FIRST_LUMA).getPath();
		edit.startVideoEditNONE(true, longClip, scene);
		// Started at once, while the first preview still runs, so each of the two previews must
		// both start and complete.
		edit.startVideoInverse(longClip, scene);
		Poll.until("the second preview's end", 8000, () -> Collections.frequency(events, "renderCompleted") == 2);
		assertEquals(2, Collections.frequency(events, "renderStart"));
		// played backwards, so the last frame shown is the clip's first
		assertEquals(Sivf.luma(FIRST_LUMA, 0), Sivf.centerLuma(scene.getLastFrame(), 480, 480));
	}

	@Test
	public void generateCalledAgainRunsAgainAndAFailedRunReportsNoFile() throws Exception {
		edit.startVideoEditNONE(true, clip, scene);
		Poll.until("the end of the preview", 6000, () -> events.contains("renderCompleted"));
		String out = GenerateVideoFileUtil.getCacheFilePath() + "magicshow_20240101120000.mp4";
		// Two generate calls back to back: both must start and finish, and the later path is the
		// one reported last.
		edit.startVideoGenerate(out + ".old");
		edit.startVideoGenerate(out);
		Poll.until("the second run", 6000, () -> Collections.frequency(events, "generateCompleted") == 2);
		assertEquals(2, Collections.frequency(events, "generateStart"));
		assertEquals(out, generated);
		assertEquals(FRAMES, Sivf.read(new File(out)).centerLumas().size());

		// the clip is gone, so nothing is generated
		new File(clip).delete();
		edit.startVideoGenerate(out + ".none");
		Poll.until("the failed run", 6000, () -> Collections.frequency(events, "generateCompleted") == 3);
		// A failed run still reports completion, but with a null path.
		assertNull(generated);
	}

	@Test
	public void rendererStartsAgainAfterItsLoopEnded() throws Exception {
		VideoRenderer renderer = new VideoRenderer(scene);
		renderer.start(null);
		// join waits up to 2 s for the render thread to end after stop, so the second start can
		// meet a thread whose loop has finished.
		renderer.stop();
		renderer.threadRender.join(2000);
		renderer.start(null);
		// threadRender is read directly, so it must stay visible to this package.
		assertTrue(renderer.threadRender.isAlive());
		renderer.stop();
	}
}
