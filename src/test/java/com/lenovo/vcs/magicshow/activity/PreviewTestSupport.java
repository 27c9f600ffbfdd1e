/*
 * Test helpers for the video preview screen. previewIntent builds the intent the record screen
 * would send, and FrameWatch samples each frame the preview's GL scene gets. ShadowPcmTrack keeps
 * the peak and count of short PCM samples written to an AudioTrack. recordPlayedAssets must be
 * called before the player is created: it installs MediaPlayer shadow hooks that name each asset
 * by its first kilobyte and record the order assets are set. isPlaying then looks through the
 * players created since that call. untilPlayed ties a FrameWatch to the screen's play button to
 * detect the end of playback.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.BitmapUtil;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.opengl.ui.YUV420pScene;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's part for the preview screens: the sound the app writes to its AudioTrack, the
 * assets it gives the MediaPlayer, and the frames that reach the preview's GL scene.
 */
final class PreviewTestSupport {
	private PreviewTestSupport() {
	}

	/** The preview as the record screen opens it: the clip, its picture and its length. */
	static Intent previewIntent(Context ctx, File clip, int frames, int fps) throws IOException {
		// The picture is written next to the clip under the clip's path with "pic" appended, so
		// each clip gets its own file.
		String pic = clip.getPath() + "pic";
		BitmapUtil.convertBitmapToPngFile(pic, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		// video_time is the length in ms, for example 35 frames at 5 fps gives 35 * 1000 / 5 =
		// 7000; integer division drops any remainder.
		return new Intent(ctx, VideoPreviewActivity.class).putExtra("videopath", clip.getPath())
				.putExtra("videoFramepath", pic).putExtra("video_time", frames * 1000 / fps);
	}

	/** Waits until the scene has had the clip's frames and the play button is back. */
	static void untilPlayed(final Activity preview, final FrameWatch watch, final int frames) {
		ScreenTestSupport.until("the preview to play the clip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are needed: the frame count alone can be reached before the
				// screen has finished and shown its play button again.
				return watch.frames() >= frames && preview.findViewById(R.id.btn_play).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The GL scene the preview screen shows its video in. */
	static YUV420pScene scene(Activity preview) {
		// Only direct children of layout_video are searched, and the first YUV420pScene wins; none
		// found fails the test with an AssertionError.
		ViewGroup video = (ViewGroup) preview.findViewById(R.id.layout_video);
		for (int i = 0; i < video.getChildCount(); i++) {
			if (video.getChildAt(i) instanceof YUV420pScene) {
				return (YUV420pScene) video.getChildAt(i);
			}
		}
		throw new AssertionError("no video scene on the preview");
	}

	/**
	 * Robolectric's AudioTrack drops PCM written as shorts (the renderer's way); this one keeps the
	 * largest sample and the number of samples written since the last reset.
	 */
	@Implements(AudioTrack.class)
	public static class ShadowPcmTrack extends ShadowAudioTrack {
		/**
		 * Static and volatile because the renderer writes from its own thread while the test reads
		 * between steps; reset() must be called before each run.
		 */
		private static volatile int sPeak;
		private static volatile long sSamples;

		/**
		 * Synchronized on the class, like the write below, so a reset never lands between the peak
		 * and count updates of one write.
		 */
		static synchronized void reset() {
			sPeak = 0;
			sSamples = 0;
		}

		static long samples() {
			return sSamples;
		}

		static int peak() {
			return sPeak;
		}

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			synchronized (ShadowPcmTrack.class) {
				for (int i = offset; i < offset + size; i++) {
					// data[i] is widened to int before Math.abs, so the most negative short gives
					// 32768 rather than overflowing.
					sPeak = Math.max(sPeak, Math.abs(data[i]));
				}
				sSamples += size;
			}
			// Reporting every sample as written lets the caller go on as if the whole buffer had
			// been played.
			return size;
		}
	}

	/**
	 * Names every file descriptor the MediaPlayer gets by the asset it reads (the assets differ in
	 * their first kilobyte) and lists the names in the order the app set them.
	 */
	static List<String> recordPlayedAssets(final Context ctx) throws IOException {
		// The names to recognise are magiceffect.mp3 first and then each file in the Music asset
		// folder, in listing order.
		final List<String> names = new ArrayList<String>();
		names.add("magiceffect.mp3");
		for (String m : ctx.getAssets().list("Music")) {
			names.add("Music/" + m);
		}
		// heads[i] holds the first 1024 bytes of names[i], zero-padded if the asset is shorter.
		final List<byte[]> heads = new ArrayList<byte[]>();
		for (String n : names) {
			InputStream in = ctx.getAssets().open(n);
			try {
				heads.add(head(in));
			} finally {
				in.close();
			}
		}
		final List<String> played = new CopyOnWriteArrayList<String>();
		// Cleared so isPlaying only sees players created after this call.
		PLAYERS.clear();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				PLAYERS.add(shadow);
			}
		});
		// Each descriptor handed to the player is turned into the name of the asset whose first
		// kilobyte matches the bytes at its offset. Reading into a fresh zero-filled 1024-byte
		// buffer pads short data the same way head() does, so short assets still match.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			@Override
			public String toString(java.io.FileDescriptor fd, long offset) {
				ByteBuffer b = ByteBuffer.allocate(1024);
				try {
					// a positional read leaves the descriptor where the player expects it
					new FileInputStream(fd).getChannel().read(b, offset);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				for (int i = 0; i < names.size(); i++) {
					if (Arrays.equals(heads.get(i), b.array())) {
						return names.get(i);
					}
				}
				// Unknown content keeps a unique fd@offset string, which matches no asset name.
				return fd + "@" + offset;
			}
		});
		// Called when a data source is set. Every asset name whose data source equals it is
		// appended to played, so the list follows the app's order and repeats.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				for (String n : names) {
					if (DataSource.toDataSource(n).equals(ds)) {
						played.add(n);
					}
				}
				// Every source is given 300 ms of length and no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		// A CopyOnWriteArrayList, so the test can read it while player threads append to it.
		return played;
	}

	private static final List<ShadowMediaPlayer> PLAYERS = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	/** Whether a player is playing this asset now. */
	static boolean isPlaying(String asset) {
		for (ShadowMediaPlayer p : PLAYERS) {
			// Both the asset and the real playing state must match; a paused or stopped player
			// with the same source does not count.
			if (DataSource.toDataSource(asset).equals(p.getDataSource()) && p.isReallyPlaying()) {
				return true;
			}
		}
		return false;
	}

	private static byte[] head(InputStream in) throws IOException {
		byte[] b = new byte[1024];
		int n = 0;
		// A single read may return fewer bytes, so reading repeats until 1024 bytes are in or the
		// stream ends.
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		// The whole 1024-byte array is returned even on a short stream; the zero tail is what
		// DataSource matching relies on.
		return b;
	}

	/**
	 * Watches the scene from its own thread and notes the centre luma of every new frame (frames
	 * come 100 ms apart; one missed still leaves the order).
	 */
	static final class FrameWatch extends Thread {
		private final YUV420pScene scene;
		private final int startCount;
		final List<Integer> lumas = new CopyOnWriteArrayList<Integer>();
		private volatile boolean done;

		FrameWatch(YUV420pScene scene) {
			this.scene = scene;
			// The scene's frame count at construction is the baseline, so frames() counts only
			// frames shown after the watch began.
			this.startCount = scene.getFrameCount();
			// A daemon thread, so a watch that is never finished does not keep the JVM alive.
			setDaemon(true);
			start();
		}

		int frames() {
			return scene.getFrameCount() - startCount;
		}

		@Override
		public void run() {
			int seen = startCount;
			while (!done) {
				// The count and the last frame are read under the scene's monitor, one right after
				// the other, so the luma belongs to the count just seen.
				synchronized (scene) {
					if (scene.getFrameCount() != seen) {
						seen = scene.getFrameCount();
						// The centre luma is taken from the last frame as a 480 by 480 picture.
						lumas.add(Sivf.centerLuma(scene.getLastFrame(), 480, 480));
					}
				}
				try {
					// A 2 ms poll is far below the 100 ms frame spacing, so a frame is seldom
					// missed.
					Thread.sleep(2);
				} catch (InterruptedException e) {
					// An interrupt ends the watch early, keeping the lumas gathered so far.
					return;
				}
			}
		}

		List<Integer> finish() throws InterruptedException {
			// Setting done and then joining guarantees the loop has stopped before lumas is handed
			// out.
			done = true;
			join();
			return lumas;
		}
	}
}
