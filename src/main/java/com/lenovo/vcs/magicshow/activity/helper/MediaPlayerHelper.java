/*
 * Wraps one MediaPlayer and forwards its size, prepared and completion callbacks to a single
 * OnPlayerListener. Calls are meant to run in the order setDataSource (which resets the player
 * first), then prepare, then play, with pause, resume, stop and seekTo in between. mIsPaused is
 * tracked by hand, because MediaPlayer only reports whether it is playing. clear releases the
 * player and nulls it, after which only reset, isPlaying and clear check for null.
 */
package com.lenovo.vcs.magicshow.activity.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.lenovo.vcs.magicshow.common.utils.Log;

import java.io.IOException;

public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private final static String tag = "MediaPlayerHelper";

    private static boolean sIsInitialized;

    private MediaPlayer mMediaPlayer;

    private String mUrl;

    private OnPlayerListener mOnPlayerListener;

    /**
     * Set only by a successful pause(); cleared by prepare, play, resume, stop and completion.
     */
    private boolean mIsPaused;

    /**
     * An opaque token chosen by the caller so it can tell which item is loaded; it is replaced
     * only after setDataSource succeeds.
     */
    private Object playingTag = null;

    /**
     * Registers this object for every player callback, so the OnPlayerListener receives events
     * only through the overrides below.
     */
    public MediaPlayerHelper() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mOnPlayerListener != null)
            mOnPlayerListener.onVideoSizeChanged(mp, width, height);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("devuser1", "aa onPrepared");
        if (mOnPlayerListener != null)
            mOnPlayerListener.onPrepared();
    }

    /**
     * The listener runs before mIsPaused is cleared, so inside onCompletion, isPaused() still
     * reports the state it had just before completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mOnPlayerListener != null)
            mOnPlayerListener.onCompletion();
        mIsPaused = false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls onCompletion
     * as well.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(tag, "what = " + what + " extra = " + extra);
        return false;
    }

    /**
     * An IllegalArgumentException from setSurface is swallowed, and the player keeps its previous
     * surface.
     */
    public void setDisplay(Surface s) {
        try {
            mMediaPlayer.setSurface(s);
        } catch (IllegalArgumentException e) {

        }
    }

	/**
	 * reset() puts the player back to Idle, which setDataSource requires, so any earlier source is
	 * dropped first. Audio is then sent to the speaker in normal mode on the music stream. Any
	 * failure is only printed, and the old playingTag stays in place.
	 */
	public void setDataSource(Context context, String url, Object playingTag) {
        try {
            mUrl = url;

            Uri uri = Uri.parse(mUrl);
            reset();

            AudioManager audiomanage = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            audiomanage.setSpeakerphoneOn(true);
            audiomanage.setMode(AudioManager.MODE_NORMAL);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setDataSource(url);
			this.playingTag = playingTag;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares synchronously, blocking until the source is ready; onPrepared reaches the listener
     * through the callback, and a failure is only printed.
     */
    public void prepare() {
        try {
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsPaused = false;
    }

    public void play() {
        try {
            Log.d(tag, " play ");
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
        }
        mIsPaused = false;
    }

    /**
     * Unlike the other controls, this one does not catch IllegalStateException.
     */
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        mOnPlayerListener = onPlayerListener;
    }

    public void reset() {
        Log.d(tag, " reset ");
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    public void pause() {
        try {
            Log.d(tag, " pause ");
            mMediaPlayer.pause();
            mIsPaused = true;
            Log.d(tag, " pause successful");
        } catch (IllegalStateException e) {
            Log.e(tag, " pause error");
        }
    }

    /**
     * Skipped until a data source has been set at least once; otherwise illegal-state errors are
     * swallowed.
     */
    public void stop() {
        Log.d(tag, " stop ");
        if (mUrl != null) {
            try {
                mMediaPlayer.stop();
                mIsPaused = false;
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Behaves exactly like play(): it calls start() and clears mIsPaused even when start() fails.
     */
    public void resume() {
        try {
            Log.d(tag, " resume ");
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
        }
        mIsPaused = false;
    }

    public boolean isPlaying() {
        return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public static boolean isInitialized() {
        return sIsInitialized;
    }

    public interface OnSurfaceListener {

        public void surfaceCreated();

        public void surfaceDestroyed();

    }

    public interface OnPlayerListener {

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        public void onPrepared();

        public void onCompletion();

    }

    /**
     * Releases the player if clear() has not already done so.
     */
    protected void finalize() throws Throwable {
        Log.d(tag, " finalize ");
        if (null != mMediaPlayer)
            mMediaPlayer.release();
        super.finalize();
    }

    /**
     * After this call mMediaPlayer is null, so setDataSource, play and the other controls that do
     * not check for null cannot be used again.
     */
    public void clear() {
        Log.d(tag, " clear ");
        synchronized (this) {

            sIsInitialized = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

	public int getDuration()
	{
		return mMediaPlayer.getDuration();
	}

	public Object getPlayingTag() {
		return playingTag;
	}

}
