/*
 * Opens the recording screen from the home screen and feeds it fake camera frames and a microphone
 * that reads a constant sample. It then checks that the written clip holds exactly those frames
 * and that sound, with no hole left by a pause. filmUntil pushes frames and remembers their lumas,
 * so the clip's frames can be matched against the tail of that list. camera() reads the screen's
 * open camera by reflection, so a test always uses whichever camera is current. After recording,
 * the tests drive the buttons for torch, switch, pause, delete and back, and cover a picture write
 * that fails.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.record.EngineRecordHelper;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.view.NumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The recording screen, opened from the home screen's record button; the camera and microphone are Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecodActivityTest {
	/**
	 * Every audio sample the clip stores must equal this value.
	 */
	private static final short MIC_SAMPLE = 1234;

	/**
	 * Luma of each frame fed through filmUntil, in order; the recorded frames must match the end
	 * of this list.
	 */
	private final List<Integer> pushedLumas = new ArrayList<Integer>();
	private ActivityController<VideoRecodActivity> controller;
	private VideoRecodActivity rec;
	/**
	 * Parameters of camera 0 kept from setUp; the torch test reads the flash mode back from them.
	 */
	private Camera.Parameters backCamera;

	@Before
	public void setUp() {
		TestHost.setUp();
		// The microphone: a steady sample value at the real 16 kHz pace.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int n, boolean blocking) {
				Arrays.fill(buf, offset, offset + n, MIC_SAMPLE);
				try {
					// At 16 kHz, 16 samples take one millisecond, so n samples sleep n/16 ms; for
					// example 1600 samples give 100 ms, and the minimum is 1.
					Thread.sleep(Math.max(1, n / 16));
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the recording thread can see it and stop.
					Thread.currentThread().interrupt();
				}
				return n;
			}
		});
		// The back camera has a torch (the shadow keeps one parameter set per camera).
		Camera back = Camera.open(0);
		backCamera = back.getParameters();
		shadowOf(backCamera).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_TORCH);
		// Released so the screen can open the same camera itself.
		back.release();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Closing the activity stops its camera and recording work before the next test.
			controller.close();
		}
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsFramesAndSoundAndOpensThePreviewOnlyAfterThreeSeconds() throws Exception {
		openFromHome();
		assertTrue("the preview runs", shadowOf(camera()).isPreviewing());
		TextView time = (TextView) rec.findViewById(R.id.record_time);
		NumberProgressBar progress = (NumberProgressBar) rec.findViewById(R.id.record_progress);
		// The bar's reach position before anything is recorded, the baseline for every "moves"
		// check.
		float empty = progress.getReachRightX();

		tap(R.id.record);
		filmUntil("one second", () -> "1s".equals(time.getText().toString()));
		assertTrue("the progress moves", progress.getReachRightX() > empty);

		tap(R.id.record); // pause
		// Done after one second is refused: the "too short" tip shows and no screen starts.
		tap(R.id.record_sure);
		View tooShort = rec.findViewById(R.id.record_least_tip);
		assertEquals(View.VISIBLE, tooShort.getVisibility());
		assertNull(shadowOf(rec).peekNextStartedActivity());
		// The tip hides again within three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, tooShort.getVisibility());
		Thread.sleep(1000); // the pause lasts a second; the clip leaves it out

		tap(R.id.record); // go on
		filmUntil("three seconds", () -> "3s".equals(time.getText().toString()));
		tap(R.id.record); // pause
		// Exactly one video file exists while recording is paused.
		File[] videos = new File(Environment.getExternalStorageDirectory(), "magicshow/videos").listFiles();
		assertEquals(1, videos.length);
		// the device's decoder: the clip's picture
		ShadowMediaMetadataRetriever.addFrame(videos[0].getPath(), -1, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		tap(R.id.record_sure);
		// While the file is written the record button is disabled and the progress ring shows.
		assertFalse("recording controls locked while the file is written", rec.findViewById(R.id.record).isEnabled());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.control_progress).getVisibility());
		ScreenTestSupport.until("the preview screen", () -> shadowOf(rec).peekNextStartedActivity() != null);

		Intent preview = shadowOf(rec).getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(videos[0].getPath(), preview.getStringExtra("videopath"));
		Sivf clip = Sivf.read(videos[0]);
		// The clip is 480 by 480 even though the camera frames are 640x480.
		assertEquals(480, clip.width);
		assertEquals(480, clip.height);
		List<Integer> lumas = clip.centerLumas();
		assertTrue("frames recorded: " + lumas.size(), lumas.size() >= 20);
		// The recorded lumas equal the last pushed lumas in the same order, so no frame was
		// reordered or duplicated.
		assertEquals(pushedLumas.subList(pushedLumas.size() - lumas.size(), pushedLumas.size()), lumas);
		for (int i = 1; i < clip.videoTimes.size(); i++) {
			// A real pause of about a second shows up as a gap under 700 ms, because paused time
			// is left out of the clip.
			assertTrue("no hole at the pause: " + clip.videoTimes, clip.videoTimes.get(i) - clip.videoTimes.get(i - 1) < 700);
		}
		long length = clip.videoTimes.get(clip.videoTimes.size() - 1);
		assertTrue("clip length " + length, length >= 3000);
		// The preview is given the clip's last video timestamp as its length.
		assertEquals(length, preview.getIntExtra(VideoPreviewActivity.KEY_VIDEO_TIME, 0));
		short[] audio = clip.audio();
		assertTrue("microphone recorded", audio.length > 0);
		for (short s : audio) {
			assertEquals(MIC_SAMPLE, s);
		}
		Bitmap picture = BitmapFactory.decodeFile(preview.getStringExtra("videoFramepath"));
		assertNotNull("the clip's picture", picture);
		assertEquals(48, picture.getWidth());
		assertTrue(rec.isFinishing());
	}

	@Test
	public void torchSwitchPauseDeleteAndBackDoWhatTheirButtonsSay() throws Exception {
		openFromHome();
		View flash = rec.findViewById(R.id.switch_flash);
		View delete = rec.findViewById(R.id.delete_record);
		View done = rec.findViewById(R.id.record_sure);
		TextView time = (TextView) rec.findViewById(R.id.record_time);
		NumberProgressBar progress = (NumberProgressBar) rec.findViewById(R.id.record_progress);
		float empty = progress.getReachRightX();

		// torch on and off on the back camera
		tap(R.id.switch_flash);
		// Torch mode is read back from the same parameter set the shadow keeps for camera 0.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, backCamera.getFlashMode());
		assertTrue(flash.isSelected());
		tap(R.id.switch_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, backCamera.getFlashMode());

		// switch: the front camera previews and has no flash button; a second tap within 1.5 s is refused
		tap(R.id.switch_camera);
		Camera front = camera();
		// Camera id 1 is the front camera opened by the switch.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(front).isPreviewing());
		assertEquals(View.GONE, flash.getVisibility());
		tap(R.id.switch_camera);
		// The refused second tap leaves the same camera object in place.
		assertSame(front, camera());

		// while recording the controls are locked and back is ignored
		tap(R.id.record);
		filmUntil("the recording", () -> progress.getReachRightX() > empty);
		assertFalse(delete.isEnabled() || done.isEnabled() || rec.findViewById(R.id.cancel).isEnabled());
		// Back is ignored while recording: no dialog opens and the screen stays.
		rec.onBackPressed();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(rec.isFinishing());

		// paused: controls free, frames no longer count; back asks, "cancel" stays
		tap(R.id.record);
		assertTrue(delete.isEnabled() && done.isEnabled());
		float paused = progress.getReachRightX();
		CharSequence pausedTime = time.getText();
		for (int i = 0; i < 3; i++) {
			// These frames are fed directly, not through filmUntil, so pushedLumas does not record
			// them.
			shadowOf(camera()).invokePreviewCallback(frame(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, neither the progress nor the time may move.
		assertEquals(paused, progress.getReachRightX(), 0f);
		assertEquals(pausedTime, time.getText());
		rec.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(rec.getString(R.string.dialog_record_back),
				((TextView) ask.findViewById(R.id.select_dialog_title)).getText().toString());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(rec.isFinishing());

		// resumed: locked again, time goes on
		tap(R.id.record);
		assertFalse(delete.isEnabled());
		filmUntil("the time going on", () -> progress.getReachRightX() > paused);

		// delete: the first tap marks the take, the second drops it
		tap(R.id.record);
		tap(R.id.delete_record);
		// The first delete tap only marks the take: button and bar are selected and the progress
		// is kept.
		assertTrue(delete.isSelected() && progress.isSelected());
		assertTrue(progress.getReachRightX() > empty);
		tap(R.id.delete_record);
		// The second tap drops the take: the time text is empty, the bar is back at its start, and
		// delete is disabled.
		assertEquals("", time.getText().toString());
		assertEquals(empty, progress.getReachRightX(), 0f);
		assertFalse(delete.isEnabled());

		// a new take counts from 0; paused, the title's back asks and "ok" leaves
		tap(R.id.record);
		// A new take starts from 0s, not from the dropped take's time.
		filmUntil("a new take", () -> "0s".equals(time.getText().toString()));
		tap(R.id.record);
		tap(R.id.cancel);
		ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(rec.isFinishing());
		assertNull(shadowOf(rec).peekNextStartedActivity());
	}

	@Test
	public void aPictureThatCannotBeWrittenEndsInTheFailureToast() throws Exception {
		openFromHome();
		TextView time = (TextView) rec.findViewById(R.id.record_time);
		tap(R.id.record);
		filmUntil("three seconds", () -> "3s".equals(time.getText().toString()));
		tap(R.id.record);
		File video = new File(Environment.getExternalStorageDirectory(), "magicshow/videos").listFiles()[0];
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		// A directory at the video path plus "pic" takes the picture's place, so writing the
		// picture fails.
		assertTrue(new File(video.getPath() + "pic").mkdir()); // the picture's place is taken

		tap(R.id.record_sure);
		ScreenTestSupport.untilToast(rec.getString(R.string.video_record_failed_unknown));
		assertNull(shadowOf(rec).peekNextStartedActivity());
	}

	/** Home screen, its record button, then the screen it starts; the window creates the preview surface. */
	private void openFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.recod_video).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoRecodActivity.class.getName(), started.getComponent().getClassName());
		// The record screen is built from the intent the home screen actually started.
		controller = Robolectric.buildActivity(VideoRecodActivity.class, started).setup();
		rec = controller.get();
		SurfaceView surface = find(rec.getWindow().getDecorView(), SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface))
				.getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks does not break the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			// Signals surface creation as a window would, which lets the screen start its camera
			// preview.
			callback.surfaceCreated(holder);
		}
	}

	/** The camera delivers a frame about every 100 ms until the condition holds (at most 10 s). */
	private void filmUntil(String what, Callable<Boolean> condition) throws Exception {
		// Wall-clock limit of ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Lumas cycle from 16 to 215: frame count 0 gives 16, 199 gives 215, and 200 gives 16
			// again.
			int luma = 16 + pushedLumas.size() % 200;
			shadowOf(camera()).invokePreviewCallback(frame(luma));
			pushedLumas.add(luma);
			// Both the looper clock and real time move 100 ms, so timer-driven UI and background
			// threads advance together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private void tap(int id) {
		View v = rec.findViewById(id);
		// A disabled button fails the test, and the message names it by its resource entry name.
		assertTrue(rec.getResources().getResourceEntryName(id) + " is enabled", v.isEnabled());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera the screen has open. */
	private Camera camera() throws Exception {
		// mEngineRecHelper is private, so it is read by reflection; the camera it holds changes
		// when the camera switches.
		Field helper = VideoRecodActivity.class.getDeclaredField("mEngineRecHelper");
		helper.setAccessible(true);
		return ((EngineRecordHelper) helper.get(rec)).mCamDevice;
	}

	/** A flat 640x480 NV21 preview frame. */
	private static byte[] frame(int luma) {
		// NV21 stores 640*480 luma bytes followed by half as many interleaved chroma bytes, 460800
		// bytes in all.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, 0, 640 * 480, (byte) luma);
		// A chroma value of 128 is neutral, so the frame is a flat grey at the given luma.
		Arrays.fill(f, 640 * 480, f.length, (byte) 128);
		return f;
	}

	/**
	 * Searches depth first and returns the first view of that type, or null when none is found.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
