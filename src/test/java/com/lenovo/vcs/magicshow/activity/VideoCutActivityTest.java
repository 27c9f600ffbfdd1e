/*
 * Screen tests for picking and cutting a local video. Fake device media is set up first: a
 * synthetic clip from Sivf, its length registered with the metadata retriever and player shadows,
 * and thumbnail frames. Then MainActivity's local-video pick is answered and the intent it starts
 * is checked. The cut test drags the range bar on the frame strip, plays, and cuts. It requires
 * the kept clip to hold exactly the frames inside the window and the preview intent to carry the
 * window's length. Other tests cover refused picks, retriever release by the strip, and
 * MediaPlayerHelper's resume state.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.MediaPlayerHelper;
import com.lenovo.vcs.magicshow.adapter.VideoFrameAdapter;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The cut screen as the home screen's local-video pick opens it, and the picks it refuses. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
	/**
	 * Every MediaPlayer created in a test, in creation order, so a test can take the newest one.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		TestHost.setUp();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	@Test
	public void pickedClipIsCutToTheWindowSetOnTheStrip() throws Exception {
		// 7 s at 5 fps, picked from the camera folder
		File clip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"),
				64, 48, 5, 35, 10);
		// Registers 7000 ms as the clip's length for both the retriever and the player.
		device(clip, 7000);
		for (int i = 0; i < 35; i += 15) { // the frames at 0, 3 and 6 s, for the strip
			// The time is in microseconds: frame i at 5 fps starts at i * 200 ms, so frames 0, 15
			// and 30 sit at 0, 3 and 6 s. Each is a flat grey of that frame's luma.
			ShadowMediaMetadataRetriever.addFrame(clip.getPath(), i * 200000L, grey(Sivf.luma(10, i)));
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Answers the home screen's picker with a file URI and returns the screen it opens.
		Intent cut = pick(main, Uri.fromFile(clip));
		assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
		final VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, cut).setup().get();
		final ViewGroup strip = (ViewGroup) activity.findViewById(R.id.listview);
		((TextureView) activity.findViewById(R.id.surfaceview)).getSurfaceTextureListener()
				.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);

		// one thumbnail a started 3 s, each the frame at its start
		ScreenTestSupport.until("the frames strip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All three items must exist and each must already show a bitmap, since thumbnails
				// arrive later than the items.
				return strip.getChildCount() == 3 && thumb(strip, 0) != null && thumb(strip, 1) != null
						&& thumb(strip, 2) != null;
			}
		});
		for (int i = 0; i < 3; i++) {
			Bitmap b = thumb(strip, i);
			// The thumbnails are grey, so the centre pixel's red equals the luma of the frame at
			// the item's start: item i is frame i * 15.
			assertEquals(Sivf.luma(10, i * 15) & 0xff, Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
		}
		// the screen draws with the resources it names
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

		// the window: left thumb to 1.1 s, right thumb from the end (7 s) to 4.5 s; one item spans 3 s
		float item = strip.getLayoutParams().height;
		View bar = activity.findViewById(R.id.rangebar1);
		float y = strip.getTop() + strip.getHeight() / 2f;
		// The left thumb starts at the strip's left edge (0 s) and goes to 1.1 s.
		drag(bar, strip.getLeft(), y, item * 1.1f / 3);
		// The right thumb starts at the end mark, 7 s in, and goes to 4.5 s.
		drag(bar, strip.getLeft() + item * 7 / 3, y, item * 4.5f / 3);

		// The newest player is the one the cut screen made.
		MediaPlayer player = players.get(players.size() - 1);
		activity.findViewById(R.id.btn_play).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(player.isPlaying());
		// Playback starts at the left thumb, about 1100 ms, so the position must lie just past
		// 1000 and below 1200.
		assertTrue(String.valueOf(player.getCurrentPosition()),
				player.getCurrentPosition() > 1000 && player.getCurrentPosition() < 1200);

		activity.findViewById(R.id.title_right).performClick();
		final ShadowActivity shadow = shadowOf(activity);
		// The cut runs in the background, so the test waits until the preview screen is started.
		ScreenTestSupport.until("the preview screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		Intent next = shadow.getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
		Sivf kept = Sivf.read(new File(next.getStringExtra("videopath")));
		List<Integer> window = new ArrayList<Integer>();
		// Frames are 200 ms apart, so those inside 1.1 to 4.5 s are frame 6 (1.2 s) through frame
		// 22 (4.4 s), 17 frames in all.
		for (int i = 6; i <= 22; i++) { // 1.2 s .. 4.4 s
			window.add(Sivf.luma(10, i) & 0xff);
		}
		assertEquals(window, kept.centerLumas());
		// The first kept frame, 1.2 s into the source, lies 1200 - 1100 = 100 ms into the cut,
		// within 1 ms.
		assertEquals(100, kept.videoTimes.get(0), 1); // 1.2 s is 0.1 s into the cut
		// 4.5 - 1.1 s gives 3400 ms. The tolerance is two pixels of drag, one pixel being 3000 /
		// item ms.
		assertEquals(3400, next.getIntExtra("video_time", 0), 2 * 3000 / item); // between the thumbs' lines
	}

	@Test
	public void tooShortOrOtherTypeIsRefusedOnTheHomeScreen() throws Exception {
		// 10 frames at 5 fps make a 2 s clip, which matches the 2000 ms registered for it.
		File shortClip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "DCIM/short.mp4"),
				64, 48, 5, 10, 10);
		device(shortClip, 2000);
		// Built like the accepted clip but given an .avi name.
		File other = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.avi"),
				64, 48, 5, 35, 10);
		device(other, 7000);
		// Registered under the media store authority so the home screen's query of the content URI
		// reaches Gallery. create() runs onCreate, which restarts ids at 1.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// the gallery answers with its own URI of the 2 s clip
		assertNull(pick(main, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				Gallery.add(shortClip))));
		// The 2 s clip is refused with the duration message and nothing is started.
		assertEquals(main.getString(R.string.video_duration_illegal), ShadowToast.getTextOfLatestToast());

		assertNull(pick(main, Uri.fromFile(other)));
		assertEquals(main.getString(R.string.file_not_supported), ShadowToast.getTextOfLatestToast());

		// an mp4 whose length the device's media part cannot tell
		ShadowToast.reset();
		// No device() call is made for this clip, so neither shadow knows its length.
		assertNull(pick(main, Uri.fromFile(Sivf.writeClip(new File(Environment.getExternalStorageDirectory(),
				"DCIM/nolength.mp4"), 64, 48, 5, 10, 10))));
		assertEquals(main.getString(R.string.file_not_supported), ShadowToast.getTextOfLatestToast());
	}

	/** Counts the retrievers let go. */
	@Implements(MediaMetadataRetriever.class)
	public static class ShadowCountedRetriever extends ShadowMediaMetadataRetriever {
		/**
		 * Static, so it is reset at the start of the test that uses it.
		 */
		static int released;

		@Implementation
		protected void release() {
			// Only counts; the base release is not called.
			released++;
		}
	}

	@Test
	@Config(shadows = ShadowCountedRetriever.class)
	public void stripLetsGoOfTheRetrieverOfEachVideo() {
		ShadowCountedRetriever.released = 0;
		String clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4").getPath();
		Intent cut = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
				.putExtra(VideoCutActivity.EXTRA_VIDEO_PATH, clip).putExtra(VideoCutActivity.EXTRA_VIDEO_TIME, 7000L);
		ActivityController<VideoCutActivity> screen = Robolectric.buildActivity(VideoCutActivity.class, cut).setup();
		VideoFrameAdapter strip = (VideoFrameAdapter) ((HorizontalListView) screen.get().findViewById(R.id.listview))
				.getAdapter();

		// Pointing the strip at a video again must release the retriever it held, and destroying
		// the screen must release the new one.
		strip.setTotalCount(clip, 4000); // the strip shows another video
		assertEquals(1, ShadowCountedRetriever.released);
		screen.pause().stop().destroy();
		assertEquals(2, ShadowCountedRetriever.released);
	}

	@Test
	public void resumedPlayerIsNotPaused() {
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		// The clip's length is registered so the player shadow can prepare it.
		device(clip, 7000);
		MediaPlayerHelper player = new MediaPlayerHelper();
		player.setDataSource(RuntimeEnvironment.getApplication(), clip.getPath(), null);
		player.prepare();
		player.play();
		player.pause();
		assertTrue(player.isPaused());

		// Resume must both restart playback and clear the paused state.
		player.resume();
		assertTrue(player.isPlaying());
		assertFalse(player.isPaused());
	}

	/** The device's media store: a video row with its file for each id. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the row ids handed out stay valid for queries until the provider is created
		 * again.
		 */
		private static final List<File> FILES = new ArrayList<File>();

		static long add(File f) {
			FILES.add(f);
			// An id is the file's 1-based position, so the first file added gets 1.
			return FILES.size();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
			long id = ContentUris.parseId(uri);
			// The id is turned back into a list index; an id never handed out throws
			// IndexOutOfBoundsException.
			c.addRow(new Object[] {id, FILES.get((int) id - 1).getPath()});
			return c;
		}

		@Override
		public boolean onCreate() {
			FILES.clear();
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every row reports video/mp4, whatever the file's name.
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/** The device's media part knows the clip: its length for the retriever and the player. */
	private static void device(File clip, long ms) {
		// The retriever shadow gets the length as a decimal string under the duration key.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(ms));
		// The player shadow gets the same length in ms, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
	}

	/** Taps local video, answers the picker the home screen started with the clip; returns what it starts next. */
	private static Intent pick(MainActivity main, Uri clip) {
		main.findViewById(R.id.local_video).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		// The pick must ask for any video through ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(clip));
		// Null when the home screen refuses the pick and starts nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The picture the strip's i-th thumbnail shows, null while none. */
	private static Bitmap thumb(ViewGroup strip, int i) {
		Drawable d = ((ImageView) strip.getChildAt(i).findViewById(R.id.image)).getDrawable();
		// Null until the item's image view holds a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static Bitmap grey(int luma) {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Luma is kept to its low byte, so the same value can be compared with a pixel's channel.
		b.eraseColor(Color.rgb(luma & 0xff, luma & 0xff, luma & 0xff));
		return b;
	}

	/** A finger takes the range bar at (x, y) and moves it to toX. */
	private static void drag(View bar, float x, float y, float toX) {
		long t = SystemClock.uptimeMillis();
		// The gesture is a down, a halfway move, a move to toX, and an up, 50 ms apart, all at the
		// same y.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
