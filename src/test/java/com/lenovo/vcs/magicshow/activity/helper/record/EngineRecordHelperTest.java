package com.lenovo.vcs.magicshow.activity.helper.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaRecorder;
import android.os.Environment;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.VideoRecodActivity;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EngineRecordHelperTest {
	private final List<Integer> dialogs = new CopyOnWriteArrayList<Integer>();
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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		helper.startVideoRecording();

		assertEquals(Arrays.asList(R.string.video_record_sdcard_not_used), dialogs);
		assertFalse(helper.isRecording());
	}
}
