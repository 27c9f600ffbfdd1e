package com.lenovo.vcs.magicshow.activity.helper.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.VideoRecodActivity;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EngineRecordHelperTest {
	private static final short MIC_SAMPLE = 1234;

	private final List<Integer> percents = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> dialogs = new CopyOnWriteArrayList<Integer>();
	private EngineRecordHelper helper;

	@Before
	public void setUp() {
		TestHost.setUp();
		// The microphone: a steady sample value, delivered at the real 16 kHz pace.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int n, boolean blocking) {
				Arrays.fill(buf, offset, offset + n, MIC_SAMPLE);
				try {
					Thread.sleep(Math.max(1, n / 16));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return n;
			}
		});
		VideoRecodActivity host = Robolectric.buildActivity(VideoRecodActivity.class).setup().get();
		helper = new EngineRecordHelper(host);
		helper.setListener(new EngineRecordHelper.OnRecordListener() {
			public void onSwitchFaceBtnEnable(boolean b) {
			}

			public void onSwitchFaceBtn(boolean b) {
			}

			public void onCreateVideoFilePercent(int percent) {
				percents.add(percent);
			}

			public void onRecordResult(int nResult) {
				results.add(nResult);
			}

			public void onShowDialog(int res) {
				dialogs.add(res);
			}

			public void onRecordVideoDuration(long nCurTime) {
			}

			public void onInfo(MediaRecorder mr, int what, int extra) {
			}
		});
	}

	@After
	public void tearDown() {
		helper.releasecam();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordedFileHoldsTheCameraFramesAndTheMicrophone() throws Exception {
		helper.OpenAndStartPreview(false);
		helper.startVideoRecording();
		final File dir = new File(Environment.getExternalStorageDirectory(), "magicshow/videos");
		Poll.until("the record file", 3000, () -> dir.list() != null && dir.list().length == 1);
		Thread.sleep(200); // the start thread opens the file just before it starts the recorder

		for (int y : new int[] {60, 120, 180}) {
			shadowOf(helper.mCamDevice).invokePreviewCallback(nv21(640, 480, y));
			Thread.sleep(70);
		}
		Thread.sleep(300); // microphone buffers
		helper.stopVideoRecording(true);
		Poll.until("the record result", 5000, () -> !results.isEmpty());

		assertEquals(Arrays.asList(0), results);
		assertTrue("percent reaches 256: " + percents, percents.contains(256));
		Sivf clip = Sivf.read(new File(helper.getCurVideFileName()));
		assertEquals(480, clip.width);
		assertEquals(480, clip.height);
		assertEquals(Arrays.asList(60, 120, 180), clip.centerLumas());
		short[] audio = clip.audio();
		assertTrue("microphone audio recorded", audio.length > 0);
		for (short s : audio) {
			assertEquals(MIC_SAMPLE, s);
		}
	}

	@Test
	public void recordingWithoutStorageShowsTheDialogAndDoesNotRecord() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		helper.startVideoRecording();

		assertEquals(Arrays.asList(R.string.video_record_sdcard_not_used), dialogs);
		assertFalse(helper.isRecording());
	}

	private static byte[] nv21(int w, int h, int luma) {
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) luma);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		return f;
	}
}
