/*
 * Runs a square preview of a recorded clip through the shared MediaVideoEdit instance and lets the
 * user toggle the original sound, pick background music on another screen, or apply a one-way
 * reverse effect, each followed by a restart of the preview. Sharing starts from the title's right
 * button. Once a platform is chosen, the activity reuses the last upload if the reverse, sound and
 * music settings are unchanged. Otherwise it generates a new MP4 in the cache directory and
 * uploads it together with the frame image passed in by the intent. Engine and upload callbacks
 * come in off the main thread and are posted to the main-thread mHandler, which switches on
 * msg.arg1. Upload progress is partly real and partly simulated on a separate looper thread. The
 * mIsDestroyed flag, guarded by mObject, makes late upload work return early once the user has
 * confirmed leaving.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.BitmapDrawHelper;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ShareDialogCallback;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.BackgroundMusic;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.CopyAssetUtils;
import com.lenovo.vcs.magicshow.common.utils.FileUtil;
import com.lenovo.vcs.magicshow.common.utils.GenerateVideoFileUtil;
import com.lenovo.vcs.magicshow.common.utils.PreviewSoundToast;
import com.lenovo.vcs.magicshow.common.utils.TimeHelperUtil;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.dialog.SelectDialog;
import com.lenovo.vcs.magicshow.dialog.SelectDialog.OnDialogClick;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.logic.uploadfile.FileInfo;
import com.lenovo.vcs.magicshow.logic.uploadfile.ITaskListener;
import com.lenovo.vcs.magicshow.logic.uploadfile.UploadTaskManager;
import com.lenovo.vcs.magicshow.mediaEdit.MediaVideoEdit;
import com.lenovo.vcs.magicshow.model.ShareItem;
import com.lenovo.vcs.magicshow.opengl.ui.YUV420pScene;
import com.lenovo.vcs.magicshow.thirdLib.ThirdShareSDKHelper;
import com.lenovo.vcs.magicshow.view.RoundProgressBar;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 视频预览界面，可以完成切换背景音乐、添加插件、播放、渲染合成等功能。
 */
