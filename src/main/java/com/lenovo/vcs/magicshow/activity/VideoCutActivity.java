/*
 * Lets the user choose a time window of a video, previews that window on a square texture view,
 * then cuts it with a native engine and opens a preview screen with the result. The thumbnail
 * adapter reports the strip layout through setRightThumX, which sets mItemWidth and the first
 * selection. Range-bar drags (onCutTimeChange) and strip scrolls (onDistanceChange) then turn
 * pixels into mStartTime and mTimeDelta in milliseconds, at three seconds per thumbnail width.
 * Those two fields drive both preview playback, which a HandlerThread ticks every 100 ms, and the
 * engine cut started from the Next button. Range math divides by mItemWidth, so it relies on
 * setRightThumX having run first.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.MediaPlayerHelper;
import com.lenovo.vcs.magicshow.activity.helper.record.EngineRecordHelper;
import com.lenovo.vcs.magicshow.adapter.VideoFrameAdapter;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.BitmapUtil;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.view.HorizontalListView;
import com.lenovo.vcs.magicshow.view.RoundProgressBar;
import com.lenovo.vcs.magicshow.view.TextureVideoView;
import com.lenovo.vcs.magicshow.view.rangebar.RangeBar;
import com.zl.nuitest.demo.NativeAveEditCut;

import java.io.IOException;
import java.math.BigDecimal;

public class VideoCutActivity extends BaseActivity implements MediaPlayerHelper.OnPlayerListener,
		TextureView.SurfaceTextureListener, VideoFrameAdapter.OnThumChangeListener, RangeBar.OnRangeBarChangeListener,
		HorizontalListView.ScrollDistanceListener, TextureVideoView.TextureViewInterface {

	public static String EXTRA_VIDEO_PATH = "video_path";

	/**
	 * Key for the source duration handed to the adapter; -1 is used when the extra is absent.
	 */
	public static String EXTRA_VIDEO_TIME = "video_time";

	/**
	 * Replaced in initView by the intent extra, which may be null; onSurfaceTextureAvailable skips
	 * media setup when the path is empty.
	 */
	private String mVideoPath = "/storage/sdcard0/MIDH-vision-V3.mp4";

	private TextView mBack;

	private HorizontalListView mListView;

	private VideoFrameAdapter mAdapter;

	private RoundProgressBar mProcessProgress;

	private RangeBar mRangebar;

	public static final int WHAT_UPDATE_PLAY_TIME = 1;

	/**
	 * Seconds of video covered by one thumbnail width; every pixel-to-time conversion multiplies
	 * by this and divides by mItemWidth.
	 */
	public static final int VIDEO_EACH_FRAME_TIME = 3;

	/**
	 * Longest cut in seconds; setRightThumX caps the first selection at 15000 ms.
	 */
	public static final int VIDEO_MAX_TIME = 15;

	private TextureVideoView mSurfaceView;

	private TextView mCutTime;

	private float mItemWidth;

	private float mStartTime = 0;

	private float mTimeDelta;

	/**
	 * Scroll offset of the thumbnail strip in pixels, added to the thumb position when a start
	 * time is computed.
	 */
	private int mScrollX;

	private View mTimeCutLayout;

	private static final String tag = "VideoCutActivity";

	private MediaPlayerHelper mPlayHelper;

	private boolean mIsInitMedia;

	private View mPlayButton;

	private Handler mUpdateLeftTimeHandler;

	/**
	 * Preview time left in milliseconds; zero or below makes the next play restart from mStartTime
	 * with the full delta.
	 */
	private float mPlayLeftTime;

	private boolean mIsPrepared;

	private TextView mNext;

	private String mCutVideoPath;

	private String mCutFirstFramePath;

	/**
	 * Together with now, throttles seeks while the range bar is dragged.
	 */
	private long lastSeekTime = 0;

	private long now = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_video_cut);
		mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
		mAdapter = new VideoFrameAdapter(this);
		mAdapter.setmThumChangeListener(this);
		mListView = (HorizontalListView) findViewById(R.id.listview);
		mListView.setDistanceListener(this);
		mCutTime = (TextView) findViewById(R.id.cut_time);
		mListView.setAdapter(mAdapter);
		mProcessProgress = (RoundProgressBar) findViewById(R.id.progress);
		mProcessProgress.setMax(250);
		mRangebar = (RangeBar) findViewById(R.id.rangebar1);
		mRangebar.setOnRangeBarChangeListener(this);
		mSurfaceView = (TextureVideoView) findViewById(R.id.surfaceview);
		mSurfaceView.setSurfaceTextureListener(this);
		mSurfaceView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
		// The preview is made square at the screen width, which calculateBottomHeight relies on
		// when it subtracts the decor width.
		ViewGroup.LayoutParams layoutParams = mSurfaceView
				.getLayoutParams();
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		layoutParams.height = layoutParams.width;
		mSurfaceView.setLayoutParams(layoutParams);
		mSurfaceView.setTi(this);
		mSurfaceView.setCanScroll(false);
		mTimeCutLayout = findViewById(R.id.layout_time_cut);
		mPlayButton = findViewById(R.id.btn_play);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until onPrepared has run.
				if (mIsPrepared) {
					playVideo(mVideoPath);
				}
			}
		});
		mNext = (TextView) findViewById(R.id.title_right);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeaverRecorder.getInstance(VideoCutActivity.this).recordAct(
						"", "PHONE", "P0005", "E0006", "P0011", "", "", true);

				processCutVideo();
			}
		});
		mAdapter.setTotalCount(mVideoPath, getIntent().getLongExtra(
				EXTRA_VIDEO_TIME, -1));
		mPlayHelper = new MediaPlayerHelper();
		// Posted so the decor view has been measured before calculateBottomHeight reads its size.
		mTimeCutLayout.post(new Runnable() {

			@Override
			public void run() {
				calculateBottomHeight();
			}
		});
		mBack = (TextView) findViewById(R.id.title_left);
	}

	/**
	 * Gives the cut panel the height left below the square preview. For example, a 1080x1920
	 * decor, a 144 px title bar and a 72 px status bar leave 1920 - 1080 - 144 - 72 = 624 px,
	 * which the range bar also receives.
	 */
	private void calculateBottomHeight() {
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mTimeCutLayout
				.getLayoutParams();
		Rect localRect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(localRect);
		int statusBar = localRect.top;
		int decorHeight = view.getHeight();
		int decorWidth = view.getWidth();
		layoutParams.height = decorHeight
				- decorWidth
				- getResources().getDimensionPixelOffset(
						R.dimen.video_cut_title_bar_height) - statusBar;
		mRangebar.setLayoutHeight(layoutParams.height);
		mRangebar.setDefault(layoutParams.height);
		mTimeCutLayout.setLayoutParams(layoutParams);
	}

	private Thread engineThread;

	private Thread percentThread;

	private volatile boolean mProcessHasStopped;

	/**
	 * Back and Next are disabled first so the cut can't be started twice or left halfway. The
	 * engine thread cuts in a single blocking run and then raises mProcessHasStopped. The percent
	 * thread polls progress every 500 ms until that flag is set.
	 */
	private void processCutVideo() {
		mBack.setEnabled(false);
		pausePlay();
		mNext.setEnabled(false);
		if (mProcessProgress.getVisibility() == View.GONE) {
			mProcessProgress.setVisibility(View.VISIBLE);
			mProcessProgress.setProgress(2);
		}
		final NativeAveEditCut aveEdit = new NativeAveEditCut();

		engineThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Output size is fixed at 480x480 whatever the source size.
				aveEdit.AVEEDIT_SetVideoSize(480, 480);
				// Bounds are truncated to whole milliseconds; start 1500.7 with delta 6000 gives
				// 1500 to 7500.
				aveEdit.AVEEDIT_SetStartEndTime((int) mStartTime,
						(int) (mStartTime + mTimeDelta));
				aveEdit.AVEEDIT_SetCallBack(false);
				mCutVideoPath = EngineRecordHelper.generateVideoFilePath(2);
				aveEdit.AVEEDIT_CutStart(mCutVideoPath, mVideoPath);
				aveEdit.AVEEDIT_CutStop();
				// Written after mCutVideoPath, so the percent thread that sees this volatile flag
				// set also sees the output path.
				mProcessHasStopped = true;
			}
		}, "processCutVideo_engine");
		engineThread.start();
		percentThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!mProcessHasStopped) {
					if (aveEdit != null) {
						final int percent = aveEdit.AVEEDIT_GetPercent();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mProcessProgress.setProgress(percent);
							}
						});
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends polling, and then no thumbnail is
						// written and no preview screen is opened.
						Log.e(tag, "percentHandler be canceled");
						return;
					}
				}
				// If no thumbnail can be made, mCutFirstFramePath keeps its earlier value and the
				// preview screen still opens.
				Bitmap bitmap = EngineRecordHelper
						.createVideoThumbnail(mCutVideoPath);
				if (bitmap != null) {
					mCutFirstFramePath = mCutVideoPath + "pic";
					try {
						BitmapUtil.convertBitmapToPngFile(mCutFirstFramePath,
								bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on the percent thread, only after the engine has finished.
				enterEditActivity();
			}
		}, "processVideo_percent");
		percentThread.start();
	}

	/**
	 * The selection length is truncated to whole milliseconds; finish takes this screen off the
	 * back stack.
	 */
	private void enterEditActivity() {
		Intent intent = new Intent(this, VideoPreviewActivity.class);
		intent.putExtra("videopath", mCutVideoPath);
		intent.putExtra("videoFramepath",
				mCutFirstFramePath);
		intent.putExtra(VideoPreviewActivity.KEY_VIDEO_TIME,
				(int) mTimeDelta);
		startActivity(intent);
		finish();
	}

	/**
	 * Ticks are removed before pausing so the play line stays where playback stopped;
	 * mPlayLeftTime is kept so the next play resumes there.
	 */
	@Override
	protected void onPause() {
		if (mPlayHelper.isPlaying()) {
			mUpdateLeftTimeHandler.removeMessages(WHAT_UPDATE_PLAY_TIME);
			mPlayHelper.pause();
			mPlayButton.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	/**
	 * Toggles the preview. When no time is left it seeks to mStartTime and restarts the countdown;
	 * otherwise it resumes from the paused position.
	 */
	private void playVideo(String videoPath) {
		Log.d(tag, " playVideo");
		if (mPlayHelper.isPlaying()) {
			Log.d(tag, " playVideo mPlayHelper.isPlaying()");
			mUpdateLeftTimeHandler.removeMessages(WHAT_UPDATE_PLAY_TIME);
			mPlayHelper.pause();
			mPlayButton.setVisibility(View.VISIBLE);
		} else {
			Log.d(tag, " playVideo !mPlayHelper.isPlaying()");
			if (mPlayLeftTime <= 0) {
				mPlayLeftTime = mTimeDelta;
				mPlayHelper.seekTo((int) mStartTime);
			}
			mPlayHelper.resume();
			mPlayButton.setVisibility(View.INVISIBLE);
			updateLeftTime();
		}
	}

	private void reDrawRangebar() {
		Log.d(tag, " reDrawRangebar");
		mPlayLeftTime = 0;
		mRangebar.setIsDrawPlayLine(false);
		mRangebar.postInvalidate();
	}

	/**
	 * Quits the previous ticker's looper so only one HandlerThread updates the line. The first
	 * tick comes after 400 ms, and each later one after 100 ms.
	 */
	private void updateLeftTime() {
		mRangebar.setIsDrawPlayLine(true);
		if (mUpdateLeftTimeHandler != null) {
			mUpdateLeftTimeHandler.getLooper().quit();
		}
		HandlerThread handlerThread = new HandlerThread("updatePlayLine");
		handlerThread.start();
		mUpdateLeftTimeHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_UPDATE_PLAY_TIME) {
					Log.d(tag, " updateLeftTime mPlayLeftTime:"
							+ mPlayLeftTime);
					// The line moves by elapsed time scaled to pixels: with mItemWidth 120 and
					// 1500 ms elapsed, 120 / 3000 * 1500 = 60 px.
					mPlayLeftTime -= 100;
					mRangebar
					.setPlayLineX(mItemWidth
							/ (VIDEO_EACH_FRAME_TIME * 1000)
							* (mTimeDelta - mPlayLeftTime));
					// At the end of the window the line is hidden and the player is paused on the
					// UI thread.
					if (mPlayLeftTime <= 0) {
						reDrawRangebar();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pausePlay();
							}
						});
					} else {
						mUpdateLeftTimeHandler.sendEmptyMessageDelayed(
								WHAT_UPDATE_PLAY_TIME, 100);
					}
				}
			}
		};
		mUpdateLeftTimeHandler.sendEmptyMessageDelayed(WHAT_UPDATE_PLAY_TIME,
				400);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.d(tag, "onSurfaceTextureAvailable");
		if (!mIsInitMedia && !TextUtils.isEmpty(mVideoPath)) {
			initMedia(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	/**
	 * Returning false leaves releasing the SurfaceTexture to this side rather than the view.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Only enables playing and shows the first frame; it does not start playback.
	 */
	@Override
	public void onPrepared() {
		Log.d(tag, "onPrepared");
		mIsPrepared = true;
		mPlayHelper.seekTo(0);
	}

	@Override
	public void onCompletion() {
		Log.d(tag, "onCompletion");
		// Posted to the UI thread before the button is touched.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * mIsPrepared becomes true only when the helper calls onPrepared after prepare.
	 */
	private void initMedia(SurfaceTexture tx) {
		Surface s = new Surface(tx);
		mPlayHelper.setOnPlayerListener(this);
		mPlayHelper.setDataSource(this, mVideoPath, null);
		mPlayHelper.setDisplay(s);
		mPlayHelper.prepare();
	}

	/**
	 * Sizes the strip and sets the first selection to min(duration, 15000 ms). A 9800 ms video
	 * shows 9.8; a 40000 ms one shows 15.0.
	 */
	@Override
	public void setRightThumX(long videoTime, float itemImageWidth) {
		Log.d(tag, "setRightThumX videoTime:" + videoTime + " minDelta:"
				+ itemImageWidth);
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mListView
				.getLayoutParams();
		// (W + 1) >> 1 is half the thumb image width rounded up, for example 41 gives 21, so
		// thumbnails start under the thumb centres.
		layoutParams.setMargins((RangeBar.SEEK_BAR_IMAGE_WIDTH + 1) >> 1,
				layoutParams.topMargin, (RangeBar.SEEK_BAR_IMAGE_WIDTH + 1) >> 1,
				layoutParams.bottomMargin);
		layoutParams.height = (int) itemImageWidth;
		mListView.setLayoutParams(layoutParams);
		float maxTime = videoTime;
		if (videoTime > (VIDEO_MAX_TIME * 1000)) {
			maxTime = (VIDEO_MAX_TIME * 1000);
		}
		mRangebar.setVideoInfo(videoTime, VIDEO_MAX_TIME * 1000,
				itemImageWidth, VIDEO_EACH_FRAME_TIME);
		mTimeDelta = maxTime;
		BigDecimal b = new BigDecimal(maxTime / 1000);
		mCutTime.setText(b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
				+ getResources().getString(R.string.second));
		this.mItemWidth = itemImageWidth;
	}

	/**
	 * Turns range-bar pixels into times. With mItemWidth 120, a 200 px range is 200 * 3 / 120 =
	 * 5.0 s, and scroll 240 plus posx 60 gives a start of 300 * 3 / 120 = 7.5 s, so 7500 ms.
	 */
	@Override
	public void onCutTimeChange(float cutWidth, float posx) {
		float change = cutWidth * VIDEO_EACH_FRAME_TIME / mItemWidth;
		BigDecimal b = new BigDecimal(change);
		mCutTime.setText(b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
				+ getResources().getString(R.string.second));
		float startX = (mScrollX + posx) * VIDEO_EACH_FRAME_TIME / mItemWidth;
		this.mStartTime = startX * 1000;
		mTimeDelta = change * 1000;
		now = System.currentTimeMillis();
		// Seeks at most once per 300 ms while dragging; onUp makes the final seek.
		if (Math.abs(lastSeekTime - now) > 300) {
			mPlayHelper.seekTo((int) mStartTime);
			lastSeekTime = now;
		}
	}

	/**
	 * Seeks to the last computed start, since a throttled drag may have skipped it.
	 */
	@Override
	public void onUp() {
		mPlayHelper.seekTo((int) mStartTime);
		lastSeekTime = now;
	}

	/**
	 * Start is the scroll plus the left thumb's offset from its leftmost position, truncated to
	 * whole milliseconds. It is skipped before preparation or at scroll zero.
	 */
	@Override
	public void onDistanceChange(int distance) {
		Log.d(tag, "onDistanceChange scrollDistance:" + distance);
		this.mScrollX = distance;
		if (mIsPrepared && mRangebar != null && mScrollX != 0) {
			float startX = distance + mRangebar.getLeftThumX()
					- mRangebar.getMinLeftThumX();
			mStartTime = (int) (startX * VIDEO_EACH_FRAME_TIME / mItemWidth * 1000);
			Log.d(tag, "onDistanceChange mStartTime:" + mStartTime);
			mPlayHelper.seekTo((int) mStartTime);
		}
	}

	/**
	 * Frees the player and the adapter's thumbnail resources.
	 */
	@Override
	protected void onDestroy() {
		mPlayHelper.clear();
		if (mAdapter != null) {
			mAdapter.recycle();
			mAdapter.release();
		}
		super.onDestroy();
	}

	/**
	 * Touching the strip stops the preview and clears the time left, so the next play starts from
	 * the new start time.
	 */
	@Override
	public void onDown() {
		Log.d(tag, "onDown");
		reDrawRangebar();
		pausePlay();
	}

	/**
	 * No effect when nothing is playing; pending ticks are removed before the pause.
	 */
	private void pausePlay() {
		Log.d(tag, "pausePlay");
		if (mPlayHelper.isPlaying()) {
			mUpdateLeftTimeHandler.removeMessages(WHAT_UPDATE_PLAY_TIME);
			mPlayHelper.pause();
			mPlayButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPressDown() {
		Log.d(tag, "onPressDown");
		reDrawRangebar();
		pausePlay();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(tag, "onVideoSizeChanged");
		if (mSurfaceView != null) {
			mSurfaceView.setVideoSize(width, height);
		}
	}

	@Override
	public void onSingleTapUp() {
		Log.d(tag, "onSingleTapUp");
		if (mIsPrepared) {
			playVideo(mVideoPath);
		}
	}

	/**
	 * Interrupting the percent thread while it is still polling stops it before it opens the
	 * preview screen.
	 */
	@Override
	public void onBackPressed() {
		if (percentThread != null) {
			percentThread.interrupt();
		}
		if (engineThread != null) {
			engineThread.interrupt();
		}
		super.onBackPressed();
	}

}
