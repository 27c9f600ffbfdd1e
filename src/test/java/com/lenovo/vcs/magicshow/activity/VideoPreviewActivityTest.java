/*
 * Drives the preview screen under Robolectric with a generated clip of six frames at ten frames
 * per second, each frame with its own luma counted up from FIRST_LUMA. Every test first opens the
 * screen the way the record screen does and lets that first run finish. It then compares the
 * frames a FrameWatch saw with the expected luma order, and the sound that ShadowPcmTrack captured
 * with what the run should sound like. The sound and magic buttons are tapped only on a preview
 * that has already played. Before each new run the PCM shadow is reset and a fresh FrameWatch is
 * attached, so each run is measured on its own.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.BitmapDrawHelper;
import com.lenovo.vcs.magicshow.activity.PreviewTestSupport.FrameWatch;
import com.lenovo.vcs.magicshow.activity.PreviewTestSupport.ShadowPcmTrack;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmTrack.class)
public class VideoPreviewActivityTest {
	private static final int FRAMES = 6;
	private static final int FPS = 10;
	private static final int FIRST_LUMA = 40;

	private VideoPreviewActivity preview;
	private List<String> played;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Cleared before each test so that peak and sample counts cover only this test's playback.
		ShadowPcmTrack.reset();
		// Collects the name of every asset the application plays from here on; the magic test
		// clears it and reads it back.
		played = PreviewTestSupport.recordPlayedAssets(RuntimeEnvironment.getApplication());
	}

	/** Opens the preview as the record screen does and lets its first run play to the end. */
	private FrameWatch open() throws Exception {
		File clip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "magicshow/videos/clip.vm"),
				64, 48, FPS, FRAMES, FIRST_LUMA);
		ActivityController<VideoPreviewActivity> c = Robolectric.buildActivity(VideoPreviewActivity.class,
				PreviewTestSupport.previewIntent(RuntimeEnvironment.getApplication(), clip, FRAMES, FPS)).create();
		preview = c.get();
		// The watch is attached after create but before start and resume, so it sees the very
		// first frame the scene draws.
		FrameWatch watch = new FrameWatch(PreviewTestSupport.scene(preview));
		c.start().postCreate(null).resume().visible();
		// Blocks until FRAMES frames have been shown, so callers always get a finished first run.
		PreviewTestSupport.untilPlayed(preview, watch, FRAMES);
		return watch;
	}

	/**
	 * Expected luma of each frame in play order, derived by Sivf.luma from FIRST_LUMA and the
	 * frame index; backwards gives the order of a reversed clip, with the last frame first.
	 */
	private static List<Integer> lumas(boolean backwards) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < FRAMES; i++) {
			l.add(Sivf.luma(FIRST_LUMA, i));
		}
		if (backwards) {
			Collections.reverse(l);
		}
		return l;
	}

	/** The frames seen, in order, are a part of the expected run that ends with its last frame. */
	private static void assertFramesOf(List<Integer> expected, List<Integer> seen) {
		// The last expected frame must be the last one seen, so a run that stops early fails here
		// even when its frames are in order.
		assertEquals(expected.get(expected.size() - 1), seen.get(seen.size() - 1));
		int at = 0;
		for (int luma : seen) {
			// at is the index just past the latest match, and each search starts there. Example:
			// expected [a,b,c] and seen [b,c]: b is found at 1 so at becomes 2, then c is found at
			// 0 in the sublist so at becomes 3.
			at = expected.subList(at, expected.size()).indexOf(luma) + at + 1;
			assertTrue("frames " + seen + " out of " + expected, at > 0);
		}
	}

	private static String soundToastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.preview_sound_toast_text))
				.getText().toString();
	}

	@Test
	public void playsTheClipWithItsSound() throws Exception {
		FrameWatch watch = open();

		assertEquals(FRAMES, watch.frames());
		assertFramesOf(lumas(false), watch.finish());
		assertTrue("the clip's sound reached the speaker", ShadowPcmTrack.peak() >= 100);
		// the end card the preview hands to the engine (which draws it over the clip): today's picture
		Bitmap card = BitmapFactory.decodeFile(BitmapDrawHelper.getInstance(preview).getEndFrame());
		// The end card is decoded from the path the helper returns; it is 480 by 480 whatever the
		// clip's 64x48 size.
		assertEquals(480, card.getWidth());
		assertEquals(480, card.getHeight());
	}

	@Test
	public void soundButtonTurnsTheOriginalSoundOffAndOn() throws Exception {
		open().finish();
		View sound = preview.findViewById(R.id.video_voice);

		// Reset and a new watch before the tap, so the second run's frames and samples are
		// measured alone.
		ShadowPcmTrack.reset();
		FrameWatch watch = new FrameWatch(PreviewTestSupport.scene(preview));
		sound.performClick();
		assertEquals("Original sound off", soundToastText());
		assertTrue(sound.isSelected());
		PreviewTestSupport.untilPlayed(preview, watch, FRAMES);
		assertFramesOf(lumas(false), watch.finish());
		// Samples must still be written while muted, so the zero peak below shows that silence was
		// played rather than nothing at all.
		assertTrue(ShadowPcmTrack.samples() > 0);
		assertEquals("silence while the original sound is off", 0, ShadowPcmTrack.peak());

		// taps are taken once in two seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowPcmTrack.reset();
		watch = new FrameWatch(PreviewTestSupport.scene(preview));
		sound.performClick();
		assertEquals("Original sound on", soundToastText());
		assertFalse(sound.isSelected());
		PreviewTestSupport.untilPlayed(preview, watch, FRAMES);
		watch.finish();
		assertTrue(ShadowPcmTrack.peak() >= 100);
	}

	@Test
	public void magicButtonReversesOnceAfterItsEffect() throws Exception {
		open().finish();
		// Emptied so only assets started by the magic tap are listed.
		played.clear();

		ShadowPcmTrack.reset();
		FrameWatch watch = new FrameWatch(PreviewTestSupport.scene(preview));
		preview.findViewById(R.id.magic_handle).performClick();
		assertEquals(Arrays.asList("magiceffect.mp3"), played);
		assertTrue("the effect plays", PreviewTestSupport.isPlaying("magiceffect.mp3"));
		PreviewTestSupport.untilPlayed(preview, watch, FRAMES);
		assertFramesOf(lumas(true), watch.finish());
		assertEquals("the effect, then the default music of a reversed clip",
				Arrays.asList("magiceffect.mp3", "Music/Best backwards.mp3"), played);
		assertEquals("the reversed clip has no original sound", 0, ShadowPcmTrack.peak());
		// A reversed clip disables the sound button; the overlay view next to it explains why in a
		// toast.
		assertFalse(preview.findViewById(R.id.video_voice).isEnabled());
		preview.findViewById(R.id.video_voice_toast).performClick();
		assertEquals("The original sound is off while the video plays backwards", ShadowToast.getTextOfLatestToast());

		// the first run's guide tip has gone by now
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A second tap must not start the effect again; one second later the "already backwards"
		// tip shows instead.
		preview.findViewById(R.id.magic_handle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView tip = (TextView) preview.findViewById(R.id.preview_magic_has_used_textview);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("The video already plays backwards", tip.getText().toString());
		assertEquals("no second effect", 2, played.size());
	}
}