public class VideoPreviewActivity extends BaseActivity implements
        ThirdLoginCallback {
    /**
     * Created in initData and interrupted in onDestroy, which stops its loop.
     */
    private AutoProgressBarUpdate autoThread;

    /**
     * The AUTO_* values drive the AutoProgressBarUpdate threads. Phase one climbs from 0 toward
     * 90, then the value creeps up by at most 0.1 per tick until it is pinned at 99.
     */
    private static final float AUTO_SECONDS_100_FINISH = 99f;// 暂停自动更新的百分比值
    private static final float AUTO_SECONDS_100_ADD = 0.1f;// 最后阶段的增加的百分比值
    private static final int AUTO_PHASE_ONE_START = 0;// 阶段一：开始百分比值
    private static final int AUTO_PHASE_ONE_FINISH = 90;// 阶段一：最高百分比值
    private static final int AUTO_SECONDS_ONE_FINISH = 15;
    /**
     * The base length of phase one. The threads add 0 to 4 random seconds, so phase one is planned
     * for 10 to 14 seconds.
     */
    private static final int AUTO_SECONDS_ONE_START = 10;// 阶段一的基础秒数
    /**
     * 200 ms per tick gives five ticks per second, which is where the 5.0f factor in autoAdd comes
     * from.
     */
    private static final int AUTO_SECONDS_PER_REFRESH = 1000 / 5;// 刷新间隔，每秒刷新5次
    private static final int AUTO_SECONDS_PER_REFRESH1 = 1000 / 33;

    // 上传接口
    public static final String UPLOAD_INTERFACE = "http://api"
            + WeaverBaseAPI.getEnv() + ".videoshare.example/1.0/file/uploadMeiPaiFile";
    private static final String TAG = "preview" + VideoPreviewActivity.class.getSimpleName();
    /**
     * Intent extra holding the clip length. playMusic compares the resulting videoTime directly
     * with mBgMusic.getCurrentPosition(), so both are in the same unit.
     */
    public static final String KEY_VIDEO_TIME = "video_time";
    /**
     * These two are msg.what codes for mUploadHandler. They are separate from the arg1 codes that
     * mHandler switches on, even though the values overlap.
     */
    private static final int UPDATE_UPLOAD_PROGRESS = 1;
    private static final int UPLOAD_FINISH = 2;

    // 音乐定位点
    public static final int LOGO_TIME = 0;
    public static final int MUSIC_SEEK_TIMESPACE = 10;// 音乐定位点与用户开始时间差点
    public static final int VOLUME_DOWN_TIME = 1000;//音量逐渐降低的下降点

    // UI
    private RelativeLayout layout_video;// 视频对应的surfactview
    private RelativeLayout mCoverLayout;
    private YUV420pScene mSurfaceview;
    private ImageButton magicHandle;// 逆转按钮
    private ImageButton isOriginalSoundOnView;
    private ImageButton videoMusic;// 音乐选择按钮
    private RoundProgressBar mRoundProgressBar;
    private TextView titleRight;
    private TextView mAddMagicTip;// 使用逆转的提示
    private TextView mAddMusicTip;
    private TextView mUploadTip;
    private ImageView playBtn;
    private String videoPath;// 来自上一界面的视频文件地址

    // 暂时不用
    private LinearLayout views;

    /**
     * Singleton from MediaVideoEdit.getInstance. Every preview start, preview stop and generate
     * call goes through it, and initView attaches this activity's listener to it.
     */
    private MediaVideoEdit mMediaEditReverse = null;
    /**
     * Set together with mMusicPath. It is sent to the music selection screen as "currentmusic" so
     * that screen can mark the current choice.
     */
    private String mMusicName = null; // 记录本次确定使用的音乐文件名
    /**
     * Holds the asset-relative form "Music/<name>.mp3". For example, "Best backwards" becomes
     * "Music/Best backwards.mp3". getSdcardMusicPath maps it to the copy on the SD card, and null
     * or empty means no music.
     */
    private String mMusicPath = null; // 记录本次确定使用的音乐文件路径
    /**
     * Created anew by generateRandomProgress for each upload. It is cleared under the activity's
     * monitor when the upload finishes or the user quits.
     */
    private HandlerThread mHandlerThread;
    /**
     * Runs on mHandlerThread's looper and drives the simulated upload progress. It is null between
     * uploads.
     */
    private Handler mUploadHandler;

    /**
     * arg1 codes for mHandler. The arg2 field carries the payload: the login status, the upload
     * success flag (1 or 0), or a percent.
     */
    public static final int HANDLE_ACTION_TOKEN_REPLACE = 1;
    public static final int HANDLE_ACTION_TOKEN_UPLOAD = 2;
    public static final int HANDLE_ACTION_PROGRESSBAR_UPDATE = 3;
    public static final int HANDLE_ACTION_PROGRESSBAR_CLOSE = 4;
    public static final int HANDLE_ACTION_UPDATE_TIME_OUT = 5;
    /**
     * A one-shot 120-second timer that only posts the slow-upload toast. It is created and
     * cancelled under the activity's monitor, and the upload result cancels it.
     */
    private Timer mUploadTimer;
    /**
     * Shown by thirdShare after a share call starts. loadingDlgDestroy dismisses it from the
     * platform listener's callbacks.
     */
    private LoadingRotateDialog mLoadingDialog;
    /* 视频合成过程是否有操作中断 */
    private boolean mIsDestroyed;
    /**
     * The lock used only for reading and writing mIsDestroyed.
     */
    private Object mObject = new Object();
    /* 底片数据 */
    private int nShowFiltering = 5;

    /**
     * Clip length from the intent plus LOGO_TIME. It is 0 when the extra is missing.
     */
    private int videoTime;
    /**
     * The five filter arrays are sized from nShowFiltering, but filteringDone2Ends fills only
     * entries 0 and 1. They are handed unchanged to videoAveEditClipEnd before every preview
     * start.
     */
    String[] pMarkName2Ends = new String[nShowFiltering];
    private int[] filterFlag2Ends = new int[nShowFiltering];
    private int[] subType2Ends = new int[nShowFiltering];
    private int[] nMarkWidth2Ends = new int[nShowFiltering];
    private int[] nMarkHeight2Ends = new int[nShowFiltering];
    private int[] nStartPoints2Ends = new int[nShowFiltering];
    private int[] nStopPoints2Ends = new int[nShowFiltering];
    /**
     * The number of valid leading entries in the filter arrays. filteringDone2Ends always leaves
     * it at 2.
     */
    private int filterNumber2Ends = 0; // 底片数量
    /**
     * The frame image path from the intent. It is uploaded as the IMAGE_NAME file and passed as
     * the picture to each share call.
     */
    private String picPath;

    /**
     * Becomes true only in the reverse effect's completion callback and is reset only by initData.
     * For this screen the reverse effect is therefore one-way.
     */
    boolean isInverse = false; // 是否是逆转视频
    /**
     * Set by hideClick and cleared by showClick. While it is true, rePlayVideo does nothing, so a
     * preview cannot start during generation or upload.
     */
    boolean isGenerateLoadingshow = false; // 是否是生成视频转圈

    /* 视频开始状态的标志位 */
    public boolean needAutoplay = true;

    /* 原音是否开启 */
    private boolean isOriginalSoundOn = true;
    /**
     * The three share URLs are filled from the server reply on a successful upload and nulled by
     * clearUploadInfo. A non-null MP4 URL and play URL together mean a share can skip the upload.
     */
    private String mShareVideoMp4Url;
    private String mShareVideoPlayUrl;
    private String mShareVideo1stFrameUrl;

    /**
     * Written by getGenerateVideoSdcardPath and read by uploadVideoFile as the video file to send.
     */
    private String mGenerateVideoSdcardPath = null;

    /**
     * The player for the selected music. The reverse effect sound uses its own temporary
     * BackgroundMusic instance instead.
     */
    private BackgroundMusic mBgMusic;

    /* 视频是否已经生成，防止重新上传视频 */
    private boolean mHasVideoGenerated;
    /**
     * Loaded in initView from share_hint_common and used as the title and text for two of the
     * share platforms.
     */
    private String mShareHint;
    private PreviewSoundToast mSoundToast = null;
    /**
     * These mOld* fields snapshot the reverse, music and sound settings at the last completed
     * generation. The title button and shareCallback compare them with the current values to
     * decide whether the generated file is still valid.
     */
    boolean mOldIsInverse;
    private String mOldMusicPath;
    private int mVideoChangeFlag;
    private boolean mOldIsOriginalSoundOn;

    /**
     * Cleared at the start of each share response and set when LoginLogic has no token.
     * shareCallback then does nothing more.
     */
    public boolean isNeedLogin = false;
    private AudioManager mAm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads the intent and fills the filter arrays. It touches no views.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "-onStart--");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "-----onResume-----");
        // Autoplay is one-shot: it runs on the first start and after returning from music
        // selection, which sets needAutoplay again (onActivityResult comes after onStart, before
        // onResume). A plain return from the background does not replay.
        if (needAutoplay) {
            rePlayVideo();
            needAutoplay = false;
        }
    }

    /**
     * Resets the preview settings to their start values and loads the end-frame name from
     * BitmapDrawHelper into entry 1 of the filter arrays. It then reads the video path, frame path
     * and clip length from the intent. It also creates the AutoProgressBarUpdate thread object
     * without starting it.
     */
    public void initData() {
        needAutoplay = true;
        isInverse = false;
        mMusicName = null; // 记录本次确定使用的音乐文件名
        mMusicPath = null; // 记录本次确定使用的音乐文件路径
        mGenerateVideoSdcardPath = null;

        // 基础底片数据
        String pianWeiName = BitmapDrawHelper.getInstance(this).getEndFrame();
        filteringDone2Ends(pianWeiName);

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videopath");
        picPath = intent.getStringExtra("videoFramepath");
        // With LOGO_TIME at 0 this is just the extra. For example, 8000 stays 8000, and a missing
        // extra gives 0.
        videoTime = LOGO_TIME + intent.getIntExtra(KEY_VIDEO_TIME, 0);
        Log.i("SetVolume", "videoTime =" + videoTime);
        Log.d("chenyi", "videoTime = " + videoTime);
        autoThread = new AutoProgressBarUpdate();

    }

    @Override
    protected void initView() {
        mShareVideoMp4Url = null;
        mShareVideoPlayUrl = null;
        mShareVideo1stFrameUrl = null;
        mShareHint = getResources().getString(R.string.share_hint_common);
        setContentView(R.layout.activity_video_editor);

        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.control_progress);

        mBgMusic = new BackgroundMusic(this);
        mMediaEditReverse = MediaVideoEdit.getInstance(this);
        mMediaEditReverse
                .setVideoEditListener(new MediaVideoEdit.OnVideoEditListener() {
                    @Override
                    public void onVideoRenderStart() {
                        Log.d(TAG, "----onVideoRenderStart----");
                        Log.d(TAG, "mMusicPath: " + mMusicPath);
                        Log.d(TAG, "mMusicName: " + mMusicName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (playBtn != null) {
                                    playBtn.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onVideoRenderCompleted() {
                        Log.d(TAG, "----onVideoRenderCompleted----");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When a preview finishes, the music is stopped and the play
                                // button returns so the user can start again.
                                mBgMusic.stopBackgroundMusic();
                                playBtn.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onVideoGenerateStart() {
                        Log.d(TAG, " mMediaEditReverse onVideoGeneratStart");
                    }

                    @Override
                    public void onVideoGeneratePercent(final int percent) {
                        Handler mHandler = new Handler(getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setRoundProgressPercent(percent);
                            }
                        });
                    }

                    @Override
                    public void onVideoGenerateCompleted(String filePath) {
                        // Recording the settings used for this file lets a later share with the
                        // same settings reuse the upload instead of generating again.
                        mHasVideoGenerated = true;
                        mOldIsInverse = isInverse;
                        mOldMusicPath = mMusicPath;
                        mOldIsOriginalSoundOn = isOriginalSoundOn;
                        Log.d(TAG, " mMediaEditReverse onVideoGeneratCompleted");
                        // The media-scan broadcast lets other apps index the new file. The upload
                        // then starts directly on the callback's thread, and uploadVideoFile posts
                        // its own UI work to the main looper.
                        scanFileAsync(getApplicationContext(), filePath);
                        uploadVideoFile();
                    }
                });

        mAm = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        ((TextView)findViewById(R.id.title_mid))
                .setText(R.string.previewactivity_title_mid);
        titleRight = (TextView)findViewById(R.id.title_right);
        titleRight.setText(R.string.previewactivity_title_right);

        titleRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is stopped before any share dialog opens.
                videoStopRenderPost();
                // With no network only a toast appears. With a network type other than 2, the full
                // share dialog is offered only when an unchanged, already uploaded clip exists;
                // otherwise weakNetDlg is shown. Type 2 always gets the full dialog.
                if (!CommonUtils.checkNetwork(VideoPreviewActivity.this)) {
                    Toast.makeText(VideoPreviewActivity.this, getResources()
                            .getString(R.string.network_disconnected),
                            Toast.LENGTH_SHORT).show();
                } else if (CommonUtils.checkNetworkType(MagicShowApplication.getAppContext()) != 2) {
                    if (mHasVideoGenerated
                            && (mOldIsInverse == isInverse)
                            && mOldIsOriginalSoundOn == isOriginalSoundOn
                            && isSameMusic()) {
                        if ((mShareVideoMp4Url != null)
                                && (mShareVideoPlayUrl != null)) {
                            ThirdShareSDKHelper.getInstance().ShareDlg(
                                    VideoPreviewActivity.this, shareCallback);
                        } else {
                            ThirdShareSDKHelper.getInstance().weakNetDlg(
                                    VideoPreviewActivity.this, shareCallback);
                        }
                    } else {
                        ThirdShareSDKHelper.getInstance().weakNetDlg(
                                VideoPreviewActivity.this, shareCallback);
                    }
                } else {
                    ThirdShareSDKHelper.getInstance().ShareDlg(
                            VideoPreviewActivity.this, shareCallback);
                }
            }
        });
        mAddMagicTip = (TextView)findViewById(R.id.preview_magic_has_used_textview);
        mAddMusicTip = (TextView)findViewById(R.id.preview_magic_music_tip);

        initVideoLayout();
        initHandleLayout();

        // UI初始化
        mUploadTip = (TextView)findViewById(R.id.video_upload_tip);

        // The tip sequence runs once per install. The flag is written with apply, which saves
        // asynchronously.
        SharedPreferences sp = getSharedPreferences("show_magic_tip",
                Context.MODE_PRIVATE);
        if (!sp.getBoolean("hasShowed", false)) {
            addMagicTip();
            Editor editor = sp.edit();
            editor.putBoolean("hasShowed", true);
            editor.apply();
        }

        mSoundToast = new PreviewSoundToast(this);
    }

    /**
     * Treats null and empty as the same "no music" value. For example, current null with old ""
     * gives true, and current "Music/a.mp3" with old null gives false.
     */
    private boolean isSameMusic() {
        if (TextUtils.isEmpty(mMusicPath)) {
            return TextUtils.isEmpty(mOldMusicPath);
        }

        return mMusicPath.equals(mOldMusicPath);
    }

    /**
     * Platform codes 1, 2 and 3 each call one ThirdShareSDKHelper method with the play URL tagged
     * "weixin", "weibo" or "qzone", and log an action through WeaverRecorder. Any other code
     * returns before the loading dialog appears.
     */
    private void thirdShare(int plat) {
        switch (plat) {
            case 1:
                ThirdShareSDKHelper.ShareToWeixinFriendUrl(mShareHint,
                        mShareHint, picPath, null,
                        genShareUrl(mShareVideoPlayUrl, "weixin"), mPlatListener);

                WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                        "P0011", "E0031", "", "", "", true);
                break;

            case 2:
                ThirdShareSDKHelper.ShareToWeibo(
                        getResources().getString(R.string.share_weibo_hint1),
                        genShareUrl(mShareVideoPlayUrl, "weibo"), getResources()
                                .getString(R.string.share_weibo_hint2), picPath, null,
                        mPlatListener);

                WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                        "P0011", "E0032", "", "", "", true);
                break;

            case 3:

                ThirdShareSDKHelper.ShareToQQ(
                        getResources().getString(R.string.app_name),
                        genShareUrl(mShareVideoPlayUrl, "qzone"), mShareHint,
                        picPath, null, getResources().getString(R.string.app_name),
                        genShareUrl(mShareVideoPlayUrl, "qzone"), mPlatListener);
                WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                        "P0011", "E0033", "", "", "", true);
                break;

            default:
                return;
        }
        // A new dialog replaces the field on each share. mPlatListener dismisses it on completion,
        // error or cancel.
        mLoadingDialog = new LoadingRotateDialog(this);
        mLoadingDialog.build(getResources().getString(R.string.share2sinaweibo));
        mLoadingDialog.show();

    }

    /**
     * Appends the source tag with the right separator. For example, "play?id=7" with "weibo"
     * becomes "play?id=7&Resource=weibo", and "play" becomes "play?Resource=weibo". The url must
     * not be null, since contains is called on it.
     */
    private String genShareUrl(String url, String resource) {
        String retUrl = url;
        if (retUrl.contains("?")) {
            retUrl += "&Resource=" + resource;
        } else {
            retUrl +="?Resource=" + resource;
        }

        return retUrl;
    }

    /**
     * Dropping the URLs forces the next share to upload again before it can proceed.
     */
    private void clearUploadInfo() {
        mShareVideoMp4Url = null;
        mShareVideoPlayUrl = null;
        mShareVideo1stFrameUrl = null;
    }

    /**
     * Fills entries 0 and 1 of the filter arrays and always returns 0. Entry 0 has no mark image
     * and a zero size. Entry 1 uses pianWeiName at 480 by 480. Both use the 0 to 256 range.
     * Resetting the count first means repeated calls still leave it at 2.
     */
    private int filteringDone2Ends(String pianWeiName) {
        Log.d(TAG, "--filteringDone2Ends--pianWeiName: " + pianWeiName);
        // 底片全局特效填充数据
        filterNumber2Ends = 0; // 底片数量

        filterFlag2Ends[0] = 16;// 底片处理方式 常数
        subType2Ends[0] = 7;// 底片类型

        nMarkWidth2Ends[0] = 0;
        nMarkHeight2Ends[0] = 0;
        nStartPoints2Ends[0] = 0;
        nStopPoints2Ends[0] = 256;
        pMarkName2Ends[0] = null;
        filterNumber2Ends += 1;

        filterFlag2Ends[1] = 10;// 底片处理方式 常数
        subType2Ends[1] = 5;// 底片类型

        nMarkWidth2Ends[1] = 480;
        nMarkHeight2Ends[1] = 480;
        nStartPoints2Ends[1] = 0;
        nStopPoints2Ends[1] = 256;
        pMarkName2Ends[1] = pianWeiName;
        filterNumber2Ends += 1;

        return 0;
    }

    /**
     * Made visible when the reverse effect starts and the sound button is disabled. It catches
     * taps there and explains why the sound cannot be changed.
     */
    View mSoundToastBtn = null;

    private void initHandleLayout() {
        // 界面UI初始化
        mSoundToastBtn = findViewById(R.id.video_voice_toast);
        mSoundToastBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "--mSoundToastBtn--onClick--");
                // The toast appears only in reverse mode while the real sound button is disabled.
                if ((isInverse) && (!isOriginalSoundOnView.isEnabled())) {
                    Toast tempToast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.preview_inverse_sound_off),
                            Toast.LENGTH_SHORT);
                    tempToast.setGravity(Gravity.CENTER, 0, 0);
                    tempToast.show();
                }
            }
        });

        // 原声控制按钮添加
        isOriginalSoundOnView = (ImageButton)findViewById(R.id.video_voice);
        isOriginalSoundOnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 2000 ms lock throttles toggling. For example, a tap at 0 s toggles, a tap at
                // 1.5 s is ignored, and a tap after 2 s toggles again. Taps are also ignored in
                // reverse mode.
                if ((!isInverse) && (isOriginalSoundCanClick)) {// 逆转时原音不能点击
                    isOriginalSoundCanClick = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isOriginalSoundCanClick = true;
                        }
                    }, 2000);
                    isOriginalSoundOn = !isOriginalSoundOn;
                    // The selected state means the original sound is muted.
                    v.setSelected(!isOriginalSoundOn);

                    if (isOriginalSoundOn) {
                        mSoundToast.show(
                                R.string.preview_sound_on,
                                R.drawable.preview_sound_on_toast);
                        WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                                "P0011", "E0040", "", "", "", true);
                    } else {
                        mSoundToast.show(
                                R.string.preview_sound_off,
                                R.drawable.preview_sound_off_toast);
                        WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                                "P0011", "E0024", "", "", "", true);
                    }

                    // The preview restarts so the new sound setting takes effect from the
                    // beginning.
                    rePlayVideo();
                }
            }
        });

        /* 视频逆转按钮 */
        magicHandle = (ImageButton)findViewById(R.id.magic_handle);// 逆转按钮
        configMagicHandleViewHeight();
        magicHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "-----magic_btn_onclick-----");
                // In reverse mode a tap only shows the "already used" tip.
                if (isInverse) {
                    setInverseHasUsed();// 逆转只能提示不能操作
                } else {
                    // 点击逆转后：原声按钮不能点击
                    if (isOriginalSoundOnView != null) {
                        isOriginalSoundOnView.setEnabled(false);
                        mSoundToastBtn.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setSelected(true);
                    }
                    //如果没有添加音乐，添加默认音乐
                    if (TextUtils.isEmpty(mMusicPath)) {
                        mMusicName = "Best backwards";
                        mMusicPath = "Music/" + mMusicName + ".mp3";
                    } else {
                        // 逆转的视频音乐从头播。当时已经播放时，重新开始
                        mBgMusic.stopBackgroundMusic();
                    }

                    // The preview stop is posted to the main looper, so it runs after the current
                    // click handling finishes.
                    videoStopRenderPost();// 停止预览
                    WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                            "P0011", "E0029", "", "", "", true);
                    // 播放逆转音效，结束后开始逆转
                    final BackgroundMusic tempBG = new BackgroundMusic(
                            VideoPreviewActivity.this);
                    // The effect sound plays first. The reverse preview and the music start only
                    // when it completes, and the temporary player is ended in that same callback.
                    tempBG.playBackgroundMusic("magiceffect.mp3", false,
                            new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    Log.d(TAG, "----music-onCompletion-----");
                                    tempBG.end();
                                    isInverse = true;
                                    videoInverse();
                                    playMusic();
                                }
                            });
                }
            }
        });

        videoMusic = (ImageButton)findViewById(R.id.video_music);
        videoMusic.setSelected(true);
        videoMusic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        MusicSelectActivity.class);
                intent.putExtra("currentmusic", mMusicName);
                // Request code 0. onActivityResult does not check it and handles any result as a
                // music choice.
                startActivityForResult(intent, 0);
                WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE", "P0011",
                        "E0025", "P0012", "", "", true);
            }

        });
    }

    /* 根据屏幕剩余高度设置逆转提示文字的位置 */
    private void configMagicHandleViewHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density  = getApplicationContext().getResources().getDisplayMetrics().density;
        Log.i(TAG, "density: " + density);

        TextView textView = (TextView) findViewById(R.id.preview_magic_has_used_textview);
        RelativeLayout.LayoutParams rlpTextView = (RelativeLayout.LayoutParams)textView.getLayoutParams();

        int remainHeight_dp = (int) ((dm.heightPixels - dm.widthPixels - (dm.widthPixels/6)) / density);//剩余高度
        Log.i(TAG, "remainHeight_dp: " + remainHeight_dp);
        rlpTextView.bottomMargin = (int) ((remainHeight_dp/2 + 42) * density);
        textView.setLayoutParams(rlpTextView);
    }

    /**
     * Sends the two upload URLs and the frame path to ThirdShareActivity as the extras "Mp4Url",
     * "PlayUrl" and "imgPath".
     */
    private void GotoThirdShareActivity() {
        // 跳转到第三方分享界面，并传递Uri和PlayUrl
        Intent intent = new Intent(this, ThirdShareActivity.class);
        intent.putExtra("Mp4Url", mShareVideoMp4Url);
        intent.putExtra("PlayUrl", mShareVideoPlayUrl);
        intent.putExtra("imgPath", picPath);
        startActivity(intent);
    }

    /**
     * 上传视频文件
     */
    private void uploadVideoFile() {
        synchronized (mObject) {
            if (mIsDestroyed) {
                return;
            }
        }

        // This method can run on the generation callback's thread, so the ring is updated through
        // a main-looper post.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mUploadTip.setText(R.string.preview_upload_video);
                mRoundProgressBar.setBackground(R.drawable.round_loading_pink);
                mRoundProgressBar.setRoundColor(getResources().getColor(R.color.pink));
                mRoundProgressBar.setTextColor(0xFFFF73C0);
                mRoundProgressBar.setMax(100);
                mRoundProgressBar.resetProgress();
                setRoundProgressPercent(2);
            }
        });

        String token = LoginLogic.getInstance().getAccount().getYouyueToken();
        Log.d(TAG, "start upload video file");
        List<FileInfo> infos = new ArrayList<FileInfo>();
        FileInfo info = new FileInfo();
        info.setLocalPath(mGenerateVideoSdcardPath);
        info.setType(FileInfo.VIDEO_NAME);
        infos.add(info);

        FileInfo firstFrameInfo = new FileInfo();
        firstFrameInfo.setLocalPath(picPath);
        firstFrameInfo.setType(FileInfo.IMAGE_NAME);
        infos.add(firstFrameInfo);
        // Resetting these lets a repeated upload start the simulated progress over. Without the
        // reset, the real progress would never hand off to the simulation.
        mIsSend = false;
        mUploadProgress = 0;
        ITaskListener listener = new ITaskListener() {

            @Override
            public void onProgressChanged(long totalLength, long currentLength) {
                // Float division keeps small fractions. For example, 80,000 of 2,000,000 bytes
                // gives 4, and 120,000 gives 6, which is the point where the simulation takes
                // over.
                final int tempPercent = (int)((currentLength / (float)totalLength) * 100);
                Log.d(TAG, "onProgressChanged totalLength:" + totalLength + " currentLength:"
                        + currentLength + " tempPercent = " + tempPercent);
                if (tempPercent <= 5) {
                        mUploadProgress = tempPercent;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tempPercent <= 5) {
                            mUploadProgress = tempPercent;
                            setRoundProgressPercent(mUploadProgress);
                        }
                        // The first report above 5% schedules the first simulated tick after
                        // mUpdateDelay. mIsSend keeps later reports from starting a second chain
                        // of ticks.
                        if (tempPercent > 5 && !mIsSend) {
                            // 上传进度大于5%时，调用Handler模拟剩余进度
                            mIsSend = true;
                            mUploadHandler.sendEmptyMessageDelayed(UPDATE_UPLOAD_PROGRESS, mUpdateDelay);
                        }

                    }
                });
            }

            @Override
            public void OnTaskFinished(int responseCode, byte[] result) {
                Log.d(TAG, "responseCode =" + responseCode);
                // A result that arrives after the user has quit is dropped before touching any UI
                // or handler.
                synchronized (mObject) {
                    if (mIsDestroyed) {
                        return;
                    }
                }

                // Uses the same monitor as the timer's creation, so the timer cannot be cancelled
                // halfway through being set up.
                synchronized (VideoPreviewActivity.this) {
                    if (mUploadTimer != null) {
                        mUploadTimer.cancel();
                        mUploadTimer.purge();
                        mUploadTimer = null;
                    }
                }

                // Stops the simulated ticks and asks the looper thread to quit before the result
                // is reported.
                mUploadHandler.removeMessages(UPDATE_UPLOAD_PROGRESS);
                mUploadHandler.sendEmptyMessage(UPLOAD_FINISH);
                Message msg = mHandler.obtainMessage();
                // Success requires HTTP 200, a body, and an error_code of "0" in the JSON. Only
                // then are the share URLs stored and arg2 set to 1.
                if (responseCode == 200 && result != null) {
                    ShareItem item = WeaverBaseAPI.bytesToJsonObject(result,
                            ShareItem.class);
                    Log.d(TAG, "pic url = " + item.getVideoUrl() + " createTim = "
                            + item.getCreateAt());
                    if ("0".equals(item.getError_code())) {
                        msg.arg2 = 1;
                        mShareVideoMp4Url = item.getVideoUrl();
                        mShareVideoPlayUrl = item.getPlayUrl();
                        mShareVideo1stFrameUrl = item.getPicUrl();
                    } else {
                        msg.arg2 = 0;
                    }

                } else {
                    msg.arg2 = 0;
                }

                msg.arg1 = HANDLE_ACTION_TOKEN_UPLOAD;
                mHandler.sendMessage(msg);
            }

        };
        // Form fields sent with the files: the token and a fixed text value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);

        map.put("text", " test upload file !");

        synchronized (this) {
            mUploadTimer = new Timer();
            mUploadTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // what is 0 and arg1 carries the code, because mHandler switches on arg1. The
                    // toast does not stop the upload.
                    Message message = mHandler.obtainMessage(0,
                            HANDLE_ACTION_UPDATE_TIME_OUT, 0);
                    mHandler.sendMessage(message);
                }
            }, 120 * 1000);
        }
        generateRandomProgress(); // mUploadHandler exists before the upload can report back
        UploadTaskManager.getInstance().uploadFile(UPLOAD_INTERFACE, infos, map, listener,
                true);

    }

    private int mUploadProgress;
    private boolean mIsSend = false; //发送消息防止重复
    /**
     * Simulates the rest of the upload. Each tick adds 0 to 2 points (0 to 1 once delta drops to
     * 2), and the ring shows at most 99. Until the random cap of 50 to 69 is reached, ticks keep
     * the current mUpdateDelay. From the cap to 84 the delay is 1 to 3 s, from 85 to 89 it is 7 to
     * 10 s, and from 90 on it is 15 to 35 s. For example, with a cap of 60 and 200 ms ticks, it
     * takes about 11 s to climb from 6 to 60.
     */
    private void generateRandomProgress() {

        Random mRand = new Random();
        // Each call starts a new looper thread for the simulated progress. It is quit on
        // UPLOAD_FINISH, which each upload result sends, or from the quit dialog.
        mHandlerThread = new HandlerThread("uploadvideo");
        mHandlerThread.start();

        int  maxProgress = mRand.nextInt(20) + 50;
        Log.d(TAG, "random max uploadProgress = " + maxProgress );
        mUploadHandler = new Handler(mHandlerThread.getLooper()) {
            // A field of this handler, so once it drops to 2 it stays at 2 for the rest of this
            // upload.
            int delta = 3;
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == UPDATE_UPLOAD_PROGRESS) {
                    mUploadProgress += mRand.nextInt(delta);
                    Log.d(TAG, "mUploadProgress = " + mUploadProgress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                             // The display stops at 99 so that only a successful result, through
                             // stopRoundProgress, shows 100.
                             if (mUploadProgress > 99) {
                                 setRoundProgressPercent(99);
                             } else {
                                 setRoundProgressPercent(mUploadProgress);
                             }
                        }
                    });

                    if ((mUploadProgress >= maxProgress) && (mUploadProgress < 85)) {// 上传进度较快
                        mUpdateDelay = mRand.nextInt(2000) + 1000;
                    } else if ((mUploadProgress >= 85) && (mUploadProgress < 90)) { // 上传进度较慢
                        mUpdateDelay = mRand.nextInt(3000) + 7000;
                        delta = 2;
                    } else if ((mUploadProgress >= 90)){
                        mUpdateDelay = mRand.nextInt(20000) + 15000; // 最慢
                    }

                    mUploadHandler.sendEmptyMessageDelayed(UPDATE_UPLOAD_PROGRESS, mUpdateDelay);

                } else if (msg.what == UPLOAD_FINISH) {
                    Log.d(TAG, "uploadProgress finish.... ");
                    mUploadHandler.removeMessages(UPDATE_UPLOAD_PROGRESS);
                    // Shares the activity's monitor with the quit dialog, so the thread is quit
                    // and the fields are cleared only once.
                    synchronized (VideoPreviewActivity.this) {
                        mHandlerThread.quit();
                        mHandlerThread = null;
                        mUploadHandler = null;
                    }

                }
            }
        };
    }

    /**
     * The preview surface and the progress cover are both screen-width squares centred in their
     * parents. This lets the generation and upload ring sit exactly over the video.
     */
    private void initVideoLayout() {
        // 界面UI初始化
        mCoverLayout = (RelativeLayout)findViewById(R.id.layout_cover);// 生成视频界面
        layout_video = (RelativeLayout)findViewById(R.id.layout_video);// 视频偏移
        playBtn = (ImageView)findViewById(R.id.btn_play);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rePlayVideo();// 重新开始预览
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        LayoutParams lp =
                new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSurfaceview = new YUV420pScene(this);
        layout_video.addView(mSurfaceview, lp);
        LayoutParams coverLp =
                new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        coverLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCoverLayout.setLayoutParams(coverLp);

        RelativeLayout alph_video_view =  (RelativeLayout)findViewById(R.id.alph_video_view);
        LayoutParams rlp = (LayoutParams) alph_video_view.getLayoutParams();
        // The top margin of width/6 matches the offset subtracted in configMagicHandleViewHeight.
        // Change both together.
        rlp.setMargins(0, dm.widthPixels/6, 0, 0);
    }

    /**
     * Replaces the children of views with the given list, each wrap_content wide and match_parent
     * tall, in list order.
     */
    public void addViews(ArrayList<View> imageViews) {
        views.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < imageViews.size(); i++) {
            views.addView(imageViews.get(i), lp);
        }
    }

    /**
     * Looks up an R.drawable field by name through reflection. For example, "foo_icon" returns
     * that field's int id, or 0 when no such field exists or the lookup throws.
     */
    public static int getResourceId(String name) {
        int i = 0;
        try {
            Class res = R.drawable.class;
            Field field = res.getField(name);
            i = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * looper. Every case switches on arg1 and reads its payload from arg2.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
            case HANDLE_ACTION_TOKEN_REPLACE:
                // arg2 here is the status passed to onLoginResponse. Success starts generation, a
                // press is ignored silently, and an error shows the failure toast.
                if (msg.arg2 == LOGIN_ONSUCCESS) {
                    Toast.makeText(VideoPreviewActivity.this, R.string.login_success, Toast.LENGTH_SHORT)
                            .show();
                    videoGenerate();// 生成视频
                } else if (msg.arg2 == LOGIN_ONCANCEL) {
                    Toast.makeText(VideoPreviewActivity.this, R.string.login_cannel, Toast.LENGTH_SHORT)
                            .show();
                } else if (msg.arg2 != LOGIN_ONPRESS) {
                    Toast.makeText(VideoPreviewActivity.this, R.string.login_failed, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case HANDLE_ACTION_TOKEN_UPLOAD:
                Log.d(TAG, " HANDLE_ACTION_TOKEN_UPLOAD success:" + msg.arg2);
                // On success it shares to the platform saved in mSharePlatNum, then fills the ring
                // to 100 and closes it after a second.
                if (msg.arg2 == 1) {
                    thirdShare(mSharePlatNum);
                    stopRoundProgress(true);
                } else {
                    Toast.makeText(VideoPreviewActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
                    stopRoundProgress(false);
                }
                // Buttons come back on both success and failure, which also clears
                // isGenerateLoadingshow.
                showClick();// 上传结束后所有按钮可用
                break;
            case HANDLE_ACTION_PROGRESSBAR_UPDATE:
                setRoundProgressPercent(msg.arg2);
                break;
            case HANDLE_ACTION_PROGRESSBAR_CLOSE:
                closeRoundProgress();
                break;
            case HANDLE_ACTION_UPDATE_TIME_OUT:
                Toast.makeText(VideoPreviewActivity.this, R.string.preview_upload_video_slowly, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "upload timeout");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Called with the chosen platform, where 0 means none. Without a token it only sets
     * isNeedLogin. With a token, an unchanged and uploaded clip is shared at once, an unchanged
     * but not uploaded clip is uploaded again, and a changed clip is regenerated after its old
     * URLs are dropped.
     */
    private ShareDialogCallback shareCallback = new ShareDialogCallback() {
        @Override
        public void onShareDialogResponse(int plat) {
            isNeedLogin = false;
            mSharePlatNum = plat;
            if (plat != 0) {
                if (LoginLogic.getInstance().getYouyueToken() == null) {// 第三方平台认证
                    isNeedLogin = true;
                } else {
                    if (mHasVideoGenerated
                            && (mOldIsInverse == isInverse)
                            && mOldIsOriginalSoundOn == isOriginalSoundOn
                            && isSameMusic()) {
                        // 视频未改变，已上传时直接分享
                        if ((mShareVideoMp4Url != null)
                                && (mShareVideoPlayUrl != null)) {
                            thirdShare(plat);
                            isNeedLogin = false;
                        } else { // 已经生成过视频了，但是还没来得及传到服务器
                            uploadVideoFile();
                        }
                    } else {// 视频已改变，需要重新生成并上传以后才能分享
                        mHasVideoGenerated = false;
                        clearUploadInfo();
                        videoGenerate();// 生成视频
                    }
                }
            }
        }
    };
    /**
     * The platform chosen last. It is read when the upload result arrives, so a new choice made
     * during an upload would be the one used.
     */
    private int mSharePlatNum;

    @Override
    public void onLoginResponse(int status) {
        // The status is carried to the main thread in arg2, so this callback may be called from
        // any thread.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = HANDLE_ACTION_TOKEN_REPLACE;
        msg.arg2 = status;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "--onActivityResult--");
        // Any result, even a cancel, triggers a replay on the next onResume.
        needAutoplay = true;

        // A null intent, for example when backing out without a result, keeps the current music. A
        // result with an empty name clears the music.
        if (data != null) {
            String musicname = data.getStringExtra("musicname");
            if (!TextUtils.isEmpty(musicname)) {
                mMusicName = musicname;
                mMusicPath = "Music/" + musicname + ".mp3";
            } else {
                mMusicName = null;
                mMusicPath = null;
            }
        }
    }

    /**
     * 重新开始预览，有音乐时同时播放音乐
     */
    public void rePlayVideo() {
        Log.d(TAG, "----rePlayVideo----");
        if (!isGenerateLoadingshow) {
            if (FileUtil.getSDCardStatus() != FileUtil.SD_CARD_AVAILABLE) {
                Toast.makeText(getApplicationContext(),
                        R.string.sdcard_disabled,
                        2000).show();
            } else if (!TextUtils.isEmpty(videoPath)) {
                if (!TextUtils.isEmpty(mMusicPath)) {
                    mBgMusic.stopBackgroundMusic();
                }

                if (!TextUtils.isEmpty(mMusicPath)) {
                    videoMIXAUD(getSdcardMusicPath(), isOriginalSoundOn); // 重新开始
                    new Handler().postDelayed(new Runnable() {// 预览在消息中启动，所以延时
                        @Override
                        public void run() {
                            playMusic();// 从头播放音乐
                        }
                    }, 500);
                } else {
                    videoEditReplay(isOriginalSoundOn);// 重新开始,仅播放视频
                }
            }
        }
    }

    /**
     * 预览视频，没有选择音乐时取消混音
     */
    public void videoEditReplay(final boolean isOriginalSoundOn) {
        Log.d(TAG, "----videoEditReplay----");
        if (FileUtil.getSDCardStatus() != FileUtil.SD_CARD_AVAILABLE) {
            Toast.makeText(getApplicationContext(),
                    R.string.sdcard_disabled,
                    2000).show();
        } else if (!TextUtils.isEmpty(videoPath)) {
            new Handler().post(new Runnable() {
                public void run() {
                    mMediaEditReverse.videoAveEditClipEnd(pMarkName2Ends,
                            filterFlag2Ends, subType2Ends, nMarkWidth2Ends,
                            nMarkHeight2Ends, nStartPoints2Ends,
                            nStopPoints2Ends, filterNumber2Ends);
                    if (TextUtils.isEmpty(mMusicPath)) {
                        mMediaEditReverse.VideoMIXAUDCancel();
                    }
                    mMediaEditReverse.startVideoEditReplay(isOriginalSoundOn,
                            videoPath, mSurfaceview);
                }
            });
        }
    }

    /**
     * 预览视频，不配音乐
     */
    public void videoNONE(final boolean isOriginalSoundOn) {
        Log.d(TAG, "----videoNONE----");
        if (FileUtil.getSDCardStatus() != FileUtil.SD_CARD_AVAILABLE) {
            Toast.makeText(getApplicationContext(),
                    R.string.sdcard_disabled,
                    2000).show();
        } else if (!TextUtils.isEmpty(videoPath)) {
            new Handler().post(new Runnable() {
                public void run() {
                    mMediaEditReverse.videoAveEditClipEnd(pMarkName2Ends,
                            filterFlag2Ends, subType2Ends, nMarkWidth2Ends,
                            nMarkHeight2Ends, nStartPoints2Ends,
                            nStopPoints2Ends, filterNumber2Ends);
                    mMediaEditReverse.startVideoEditNONE(isOriginalSoundOn,
                            videoPath, mSurfaceview);
                }
            });
        }
    }

    /**
     * 预览逆转视频并混入音乐
     */
    public void videoInverse() {
        Log.d(TAG, "----videoInverse----");
        if (FileUtil.getSDCardStatus() != FileUtil.SD_CARD_AVAILABLE) {
            Toast.makeText(getApplicationContext(),
                    R.string.sdcard_disabled,
                    2000).show();
        } else if (!TextUtils.isEmpty(videoPath)) {
            new Handler().post(new Runnable() {
                public void run() {
                    mMediaEditReverse.videoAveEditClipEnd(pMarkName2Ends,
                            filterFlag2Ends, subType2Ends, nMarkWidth2Ends,
                            nMarkHeight2Ends, nStartPoints2Ends,
                            nStopPoints2Ends, filterNumber2Ends);
                    mMediaEditReverse.startVideoInverseAndMIXAUD(
                            getSdcardMusicPath(), videoPath, mSurfaceview);
                }
            });
        }
    }

    /**
     * 预览视频并混入配置的音乐
     */
    public void videoMIXAUD(final String musicFile, final boolean isOriginalSoundOn) {
        Log.d(TAG, "----videoMIXAUD----");
        if (FileUtil.getSDCardStatus() != FileUtil.SD_CARD_AVAILABLE) {
            Toast.makeText(getApplicationContext(),
                    R.string.sdcard_disabled,
                    2000).show();
        } else if (!TextUtils.isEmpty(videoPath)) {
            Log.d(TAG, "videoMIXAUD: " + musicFile);
            new Handler().post(new Runnable() {
                public void run() {
                    mMediaEditReverse.videoAveEditClipEnd(pMarkName2Ends,
                            filterFlag2Ends, subType2Ends, nMarkWidth2Ends,
                            nMarkHeight2Ends, nStartPoints2Ends,
                            nStopPoints2Ends, filterNumber2Ends);
                    mMediaEditReverse.startVideoMIXAUD(musicFile,
                            isOriginalSoundOn, videoPath, mSurfaceview);
                }
            });
        }
    }

    /**
     * 通过Handler停止预览
     */
    public void videoStopRenderPost() {
         new Handler().post(new Runnable() {
                 public void run() {
                     mMediaEditReverse.stopVideoPreview();
                 }
         });
    }

    /**
     * 获取本次选择的音乐在SD卡上的路径。 如果本次没有选择音乐，则返回原值。
     */
    public String getSdcardMusicPath() {
        String tempMusicPath = mMusicPath;
        if (!TextUtils.isEmpty(mMusicPath)) {
            tempMusicPath = CopyAssetUtils.DES_MUSIC_PATH
                    + mMusicPath.replace("Music/", "");
        }

        return tempMusicPath;
    }

    /**
     * 获取SD卡上用于存放合成后的视频的文件路径。
     */
    private String getGenerateVideoSdcardPath() {
        // Also stores the path in mGenerateVideoSdcardPath, which the upload reads. It returns
        // null when the SD card is unavailable, and videoGenerate then does nothing.
        if (FileUtil.getSDCardStatus() == FileUtil.SD_CARD_AVAILABLE) {
            String s = GenerateVideoFileUtil.getCacheFilePath();
            // The file name combines the cache directory from GenerateVideoFileUtil, the
            // "magicshow_" prefix and the current time from TimeHelperUtil.
            mGenerateVideoSdcardPath = s + "magicshow_"
                    + TimeHelperUtil.getCurrentTime(System.currentTimeMillis()) + ".mp4";
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.sdcard_disabled,
                    2000).show();
            return null;
        }
        return mGenerateVideoSdcardPath;
    }

    /**
     * Restores the ring's generation look: cyan ring, progress 0, max 100 and the synthesis text.
     * closeRoundProgress calls this so the next generation starts from a clean ring.
     */
    private void setGenerateProState() {
        mRoundProgressBar.setBackground(R.drawable.round_loading);
        mRoundProgressBar.setRoundColor(Color.rgb(0, 228, 255));
        mRoundProgressBar.setTextColor(Color.rgb(0, 202, 190));
        mRoundProgressBar.setProgress(0);
        mRoundProgressBar.setMax(100);
        mUploadTip.setText(R.string.preview_synthetic_video);
        Log.d(TAG, "---setGenerateProState---");
    }

    private boolean isOriginalSoundCanClick = true;

    /**
     * 生成视频编码启动
     */
    public void videoGenerate() {
        mRoundProgressBar.setMax(250);
        Log.d(TAG, "---videoGenerate---");
        final String path = getGenerateVideoSdcardPath();
        if (!TextUtils.isEmpty(path)) {
            videoStopRenderPost();
            new Handler().post(new Runnable() {
                public void run() {
                    mMediaEditReverse.startVideoGenerate(path);
                }
            });
            hideClick();// 生成视频时所有按钮不可用
        }
    }

    /* 视频生成时，设置进度 */
    private void setRoundProgressPercent(int percent) {
        if (mCoverLayout.getVisibility() != View.VISIBLE) {
            mCoverLayout.setVisibility(View.VISIBLE);
        }
        mRoundProgressBar.setProgress(percent);
    }

    /* 视频生成时，设置隐藏圆环中的进度条 */
    private void stopRoundProgress(boolean isSuccess) {
        if (mRoundProgressBar != null) {
            if (isSuccess) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = HANDLE_ACTION_PROGRESSBAR_UPDATE;
                msg.arg2 = 100;
                mHandler.sendMessage(msg);
                Message msgSuccess = mHandler.obtainMessage();
                msgSuccess.arg1 = HANDLE_ACTION_PROGRESSBAR_CLOSE;
                mHandler.sendMessageDelayed(msgSuccess, 1000);
            } else {
                Message msgSuccess = mHandler.obtainMessage();
                msgSuccess.arg1 = HANDLE_ACTION_PROGRESSBAR_CLOSE;
                mHandler.sendMessageDelayed(msgSuccess, 1000);
            }
        }
    }

    /**
     * Hides the cover and resets the ring so the next generation starts at 0 with the generation
     * look.
     */
    private void closeRoundProgress() {
        if (mCoverLayout != null) {
            mCoverLayout.setVisibility(View.INVISIBLE);
            setGenerateProState();
        }
    }

    /**
     * 逆转已使用时提示
     */
    private void setInverseHasUsed() {
        if (mAddMagicTip.getVisibility() != View.VISIBLE) {
            mAddMagicTip.setVisibility(View.VISIBLE);
            mAddMagicTip.setText(R.string.preview_reverse_used);
            mAddMagicTip.startAnimation(CommonUtils.getTipAnimation());
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAddMagicTip.clearAnimation();
                    mAddMagicTip.setVisibility(View.INVISIBLE);
                }
            }, 3000);
        }
    }

    /**
     * 引导用户点击魔术棒
     */
    private void addMagicTip() {
        mAddMagicTip.setVisibility(View.VISIBLE);
        mAddMagicTip.setText(R.string.preview_add_magic);
        mAddMagicTip.startAnimation(CommonUtils.getTipAnimation());
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mAddMagicTip.clearAnimation();
                mAddMagicTip.setVisibility(View.INVISIBLE);

                addMusicTip();
            }
        }, 3000);
    }

    /**
     * 引导用户点击音符
     */
    private void addMusicTip() {
        mAddMusicTip.setVisibility(View.VISIBLE);
        mAddMusicTip.startAnimation(CommonUtils.getTipAnimation());
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mAddMusicTip.clearAnimation();
                mAddMusicTip.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "-onStop--");
        mBgMusic.stopBackgroundMusic();
        mMediaEditReverse.stopVideoPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "-onPause--");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "-onDestroy--");
        super.onDestroy();
        mMediaEditReverse.stopVideoGenerate();
        if (autoThread != null) {
            autoThread.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void clickLeftTitle() {
        showQuitDialog();
    }
    /**
     * 弹出退出对话框是否退出
     */
    private void showQuitDialog() {
        final SelectDialog dialog = new SelectDialog(this);
        dialog.build(getResources().getString(R.string.dialog_preview_back),
                new OnDialogClick() {
                    @Override
                    public void OnOkClicked() {
                        dialog.dismiss();
                        // This uses the same lock as the upload timer and handler-thread code.
                        // Setting mIsDestroyed afterwards makes pending generation and upload
                        // callbacks return early.
                        synchronized (VideoPreviewActivity.this) {
                            if (mHandlerThread != null) {
                                mHandlerThread.quit();
                                mHandlerThread = null;
                                mUploadHandler = null;
                            }
                        }

                        mBgMusic.stopBackgroundMusic();
                        mMediaEditReverse.stopVideoPreview();
                        synchronized (mObject) {
                            mIsDestroyed = true;
                        }
                        finish();
                        WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE",
                                "P0011", "E0028", "", "", "", true);
                    }

                    @Override
                    public void OnCancelClicked() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 播放背景音乐，并在视频结束前逐渐降低音量。
     */
    private void playMusic() {
        if (!TextUtils.isEmpty(mMusicPath)) {
            mBgMusic.playBackgroundMusic(mMusicPath, false);
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            int position = mBgMusic
                                    .getCurrentPosition();
                            Log.i("SetVolume", "position =" + position);
                            float volume = mBgMusic
                                    .getBackgroundVolume();
                            if (position >= (videoTime - 1000) ) {
                                volume = (float) (volume - 0.005);// 逐渐变小
                                if (volume < 0) {
                                    volume = 0;
                                }
                                mBgMusic
                                .setBackgroundVolume(volume);
                                Log.i("SetVolume", "volume - 0.01 =" + volume);
                            }
                            if (!(mBgMusic
                                    .isBackgroundMusicPlaying())
                                    || position >= videoTime) {
                                mBgMusic
                                        .stopBackgroundMusic();
                                Log.i("SetVolume", "stop music1" + position);
                                break;
                            }
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }).start();
        }

    }

    /**
     * 主动操作按钮禁止操作
     */
    private void hideClick() {
        titleRight.setEnabled(false);
        magicHandle.setEnabled(false);
        isOriginalSoundOnView.setEnabled(false);
        videoMusic.setEnabled(false);
        playBtn.setEnabled(false);
        mSoundToastBtn.setEnabled(false);
        isGenerateLoadingshow = true;
    }

    /**
     * 主动操作按钮可以操作
     */
    private void showClick() {
        titleRight.setEnabled(true);
        magicHandle.setEnabled(true);
        isOriginalSoundOnView.setEnabled(true);
        videoMusic.setEnabled(true);
        playBtn.setEnabled(true);
        isGenerateLoadingshow = false;
        mSoundToastBtn.setEnabled(true);
    }

    @Override
    public void onLoginClicked(int plat) {

    }
    /**
     * The delay in ms between simulated upload ticks. It starts at 200 and keeps its last value
     * from one upload to the next within this activity.
     */
    private long mUpdateDelay = 200;

    /**
     * Asks the media scanner to index one file. It does nothing for an empty path or a null
     * context, and it logs any exception instead of throwing.
     */
    public void scanFileAsync(Context ctx, String filePath) {
        Log.d(TAG, "--scanFileAsync--filePath: " + filePath);
        if (!TextUtils.isEmpty(filePath) && ctx != null) {
            try {
                Intent scanIntent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(filePath)));
                ctx.sendBroadcast(scanIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
    }



    /**
     * The share SDK may call these methods off the main thread, so each one posts to the UI
     * thread. Every outcome dismisses the loading dialog and shows one toast.
     */
    private PlatformActionListener mPlatListener = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, final Throwable arg2) {
            Log.v(TAG, "Share Error:" + arg2.getMessage());
            // The checks run in order: a missing WeChat client first, then the helper's
            // unsupported-file code, then a generic error.
            if (arg2 instanceof WechatClientNotExistException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDlgDestroy();
                        Toast.makeText(VideoPreviewActivity.this,
                                R.string.app_notinstall, Toast.LENGTH_LONG).show();
                    }
                });
            } else if (arg1 == ThirdShareSDKHelper.ERRNO_FILE_NOT_SUPPORT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDlgDestroy();
                        Toast.makeText(VideoPreviewActivity.this, R.string.notsupport_yet,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDlgDestroy();
                        Toast.makeText(VideoPreviewActivity.this, R.string.common_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDlgDestroy();
                    Toast.makeText(VideoPreviewActivity.this, R.string.share_success,
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            runOnUiThread(new Runnable() {
                @Override
                    public void run() {
                        loadingDlgDestroy();
                        Toast.makeText(VideoPreviewActivity.this, R.string.share_cannel,
                                Toast.LENGTH_LONG).show();
                }
            });
        }

    };

    /**
     * Skips dismissing while the activity is finishing. Any exception is logged and swallowed.
     */
    private void loadingDlgDestroy() {
        try {
            if ((mLoadingDialog != null) && !isFinishing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }

        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
    }

    /**
     * Every 200 ms it sends mHandler an update with the percent cut to an int. In phase one, each
     * tick adds autoAdd with probability about one half. For example, with end90Second 12, autoAdd
     * = 90/60 = 1.5, so about 120 ticks (24 s) reach 90. After that each tick adds 0 to 0.1,
     * taking about 36 s more to reach 99, where the value stays.
     */
    class AutoProgressBarUpdate extends Thread {
        @Override
        public void run() {
            super.run();
            int end90Second = AUTO_SECONDS_ONE_START;
            boolean isInterrupt = false;
            Random ran = new Random(System.currentTimeMillis());
            end90Second += ran.nextInt(5);
            float autoAdd = (AUTO_PHASE_ONE_FINISH - AUTO_PHASE_ONE_START)
                    / (end90Second * 5.0f);
            float percent = AUTO_PHASE_ONE_START;
            Log.d("AutoProgressBarUpdate", " end90Second:" + end90Second + " autoAdd:"
                    + autoAdd);
            while (!isInterrupted() && !isInterrupt) {
                if ((percent < AUTO_PHASE_ONE_FINISH)
                        && (percent >= AUTO_PHASE_ONE_START)) {
                    percent += (ran.nextFloat() > 0.5f ? 1 : 0) * autoAdd;
                    Log.d("AutoProgressBarUpdate", " <90 percent:" + percent);
                } else if ((percent >= AUTO_PHASE_ONE_FINISH)
                        && (percent < AUTO_SECONDS_100_FINISH)) {
                    percent += AUTO_SECONDS_100_ADD * ran.nextFloat();
                    Log.d("AutoProgressBarUpdate", " <100 percent:" + percent);
                } else {
                    percent = AUTO_SECONDS_100_FINISH;
                    Log.d("AutoProgressBarUpdate", " 100percent:" + percent);
                }
                try {
                    sleep(AUTO_SECONDS_PER_REFRESH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt ends the loop, but one last update is still sent below.
                    isInterrupt = true;
                    Log.d(TAG, " InterruptedException");
                }
                Message msg = new Message();
                msg.arg1 = HANDLE_ACTION_PROGRESSBAR_UPDATE;
                msg.arg2 = (int) percent;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Same as AutoProgressBarUpdate, except that phase one adds a random fraction of autoAdd on
     * every tick instead of all or nothing. The average step is the same, but the climb is
     * smoother.
     */
    class AutoProgressBarUpdate2 extends Thread {
        @Override
        public void run(){
            super.run();
            int end90Second = AUTO_SECONDS_ONE_START;
            boolean isInterrupt = false;
            Random ran = new Random(System.currentTimeMillis());
            end90Second += ran.nextInt(5);
            float autoAdd = (AUTO_PHASE_ONE_FINISH - AUTO_PHASE_ONE_START)
                    / (end90Second * 5.0f);
            float percent = AUTO_PHASE_ONE_START;
            Log.d("AutoProgressBarUpdate", " end90Second:" + end90Second + " autoAdd:" + autoAdd);
            while (!isInterrupted() && !isInterrupt) {
                if ((percent < AUTO_PHASE_ONE_FINISH) && (percent >= AUTO_PHASE_ONE_START)) {
                    percent += ran.nextFloat() * autoAdd;
                    Log.d("AutoProgressBarUpdate", " <90 percent:" + percent);
                } else if ((percent >= AUTO_PHASE_ONE_FINISH) && (percent < AUTO_SECONDS_100_FINISH)) {
                    percent += AUTO_SECONDS_100_ADD * ran.nextFloat();
                    Log.d("AutoProgressBarUpdate", " <100 percent:" + percent);
                } else {
                    percent = AUTO_SECONDS_100_FINISH;
                    Log.d("AutoProgressBarUpdate", " 100percent:" + percent);
                }
                try {
                    sleep(AUTO_SECONDS_PER_REFRESH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isInterrupt = true;
                    Log.d(TAG, " InterruptedException");
                }
                Message msg = new Message();
                msg.arg1 = HANDLE_ACTION_PROGRESSBAR_UPDATE;
                msg.arg2 = (int) percent;
                mHandler.sendMessage(msg);
            }
        }
    }

}
