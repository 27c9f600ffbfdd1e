/*
 * Drives EngineRecordHelper from a VideoRecodActivity built by Robolectric, collecting every
 * dialog resource and record result its listener receives, and checks four failure paths: no
 * external storage, an output file that cannot be opened, a camera that refuses a large preview,
 * and a microphone whose setup fails. The nested shadows replace Camera.setParameters and the
 * AudioRecord natives so the helper meets these failures. Tests whose outcome arrives on another
 * thread wait with Poll, and each camera test ends with releasecam so the opened camera is not
 * left held.
 */
package com.lenovo.vcs.magicshow.activity.helper.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Parcel;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.VideoRecodActivity;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EngineRecordHelperTest {
	/**
	 * Dialog string resources passed to onShowDialog, in arrival order; a thread-safe list, so the
	 * test thread can read what a listener call on another thread added.
	 */
	private final List<Integer> dialogs = new CopyOnWriteArrayList<Integer>();
	/**
	 * Result codes passed to onRecordResult; the Poll in the second test reads this list while
	 * another thread may be adding to it.
	 */
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
	private EngineRecordHelper helper;

	@Before
	public void setUp() {
		TestHost.setUp();
		VideoRecodActivity host = Robolectric.buildActivity(VideoRecodActivity.class).setup().get();
		helper = new EngineRecordHelper(host);
		helper.setListener(new EngineRecordHelper.OnRecordListener() {
			public void onSwitchFaceBtnEnable(boolean b) {
			}

			public void onSwitchFaceBtn(boolean b) {
			}

			public void onCreateVideoFilePercent(int percent) {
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

	@Test
	public void recordingWithoutStorageShowsTheDialogAndDoesNotRecord() {
		// The dialog is asserted straight after the call, so with media removed it is expected
		// synchronously, before any recording starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		helper.startVideoRecording();

		assertEquals(Arrays.asList(R.string.video_record_sdcard_not_used), dialogs);
		assertFalse(helper.isRecording());
	}

	@Test
	public void recorderThatCannotOpenItsFileSaysSoAndDoesNotRecord() throws Exception {
		// a plain file where the videos folder goes: the output file cannot be opened
		File videos = new File(Environment.getExternalStorageDirectory(), "magicshow/videos");
		videos.getParentFile().mkdirs();
		new FileOutputStream(videos).close();

		helper.startVideoRecording();

		Poll.waitFor("the record result", new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		// Exactly one result, 1, is expected: no second result follows the failure.
		assertEquals(Arrays.asList(1), results);
		assertFalse(helper.isRecording());
	}

	/** A camera whose preview goes up to 320x240: it refuses parameters that ask for more. */
	@Implements(Camera.class)
	public static class ShadowQvgaCamera extends ShadowCamera {
		@Implementation
		@Override
		protected void setParameters(Camera.Parameters params) {
			// Any width above 320 is refused, so a request at 640 throws; the preview starts only
			// if the helper then retries with a size no wider than 320.
			if (params.getPreviewSize().width > 320) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(params);
		}
	}

	@Test
	@Config(shadows = ShadowQvgaCamera.class)
	public void cameraWithoutVgaPreviewPreviewsAt320x240() {
		helper.OpenAndStartPreview(false);

		assertTrue(shadowOf(helper.mCamDevice).isPreviewing());
		// The camera's stored parameters show the size the helper settled on after the refusal.
		assertEquals(320, helper.mCamDevice.getParameters().getPreviewSize().width);
		helper.releasecam();
	}

	/** A microphone in use elsewhere: the recorder is made but stays uninitialized. */
	@Implements(AudioRecord.class)
	public static class ShadowBusyMicrophone {
		/**
		 * Written by native_release on whatever thread releases the recorder; volatile so the
		 * polling test thread sees the write.
		 */
		static volatile boolean released;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// A positive minimum buffer size, so the size query succeeds and construction goes on
			// to native_setup.
			return 1280;
		}

		@Implementation
		protected int native_setup(Object record, Object attributes, int[] rate, int channelMask, int indexMask,
				int format, int size, int[] session, Parcel source, long nativeRecord, int historyMs, int halFlags) {
			// Returning ERROR from setup leaves the AudioRecord uninitialized, as a microphone
			// held elsewhere would.
			return AudioRecord.ERROR;
		}

		@Implementation
		protected void native_release() {
			released = true;
		}
	}

	@Test
	@Config(shadows = ShadowBusyMicrophone.class)
	public void busyMicrophoneIsStillReleased() {
		// Reset first because the flag is static and would otherwise carry over from an earlier
		// test in the same JVM.
		ShadowBusyMicrophone.released = false;

		helper.OpenAndStartPreview(false);

		// The poll fails unless the uninitialized recorder is still released.
		Poll.waitFor("the microphone released", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowBusyMicrophone.released;
			}
		});
		helper.releasecam();
	}
}
