/*
 * Tests picking background music for a recorded clip. The first test writes a clip of FRAMES
 * frames at FPS and plays it in VideoPreviewActivity until FrameWatch has seen every frame. It
 * opens MusicSelectActivity from the music button, checks the listed names, taps one and confirms.
 * The answer goes back to the preview in Android's order: restart, result, resume. The test then
 * checks that the replay plays only that tune. The second test deletes the bundled tunes from
 * storage, starts MainActivity and waits until each is copied back byte for byte.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.PreviewTestSupport.FrameWatch;
import com.lenovo.vcs.magicshow.common.utils.CopyAssetUtils;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MusicSelectActivityTest {
	/**
	 * Used both for the clip written and for the preview intent, so the preview expects exactly
	 * the frames that exist.
	 */
	private static final int FRAMES = 6;
	private static final int FPS = 10;

	private List<String> played;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// played lists the asset paths the app plays, as PreviewTestSupport records them.
		played = PreviewTestSupport.recordPlayedAssets(RuntimeEnvironment.getApplication());
	}

	@Test
	public void chosenMusicIsPlayedAndThePreviewReplaysWithIt() throws Exception {
		File clip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "magicshow/videos/clip.vm"),
				64, 48, FPS, FRAMES, 40);
		ActivityController<VideoPreviewActivity> pc = Robolectric.buildActivity(VideoPreviewActivity.class,
				PreviewTestSupport.previewIntent(RuntimeEnvironment.getApplication(), clip, FRAMES, FPS)).create();
		final VideoPreviewActivity preview = pc.get();
		FrameWatch watch = new FrameWatch(PreviewTestSupport.scene(preview));
		pc.start().postCreate(null).resume().visible();
		PreviewTestSupport.untilPlayed(preview, watch, FRAMES);
		watch.finish();

		preview.findViewById(R.id.video_music).performClick();
		IntentForResult toMusic = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(MusicSelectActivity.class.getName(), toMusic.intent.getComponent().getClassName());
		// The preview is paused before the music screen is built and stopped after it, as Android
		// does when one activity opens over another.
		pc.pause();
		MusicSelectActivity music = Robolectric.buildActivity(MusicSelectActivity.class, toMusic.intent).setup().get();
		pc.stop();

		ListView list = (ListView) music.findViewById(R.id.musiclist);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.music_name)).getText().toString());
		}
		assertEquals(Arrays.asList("No music", "Best backwards", "Dance steps", "Jazz all night", "Le lever Blanca",
				"My lovely tango", "On my dreams", "Rapid coaster", "Reverse road", "Say bye days",
				"The romantic spring"), shown);

		// Adapter position 2 is "Dance steps"; getChildAt counts visible children only, hence the
		// first visible position is subtracted.
		list.getChildAt(2 - list.getFirstVisiblePosition()).performClick();
		assertTrue("the tapped tune plays", PreviewTestSupport.isPlaying("Music/Dance steps.mp3"));

		// Confirming finishes the music screen with a result intent whose "musicname" is the
		// tapped name.
		music.findViewById(R.id.title_bar_more_right).performClick();
		assertTrue(music.isFinishing());
		Intent answer = shadowOf(music).getResultIntent();
		assertEquals("Dance steps", answer.getStringExtra("musicname"));

		// Back on the preview: Android restarts it, hands it the answer, then resumes it.
		played.clear();
		watch = new FrameWatch(PreviewTestSupport.scene(preview));
		pc.restart();
		shadowOf(preview).receiveResult(toMusic.intent, shadowOf(music).getResultCode(), answer);
		pc.resume();
		// First wait until something plays, then until every frame is drawn; the played list must
		// then hold only the chosen tune.
		ScreenTestSupport.until("the chosen music", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !played.isEmpty();
			}
		});
		PreviewTestSupport.untilPlayed(preview, watch, FRAMES);
		watch.finish();
		assertEquals(Arrays.asList("Music/Dance steps.mp3"), played);
	}

	@Test
	public void theBundledMusicIsCopiedToStorageAtStart() throws Exception {
		final File dir = new File(CopyAssetUtils.DES_MUSIC_PATH);
		// The copy target must be the "magicshow/music" folder on storage.
		assertTrue(dir.getPath().endsWith("/magicshow/music"));
		final Context app = RuntimeEnvironment.getApplication();
		final String[] tunes = app.getAssets().list("Music");
		for (String t : tunes) {
			// Every bundled tune is deleted first, so the copy must run again when MainActivity
			// starts.
			new File(dir, t).delete();
		}

		Robolectric.buildActivity(MainActivity.class).setup();

		ScreenTestSupport.until("the music on storage", new Callable<Boolean>() {
			@Override
			public Boolean call() throws IOException {
				for (String t : tunes) {
					File f = new File(dir, t);
					// A file counts as copied only once it exists and matches the asset's length,
					// so a copy still being written is not taken as done; the bytes are compared
					// afterwards.
					if (!f.exists() || f.length() != TestHost.readAll(app.getAssets().open("Music/" + t)).length) {
						return false;
					}
				}
				return true;
			}
		});
		// Ten tunes are bundled; the music list shows eleven rows because "No music" comes first.
		assertEquals(10, tunes.length);
		for (String t : tunes) {
			assertArrayEquals(t, TestHost.readAll(app.getAssets().open("Music/" + t)), Files.readAllBytes(new File(dir, t).toPath()));
		}
	}
}
