package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void cutKeepsOnlyTheChosenWindow() throws Exception {
		// 3 s at 10 fps; the cut takes 1.0 s .. 1.5 s
		File clip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "magicshow/videos/clip.vm"),
				64, 48, 10, 30, 10);
		// the player's part of the device: it knows the clip's length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
				.putExtra(VideoCutActivity.EXTRA_VIDEO_PATH, clip.getPath())
				.putExtra(VideoCutActivity.EXTRA_VIDEO_TIME, 3000L);
		final VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
		activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480); // the video view is shown
		ShadowLooper.idleMainLooper();
		// One thumbnail (the list's height) spans 3 s; the range bar reports pixels.
		float item = activity.findViewById(R.id.listview).getLayoutParams().height;
		activity.onCutTimeChange(item / 6, item / 3);
		activity.onUp();

		activity.findViewById(R.id.title_right).performClick();
		Poll.until("the preview screen", 8000, () -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
		Sivf cut = Sivf.read(new File(next.getStringExtra("videopath")));
		assertEquals(Arrays.asList(Sivf.luma(10, 10), Sivf.luma(10, 11), Sivf.luma(10, 12), Sivf.luma(10, 13),
				Sivf.luma(10, 14)), cut.centerLumas());
		assertEquals(Long.valueOf(0), cut.videoTimes.get(0));
	}
}
