/*
 * Owns at most one MediaPlayer in mMediaPlayer, and every entry point holds the object lock, so
 * starting, stopping and the polled getters never see a half-built player. playBackgroundMusic
 * stops and releases the old player before building a new one. Only a player that started
 * successfully is stored.
 */
package com.lenovo.vcs.magicshow.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one music file from the assets at a time ("Music/<name>.mp3", "magiceffect.mp3"). Starting
 * a new file stops the one playing. The methods are synchronized: a polling thread reads position
 * and volume while the UI thread starts and stops.
 */
public class BackgroundMusic {

	private static final String TAG = BackgroundMusic.class.getSimpleName();

	private Context mContext;
	private MediaPlayer mMediaPlayer = null;
	private float mVolume = 1.0f;
	/**
	 * Main-thread handler used only to report a failed start to the listener.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BackgroundMusic(Context context) {
		mContext = context;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		playBackgroundMusic(path, isLoop, null);
	}

	/**
	 * Starts the asset at full volume. The listener is told when playback ends, and also (posted
	 * to the main thread) when it cannot start, so a caller waiting for the end goes on.
	 */
	public synchronized void playBackgroundMusic(String path, boolean isLoop,
			final OnCompletionListener listener) {
		// Runs first, so a failed start still leaves nothing playing.
		stopBackgroundMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(path);
			try {
				// The asset's offset and length are passed because openFd gives a descriptor into
				// the APK file, not a file of its own.
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				// The caller may close the descriptor as soon as setDataSource returns.
				afd.close();
			}
			player.setLooping(isLoop);
			mVolume = 1.0f;
			player.setVolume(mVolume, mVolume);
			if (listener != null) {
				player.setOnCompletionListener(listener);
			}
			// prepare is synchronous and blocks the calling thread, with the lock held, until the
			// asset is ready.
			player.prepare();
			player.start();
			// Stored only after start succeeded, so a failure never leaves an unusable player in
			// the field.
			mMediaPlayer = player;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path + ": " + e);
			player.release();
			if (listener != null) {
				// Posted rather than called, so the listener never runs while this lock is held;
				// it receives null as the player because the failed one is already released.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCompletion(null);
					}
				});
			}
		}
	}

	public synchronized void stopBackgroundMusic() {
		if (mMediaPlayer != null) {
			try {
				// stop throws IllegalStateException in some player states; release still follows
				// either way.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop: " + e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Releases the player; the object can still play again later.
	 */
	public synchronized void end() {
		stopBackgroundMusic();
	}

	public synchronized boolean isBackgroundMusicPlaying() {
		try {
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Playback position in ms, 0 when nothing is loaded.
	 */
	public synchronized int getCurrentPosition() {
		try {
			return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	public synchronized float getBackgroundVolume() {
		return mVolume;
	}

	/**
	 * Volume 0..1 for both channels.
	 */
	public synchronized void setBackgroundVolume(float volume) {
		// Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; the value is kept even with no
		// player, but the next play resets it to 1.
		mVolume = volume < 0 ? 0 : (volume > 1 ? 1 : volume);
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setVolume(mVolume, mVolume);
			} catch (IllegalStateException e) {
				Log.e(TAG, "setVolume: " + e);
			}
		}
	}
}
