/*
 * Drives a video recording screen with a limit of 15 seconds. The record button starts, pauses and
 * resumes capture through EngineRecordHelper, which reports the elapsed duration, the
 * file-creation percent and a final result back to this activity. Those callbacks only store
 * numbers and post message codes to MainHandler, which updates the progress bar, time label, tips
 * and buttons. The fields mHasStart, mIsReachMin, mIsReachTipTime and mRemainTime decide which
 * taps are allowed. Done stops recording only after 3 seconds exist, and a result of 0 opens
 * VideoPreviewActivity with the file paths and the recorded length.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.record.EngineRecordHelper;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.common.utils.SharedPreferencesHelperUtil;
import com.lenovo.vcs.magicshow.dialog.SelectDialog;
import com.lenovo.vcs.magicshow.view.NumberProgressBar;
import com.lenovo.vcs.magicshow.view.RoundProgressBar;
import com.lenovo.vcs.magicshow.view.SinglePointView;

public class VideoRecodActivity extends BaseActivity implements EngineRecordHelper.OnRecordListener,
        View.OnClickListener {

    private static final String tag = "VideoRecodActivity";

    /**
     * Elapsed milliseconds at which onRecordVideoDuration raises REACH_TIP_TIME, once per
     * recording.
     */
    private static final int RECORD_TIP_TIME = 10 * 1000;
    /**
     * Total length limit in milliseconds. mRemainTime counts down from it, and every elapsed value
     * shown or passed on is RECORD_MAX_TIME - mRemainTime.
     */
    private static final int RECORD_MAX_TIME = 15 * 1000;
    /**
     * Elapsed milliseconds needed before the done button stops recording instead of showing the
     * least tip.
     */
    private static final int RECORD_MIN_TIME = 3 * 1000;
    /**
     * Minimum gap in milliseconds between two accepted camera switches.
     */
    private static final long SWITCH_DELTA_TIME = 1500;

    /**
     * Pixel offsets subtracted from a fraction of the screen width when showTipVisible places each
     * tip.
     */
    private static final int TIP_ARROW_LEAST_WIDTH = 62;
    private static final int TIP_ARROW_TEN_SECONDS_WIDTH = 62;

    /**
     * Message codes posted to MainHandler; handleMessage dispatches on msg.what.
     */
    private static final int UPDATE_RECORD_TIME = 1;
    private static final int UPDATE_CREATE_FILE_PERCENT = 2;
    private static final int ENGINE_RECORD_STOP = 3;
    private static final int REACH_TIP_TIME = 4;
    private static final int RECORD_FINISH = 5;
    private static final int UPDATE_CAPTURE_BUTTON = 6;

    private EngineRecordHelper mEngineRecHelper;
    private ImageView mRecordButton;
    private TextView mRecordTime;
    private ImageButton mCaptureDone;
    private View mSwitchButton;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Toggled by switch_flash and passed to OpenAndStartPreview on a camera switch, so the
     * reopened camera gets the current flash state.
     */
    private boolean mIsFlashOn;
    /**
     * Set by the first record tap and cleared by clearRecord. It decides whether a record tap
     * starts or pauses/resumes, and whether cancel or back asks before leaving.
     */
    private boolean mHasStart;
    private View mClear;
    private TextView mLeastTip;
    private TextView mTimeTip;

    /**
     * Screen width in pixels, read in getRecordView. It sizes the preview, the bottom area and the
     * tip margins.
     */
    private int mWidth;

    /**
     * Milliseconds left before the limit; written by startRecord and onRecordVideoDuration.
     */
    private int mRemainTime = RECORD_MAX_TIME;
    private RoundProgressBar mRoundProgressBar;
    private TextView mRecordTip;
    private NumberProgressBar mProgress;
    private View mFlash;
    /**
     * Becomes true once reported duration reaches RECORD_MIN_TIME and is reset only by
     * clearRecord. It gates the done button and picks its image.
     */
    private boolean mIsReachMin;
    /**
     * Last elapsed milliseconds reported by the helper, read by updateTimeInfoUI.
     */
    private int mDuration;
    private SinglePointView mRootView;
    private View mSwitchFlash;
    private View mCancel;
    private View mBottomLayout;
    private boolean mIsReachTipTime;

    /**
     * Time of the last switch_camera tap. It starts at 0, so the first switch always passes the
     * gap check.
     */
    private long mLastSwitchTime;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, so message handling
     * runs on the activity's thread.
     */
    private final Handler mHandler = new MainHandler();

    private TextView deleteRecordTip = null;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_engine_record_root);
        mRootView = (SinglePointView) findViewById(R.id.record_root_view);
        // The helper must exist before getRecordView, which registers it as the SurfaceHolder
        // callback and hands it the holder.
        mEngineRecHelper = new EngineRecordHelper(this);
        mEngineRecHelper.setListener(this);

        getRecordView();
        // Deferred until after layout, because calculateBottomHeight reads the decor view height
        // and visible frame, which are not set before the first layout pass.
        mRootView.post(new Runnable() {

            @Override
            public void run() {

                calculateBottomHeight();
            }
        });

        mCaptureDone.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Below the minimum, both press and release show the c image; after it, press
                // shows b and release shows a.
                int id = mIsReachMin ? R.drawable.btn_next_step_b :
                    R.drawable.btn_next_step_c;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCaptureDone.setImageResource(id);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    id = mIsReachMin ? R.drawable.btn_next_step_a :
                        R.drawable.btn_next_step_c;
                    mCaptureDone.setImageResource(id);
                }

                // Returning false leaves the event unconsumed, so onClick still receives the tap.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initTitleBar() {
        mCancel = findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
    }

    private void getRecordView() {
        RelativeLayout mediaRecordRoot = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.record_view, null);
        RelativeLayout mSurfaceLayout = (RelativeLayout) mediaRecordRoot.findViewById(R.id.media_record_surfaceview);
        // The surface view is created once and wired to the helper as both callback and source.
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(this);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(mEngineRecHelper);
            mEngineRecHelper.setSource(mSurfaceHolder);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        WindowManager wm = this.getWindowManager();
        mWidth = wm.getDefaultDisplay().getWidth();
        // Preview height is width times 1.3333; for example, 1080 pixels wide gives int(1439.96) =
        // 1439 high.
        RelativeLayout.LayoutParams lpSurface = new RelativeLayout.LayoutParams(
                mWidth, (int) (mWidth * 1.3333));
        mSurfaceLayout.addView(mSurfaceView, 0, lpSurface);
        LinearLayout coverView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.engine_record_cover, null);
        mLeastTip = (TextView) coverView.findViewById(R.id.record_least_tip);
        mTimeTip = (TextView) coverView.findViewById(R.id.record_time_tip);
        // The cover layout uses the same size, so the tips and progress bar sit exactly over the
        // preview.
        mSurfaceLayout.addView(coverView,lpSurface);
        mRootView.addView(mediaRecordRoot);

        View operate = LayoutInflater.from(this).inflate(R.layout.engine_record_operate, null);
        mRecordButton = (ImageView) operate.findViewById(R.id.record);
        mRecordButton.setOnClickListener(this);

        mRecordTime = (TextView) operate.findViewById(R.id.record_time);
        mCaptureDone = (ImageButton) operate.findViewById(R.id.record_sure);
        mClear = operate.findViewById(R.id.delete_record);
        mBottomLayout = operate.findViewById(R.id.record_bottom_layout);
        mClear.setOnClickListener(this);
        mClear.setEnabled(false);
        operate.findViewById(R.id.switch_camera).setOnClickListener(this);
        mRecordTip = (TextView) operate.findViewById(R.id.record_tip);

        mSwitchFlash = operate.findViewById(R.id.switch_flash);
        mSwitchFlash.setOnClickListener(this);

        mRoundProgressBar = (RoundProgressBar) mSurfaceLayout
                .findViewById(R.id.control_progress);
        mRoundProgressBar.setMax(256);
        mCaptureDone.setOnClickListener(this);

        mRootView.addView(operate);
        mSwitchButton = operate.findViewById(R.id.switch_camera);

        mProgress = (NumberProgressBar) coverView.findViewById(R.id.record_progress);
        mFlash = coverView.findViewById(R.id.flash);

        // Starts in the idle state, with the separate flash marker blinking at the end of the
        // progress bar.
        showFlashAnimation(true);
        initDelTips(operate);
    }

    private void initDelTips(View operate) {
        // Initialises the preference helper that showDelTips reads and writes later.
        SharedPreferencesHelperUtil.getInstance().init(getApplicationContext());
        if (operate != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = getApplicationContext().getResources().getDisplayMetrics().density;

            Log.i("devlog", "density: " + density);
            deleteRecordTip = (TextView) operate.findViewById(R.id.delete_record_tip);
            RelativeLayout.LayoutParams rlpTextView = (RelativeLayout.LayoutParams) deleteRecordTip.getLayoutParams();

            // Example with 1920x1080 pixels and density 3: (1920 - 1080 - 180 - 25) / 3 gives 211
            // dp. The bottom margin is then (211 / 2) * 3 + 30.67, with integer division giving
            // 105, so int(345.67) = 345. The left margin is 40 * 3 - 10 = 110.
            int remainHeight_dp = (int)((dm.heightPixels - dm.widthPixels - dm.widthPixels / 6 - 25 )/density);
            Log.i("devlog", "remainHeight_dp: " + remainHeight_dp);
            rlpTextView.bottomMargin = (int) ((remainHeight_dp / 2) * density + 46 / 1.5);
            rlpTextView.leftMargin = (int) (40 * density - 10);
            deleteRecordTip.setLayoutParams(rlpTextView);
        }
    }

    /**
     * Shows the delete hint on the first pause only, and hides it again after 3 seconds.
     */
    private void showDelTips() {
        if (deleteRecordTip != null) {
            String DelTipShowed = SharedPreferencesHelperUtil.getInstance().getStringValue("DelTipShowed", "");
            if (TextUtils.isEmpty(DelTipShowed)) {
                // The marker is stored before the tip appears, so every later call reads it back,
                // finds it set, and skips the tip.
                SharedPreferencesHelperUtil.getInstance().putStringValue("DelTipShowed", "DelTipShowed");

                deleteRecordTip.startAnimation(CommonUtils.getTipAnimation());
                deleteRecordTip.setVisibility(View.VISIBLE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("devlog", "deleteRecordTip-- INVISIBLE");
                        deleteRecordTip.clearAnimation();
                        deleteRecordTip.setVisibility(View.INVISIBLE);
                    }
                }, 3000);

            }
        }
    }

    private void calculateBottomHeight() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();

        Rect frame = new Rect();
        View decorView = getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenHeight = decorView.getHeight();

        // Bottom area gets what is left below the preview region (width * 7 / 6), the flashing bar
        // and the status bar. For example, 1920 - 1260 - 30 - 60 = 570 for a 1080-wide screen with
        // a 30-pixel bar and a 60-pixel status bar.
        params.height = screenHeight - (mWidth * 7 / 6) - getResources().getDimensionPixelOffset(R.dimen.flashing_bar_height) - statusBarHeight;
        mBottomLayout.setLayoutParams(params);

        // The first-run tip stays until the first record tap sets hasShowed in onClick.
        if (!getSharedPreferences("show_record_tip", MODE_PRIVATE).getBoolean("hasShowed", false)) {
            mRecordTip.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) mRecordTip.getLayoutParams();

            // The bitmap is decoded only for its pixel height and is recycled at once.
            Bitmap imageNormal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_continue_recorder_b);
            int mImageHeight = imageNormal.getHeight();
            imageNormal.recycle();

            tipParams.bottomMargin = (int) ((181 * mImageHeight / 342f - params.height) / 2f);

            mRecordTip.setLayoutParams(tipParams);
            mRecordTip.startAnimation(CommonUtils.getTipAnimation());
        }
    }

    /**
     * The two states swap which view flashes. Shown means the progress bar's own flashing is off
     * and mFlash fades in at the bar's reached right edge over 500 ms. Hidden means the bar
     * flashes and mFlash is removed. Callers pass true when idle or paused and false while
     * recording.
     */
    public void showFlashAnimation(boolean isShow) {
        if (isShow) {
            mProgress.setIsShowFlashing(false);

            mFlash.setVisibility(View.VISIBLE);
            float rightX = mProgress.getReachRightX();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFlash
                    .getLayoutParams();
            params.leftMargin = (int) rightX;
            mFlash.setLayoutParams(params);

            Animation mAlphaAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.alpha_in);
            mAlphaAnimation.setDuration(500);
            mFlash.startAnimation(mAlphaAnimation);
        } else {
            mProgress.setIsShowFlashing(true);
            mFlash.clearAnimation();
            mFlash.setVisibility(View.GONE);

        }
    }

    /**
     * Runs right after a stop is requested. It locks every control and shows the round progress
     * bar at 0, ready for onCreateVideoFilePercent values.
     */
    private void stopRecord() {
        mRoundProgressBar.setVisibility(View.VISIBLE);
        mRoundProgressBar.setProgress(0);
        mClear.setEnabled(false);
        mCaptureDone.setEnabled(false);
        mCaptureDone.setImageResource(R.drawable.btn_next_step_c);
        mSwitchButton.setEnabled(false);
        mSwitchFlash.setEnabled(false);
        mRecordButton.setEnabled(false);
        mCancel.setEnabled(false);
    }

    /**
     * Deletion takes two taps. The first selects the delete button and progress bar; the second,
     * while mClear is selected, discards the recording and resets the screen.
     */
    private void clearRecord() {
        if (mClear.isSelected()) {
            WeaverRecorder.getInstance(this).recordAct("",
                    "PHONE",
                    "P0010",
                    "E0022", "P0001", "",
                    "", true);
            mClear.setEnabled(false);
            mClear.setSelected(false);
            // With mHasStart false, the next record tap goes through the start path again, and
            // startRecord resets mRemainTime.
            mHasStart = false;
            mProgress.setProgress(0);
            mEngineRecHelper.clearRecord();
            mCaptureDone.setImageResource(R.drawable.btn_next_step_c);
            mProgress.setIsShowMinTip(true);
            mProgress.setSelected(false);

            mProgress.setIsShowTenTip(true);

            mRecordTime.setText("");

            // Both flags are cleared so the minimum and ten-second events fire again on the next
            // recording.
            mIsReachMin = false;
            mIsReachTipTime = false;

            // Hiding and then showing restarts the marker, and its position is re-read from the
            // progress bar now at 0.
            showFlashAnimation(false);
            showFlashAnimation(true);
        } else {
            WeaverRecorder.getInstance(this).recordAct("",
                    "PHONE",
                    "P0010",
                    "E0021", "", "", "",
                    true);
            mClear.setSelected(true);
            mProgress.setSelected(true);
        }

    }

    private void startRecord() {
        mEngineRecHelper.startVideoRecording();
        // Resets the countdown, so the time label starts from zero before the first duration
        // callback arrives.
        mRemainTime = RECORD_MAX_TIME;
    }

    @Override
    protected void onDestroy() {
        // Releases the camera held by the helper when the screen is torn down.
        mEngineRecHelper.releaseLastCam();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Asks the helper to pause before the activity leaves the foreground and switches the UI
        // to the paused flash state.
        pauseRecord();
        super.onPause();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onShowDialog(int sourceId) {
        // sourceId is passed as a string resource id to Toast.makeText.
        Toast.makeText(this, sourceId,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSwitchFaceBtnEnable(boolean enable) {
        // Disabling also makes the button invisible, not just inactive.
        if (mSwitchButton != null) {
            if (enable) {
                mSwitchButton.setEnabled(true);
                mSwitchButton.setVisibility(View.VISIBLE);
            } else {
                mSwitchButton.setEnabled(false);
                mSwitchButton.setVisibility(View.INVISIBLE);
            }
        }
    }



    @Override
    public void onRecordResult(int result) {
        // 0 is success. This runs on the stop thread, so the switch to the edit screen and the
        // failure toast are both posted to the handler.
        if (result == 0) {
            mHandler.sendEmptyMessage(RECORD_FINISH);
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(VideoRecodActivity.this, R.string.video_record_failed_unknown,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRecordVideoDuration(long duration) {
    	// Example: duration 3200 sets mRemainTime to 11800 and posts UPDATE_RECORD_TIME. Because
    	// mIsReachMin is false and 3200 >= 3000, it then flags the minimum. The branches are
    	// exclusive, so each callback raises at most one of stop, minimum or tip.
    	mDuration = (int) duration;
        mRemainTime = (int) (RECORD_MAX_TIME - duration);
        Log.d(tag, "updateTimeInfoUI onRecordVideoDuration mDuration:" + mDuration + " mRemainTime:" + mRemainTime);
        mHandler.sendEmptyMessage(UPDATE_RECORD_TIME);
        // At or past the limit (mRemainTime 0 or less), ENGINE_RECORD_STOP is posted on each such
        // callback.
        if (mRemainTime < 1) {
            mHandler.sendEmptyMessage(ENGINE_RECORD_STOP);
        } else if (!mIsReachMin && duration >= RECORD_MIN_TIME) {
            mIsReachMin = true;
            mHandler.sendEmptyMessage(UPDATE_CAPTURE_BUTTON);
        } else if (!mIsReachTipTime && duration >= RECORD_TIP_TIME) {
            mIsReachTipTime = true;
            mHandler.sendEmptyMessage(REACH_TIP_TIME);
        }
    }

    @Override
    public void onCreateVideoFilePercent(int percent) {
        // Sent with a delay equal to percent milliseconds, so a value of 100 is applied 100 ms
        // after it is reported.
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_CREATE_FILE_PERCENT;
        msg.arg1 = percent;
        mHandler.sendMessageDelayed(msg, percent);
    }

    private void updateTimeInfoUI() {
    	mProgress.setProgress(mDuration);
        mProgress.invalidate();
        // Integer division shows whole seconds only; for example, 3200 elapsed ms displays as 3
        // followed by the seconds string.
        mRecordTime.setText((RECORD_MAX_TIME - mRemainTime)/1000+getResources().getString(R.string.second));
        Log.d(tag, "updateTimeInfoUI:" +(RECORD_MAX_TIME - mRemainTime)/1000+getResources().getString(R.string.second));
    }


    /**
     * Shows the minimum-length tip or the ten-seconds tip for three seconds.
     *
     * @param isLeastTip true for the minimum-length tip, false for the ten-seconds tip
     */
    private void showTipVisible(boolean isLeastTip) {
        final TextView temp;

        if (isLeastTip) {
            temp = mLeastTip;
        } else {
            temp = mTimeTip;
        }

        temp.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) temp
                .getLayoutParams();
        if (isLeastTip) {
            // Example with a width of 1080: 1080 / 5 - 62 = 154 pixels of left margin.
            int left = mWidth / 5 - TIP_ARROW_LEAST_WIDTH;
            params.setMargins(left, params.topMargin, params.rightMargin,
                    params.bottomMargin);
        } else {
            // Example with a width of 1080: 1080 / 3 - 62 = 298 pixels of right margin.
            int right = mWidth / 3 - TIP_ARROW_TEN_SECONDS_WIDTH;
            params.rightMargin = right;
        }
        temp.setLayoutParams(params);
        temp.startAnimation(CommonUtils.getTipAnimation());

        // Every call posts its own hide runnable, so repeated taps each hide the tip 3 seconds
        // after they were made.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                temp.clearAnimation();
                temp.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Pairs the helper pause with the flash marker, which blinks while paused.
     */
    private void pauseRecord() {
        mEngineRecHelper.pauseVideoRecording(true);
        showFlashAnimation(true);
    }

    /**
     * Pairs the helper resume with the progress bar's own flashing.
     */
    private void resumeRecord() {
        mEngineRecHelper.pauseVideoRecording(false);
        showFlashAnimation(false);
    }

    private void setActionEnabled(boolean enabled) {
        // Touches neither the record button nor the flash switch, so both stay usable whatever is
        // passed.
        mClear.setEnabled(enabled);
        mCaptureDone.setEnabled(enabled);
        mSwitchButton.setEnabled(enabled);
        mCancel.setEnabled(enabled);
    }

    /**
     * Handles recording UI update messages on the main thread.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_RECORD_TIME:
                Log.d(tag, "updateTimeInfoUI MainHandler UPDATE_RECORD_TIME mDuration:" + mDuration);
                // Skipped unless the helper reports it is recording, so the bar and label stay
                // unchanged when the helper is not recording.
                if (mEngineRecHelper.isRecording()) {
                    updateTimeInfoUI();
                }
                break;
                case UPDATE_CAPTURE_BUTTON:
            	// Minimum reached: the progress bar drops its minimum-length marker.
            	mProgress.setIsShowMinTip(false);
            	break;
            case UPDATE_CREATE_FILE_PERCENT:
                if (mRoundProgressBar != null) {
                    mRoundProgressBar.setProgress(msg.arg1);
                }
                break;
            // Limit reached: the same pause as a manual one, but the flash marker is removed and
            // done is shown active, since the minimum has necessarily passed.
            case ENGINE_RECORD_STOP:
                pauseRecord();
                setActionEnabled(true);

                mFlash.clearAnimation();
                mFlash.setVisibility(View.GONE);

                mCaptureDone.setImageResource(R.drawable.btn_next_step_a);
                break;
            case REACH_TIP_TIME:
                mProgress.setIsShowTenTip(false);
                showTipVisible(false);
                break;
            // Posted by onRecordResult for result 0.
            case RECORD_FINISH:
                enterEditView();
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.record:
            // After the first start, a tap pauses if recording. If paused with time left, it
            // resumes; otherwise it only shows done as active.
            if (mHasStart) {
                if (mEngineRecHelper.isRecording()) {
                    pauseRecord();
                    setActionEnabled(true);

                    int id = mIsReachMin ? R.drawable.btn_next_step_a
                            : R.drawable.btn_next_step_c;
                    mCaptureDone.setImageResource(id);

                    // The first pause is the point where the delete hint becomes relevant.
                    showDelTips();
                } else if (mRemainTime > 0) {
                    mEngineRecHelper.pauseVideoRecording(false);
                    showFlashAnimation(false);
                    resumeRecord();
                    mProgress.setSelected(false);
                    mClear.setSelected(false);
                    // Leaving the paused state also drops any pending delete selection made by a
                    // first tap on delete.
                    setActionEnabled(false);
                    mCaptureDone.setImageResource(R.drawable.btn_next_step_c);
                } else {
                    mCaptureDone.setImageResource(R.drawable.btn_next_step_a);
                }
            } else {

                // On the very first recording, the tip text switches to the stop tip and is hidden
                // after 3 seconds. The preference is saved so calculateBottomHeight never shows it
                // again.
                if (mRecordTip.getVisibility() == View.VISIBLE) {
                    mRecordTip.setText(R.string.video_record_stop_tip);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mRecordTip.clearAnimation();
                            mRecordTip.setVisibility(View.GONE);
                        }
                    }, 3000);

                    SharedPreferences sp = getSharedPreferences("show_record_tip",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("hasShowed", true);
                    editor.apply();
                }

                showFlashAnimation(false);
                startRecord();
                mHasStart = true;
                mClear.setEnabled(true);
                mProgress.setSelected(false);
                mClear.setSelected(false);
                setActionEnabled(false);
            }
            break;
        case R.id.delete_record:
            clearRecord();
            break;
        case R.id.record_sure:
            WeaverRecorder.getInstance(this).recordAct("",
                    "PHONE",
                    "P0010",
                    "E0023", "", "", "", true);
            // Below the minimum, the least tip is shown instead and recording continues in
            // whatever state it is in.
            if (mIsReachMin) {
                mEngineRecHelper.stopVideoRecording(true);

                stopRecord();
            } else {
                showTipVisible(true);
            }
            break;
        case R.id.switch_camera:
            if (mEngineRecHelper.getCamNum() > 1) {
                // The timer is updated on every tap, accepted or not. Example: after an accepted
                // switch at 0 ms, taps at 1000 and 2000 ms both see a gap of 1000 and are ignored.
                long delta = System.currentTimeMillis() - mLastSwitchTime;
                mLastSwitchTime= System.currentTimeMillis();
            	if(delta >= SWITCH_DELTA_TIME){
            		// Camera id alternates between 0 and 1; the current camera is released, then
            		// reopened with the current flash state.
            		if (mEngineRecHelper.getmPreferredCamId() == 0) {
                        mEngineRecHelper.setmPreferredCamId(1);
                        WeaverRecorder.getInstance(this).recordAct("",
                                "PHONE",
                                "P0010",
                                "E0019",
                                "", "", "", true);
                    } else {
                        WeaverRecorder.getInstance(this).recordAct("",
                                "PHONE",
                                "P0010",
                                "E0020",
                                "", "", "", true);
                        mEngineRecHelper.setmPreferredCamId(0);
                    }
                    mEngineRecHelper.releaseLastCam();
                    mEngineRecHelper.OpenAndStartPreview(mIsFlashOn);
            	}
            } else {
            	// Shown when the helper reports one camera or fewer.
            	Toast.makeText(this, R.string.vidoe_no_front_camera,
                        Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.switch_flash:
            WeaverRecorder.getInstance(this).recordAct("",
                    "PHONE",
                    "P0010",
                    "E0018", "", "", "", true);
            mIsFlashOn = !mIsFlashOn;
            mSwitchFlash.setSelected(mIsFlashOn);
            // The selected state of the flash button mirrors mIsFlashOn.
            mEngineRecHelper.switchFlashState(mIsFlashOn);
            break;
        case R.id.cancel:
            // Leaving after recording has started needs confirmation; before that it finishes at
            // once.
            if (mHasStart) {
                showTipDialog();
            } else {
                finish();
            }
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, asks for confirmation while paused, and finishes
        // directly before any start.
        if (mHasStart) {
            if (!mEngineRecHelper.isRecording()) {
                showTipDialog();

            }
        } else {
            finish();
        }
    }

    /**
     * OK dismisses the dialog, finishes the activity and records an event; cancel only dismisses.
     */
    public void showTipDialog() {
        final SelectDialog dialog = new SelectDialog(this);
        dialog.build(getResources().getString(R.string.dialog_record_back),
                new SelectDialog.OnDialogClick() {

                    @Override
                    public void OnOkClicked() {
                        dialog.dismiss();
                        VideoRecodActivity.this.finish();
                        WeaverRecorder
                                .getInstance(VideoRecodActivity.this)
                                .recordAct(
                                        "",
                                        "PHONE",
                                        "P0010",
                                        "E0017",
                                        "P0001", "", "", true);
                    }

                    @Override
                    public void OnCancelClicked() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void enterEditView() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("videopath", mEngineRecHelper.getCurVideFileName());
        intent.putExtra("videoFramepath",
                mEngineRecHelper.getCurPictureFileName());
        // Elapsed milliseconds are derived from the countdown, for example 15000 - 2500 = 12500.
        intent.putExtra(VideoPreviewActivity.KEY_VIDEO_TIME, RECORD_MAX_TIME - mRemainTime);
        startActivity(intent);
        // Finishing means going back from the preview does not return to this recorder.
        finish();
    }

    @Override
    public void onSwitchFaceBtn(boolean isFacingFront) {
        // The flash switch is hidden for the front camera and shown for the back one.
        mSwitchFlash.setVisibility(isFacingFront ? View.GONE : View.VISIBLE);
    }

}
