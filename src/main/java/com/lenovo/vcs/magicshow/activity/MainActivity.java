/*
 * Runs the app's home screen: it sets up the local-video, record and more buttons, then starts a
 * timed intro sequence that ends in an image carousel. Picked gallery videos come back through
 * onActivityResult. Each video is resolved to a file path, its type and duration are checked, and
 * checkTimeAvailable forwards accepted ones to VideoCutActivity. The intro order matters. The
 * bottom bar slides in, then InitViewPager assigns myPager and ovalLayout and starts RotatePlay.
 * RotatePlay's load callback then messages mUpdateRotate, which fills the carousel. A static flag
 * shared with a Timer thread implements press-back-twice-to-exit.
 */
package com.lenovo.vcs.magicshow.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.FileLoadCallback;
import com.lenovo.vcs.magicshow.activity.helper.rotate.DBOperator;
import com.lenovo.vcs.magicshow.activity.helper.rotate.RotatePlay;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.CopyAssetUtils;
import com.lenovo.vcs.magicshow.common.utils.FileUtil;
import com.lenovo.vcs.magicshow.common.utils.GenerateVideoFileUtil;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.common.utils.MsCompatibility;
import com.lenovo.vcs.magicshow.logic.promotionmsg.PromotionMsgManager;
import com.lenovo.vcs.magicshow.view.BlindView;
import com.lenovo.vcs.magicshow.view.MyImgScroll;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Static, so the pending-exit state is shared across instances; it is cleared by a Timer
	 * thread 2000 ms after the first back press.
	 */
	private static Boolean isToExit = false;
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;
	private LinearLayout bottomBar;
	private BlindView blind_main;
	
	/**
	 * Accepted picked-video length in milliseconds: 3 s to 10 min inclusive.
	 */
	private static final long MIN_VIDEO_DURATION = 3 * 1000;
	private static final long MAX_VIDEO_DURATION = 10 * 60 * 1000;

	private static final long RECORD_DELTA_TIME = 1500; // 防连续点击 1.5s
	/**
	 * Time of the last accepted record tap; onResume resets it to 0 so the first tap after
	 * returning is never blocked.
	 */
	private long mLastTime;
	
	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_main);
		
		// A "showlogo" extra of true swaps in the branded background; a missing extra defaults to
		// false.
		if(getIntent()!= null) {
			boolean showlogo = getIntent().getBooleanExtra("showlogo", false);
			if(showlogo == true) {
				findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.main_background);
			}
		}
	
		startCopyAssets();
		//清理上次遗留下来的视频
		GenerateVideoFileUtil.deleteFilesByDirectory(new File(GenerateVideoFileUtil.SD_CARD + "/magicshow/videos"));
		
		// The update check runs on every launch; its result is passed to doUpdate with false,
		// unlike the about screen, which passes true.
		CommonUtils.checkUpdate(new WeaverRequestListener() {
			@Override
			public void onRequestFinished(WeaverRequest req) {
				CommonUtils.doUpdate(MainActivity.this, req, false);
			}
		});
		bottomBar = (LinearLayout)findViewById(R.id.rl_bottombar);
	
		findViewById(R.id.local_video)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isSDCardAvailable())
						{
							// Request code 1 is not checked in onActivityResult, which handles any
							// returned result the same way.
							startActivityForResult(getGalleryIntent(), 1);
							WeaverRecorder.getInstance(MainActivity.this).recordAct("", "PHONE",
										"P0001", "E0005", "P0005", "", "", true);
						}
					}
				});

		findViewById(R.id.local_video).bringToFront();

		findViewById(R.id.recod_video)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						long mCurrTime = System.currentTimeMillis();
						// Taps within 1500 ms of the last accepted one are ignored: with the last
						// tap at 10000 ms, a tap at 11000 is dropped and one at 11500 opens the
						// recorder.
						if ((mCurrTime - mLastTime) >= RECORD_DELTA_TIME) {
							mLastTime = mCurrTime;

							if(isSDCardAvailable())
							{
								Intent mRecordIntent = new Intent(
										MainActivity.this,
										VideoRecodActivity.class);
								startActivity(mRecordIntent);
								
								WeaverRecorder.getInstance(MainActivity.this).recordAct("", "PHONE",
										"P0001", "E0007", "P0010", "", "", true);
							}
						}
					}
				});

		findViewById(R.id.recod_video).bringToFront();

		findViewById(R.id.more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MoreActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.more).bringToFront();
		
		//启动定时器
		initPromotionMsgAlarm(this);
		
		blind_main = (BlindView) findViewById(R.id.blind_main);
		// Starts the intro chain on mUpdateRotate: after 3 s the bottom bar animates in, then the
		// carousel is set up.
		mUpdateRotate.postDelayed(new Runnable() {

			@Override
			public void run() {
				InitShowAnimator();
			}
		}, 3000);

		final Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 5 s after startup on the main looper and uses the application context
				// rather than this activity.
				PromotionMsgManager.checkPromotionMsg(MagicShowApplication.getAppContext(), 1, 60 * 1000);
				PromotionMsgManager.getActiveTimeFromServer(MagicShowApplication.getAppContext());
			}
		}, 5 * 1000);
	}

	@Override
	protected void onResume() {
		mLastTime = 0;
		super.onResume();
	}
	
	/**
	 * Returns false and shows a toast when the SD card is not available or short of space. Every
	 * other status counts as available.
	 */
	public boolean isSDCardAvailable()
	{
		// Only the two listed statuses block; any other status returned by getSDCardStatus is
		// treated as usable.
		byte sdstatus = FileUtil.getSDCardStatus();
		if((sdstatus == FileUtil.SD_CARD_SPACE_NOT_ENOUGH)||(sdstatus == FileUtil.SD_CARD_NOT_AVAILABLE))
		{
			Toast.makeText(this,
					getResources().getString(R.string.sdcard_unavailable),
					Toast.LENGTH_SHORT).show();
		
			return false;
		}
		
		return true;
	}

	private void startCopyAssets() {
		CopyAssetUtils.startCopy(this.getApplicationContext());
	}
	
	/**
	 * 这里仅做推广消息定时器的设置
	 */
	private void initPromotionMsgAlarm(Context ctx) {
		PromotionMsgManager.getInstance(ctx).triggerAlarm(ctx.getApplicationContext());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick returns here before resultCode is examined.
		if(data == null || data.getData() == null)
		{
			return;
		}

		if(resultCode == RESULT_OK)
		{
	
			Uri uri = data.getData();
			//uri有多种格式，例如：“content://media/external/images/media/3918”,
			//"content://com.android.providers.downloads.documents/office/document/789",
			//"file:///storage/sdcard0/videos/movie.mp4"等
			
			String scheme = uri.getScheme();
			// "file" URIs are read directly by path; "content" URIs go through getMediaInfo; any
			// other scheme is silently ignored.
			if("file".equals(scheme)){
				//直接获取"file:///storage/sdcard0/videos/movie.mp4"格式的的绝对地址	
				String filePath = uri.getPath();
				if(isSupported(filePath)) {
					MediaMetadataRetriever retr = new MediaMetadataRetriever();
					try {
						// setDataSource throws IllegalArgumentException for a path it cannot open,
						// which is reported as an unsupported file.
						retr.setDataSource(filePath);
					} catch (IllegalArgumentException e) {
						Log.w(TAG, "", e);
						Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
						return;
					}
	
					String strTime = retr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (strTime == null) {
						Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
						return;
					}
					// Duration metadata is a millisecond count as a string; the parsed value then
					// goes through the range check.
					long time = Long.valueOf(strTime);
					checkTimeAvailable(time, filePath);
				} else {
					Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
				}
				
			} else if("content".equals(scheme)) {
	
				MediaInfo info = getMediaInfo(data.getData());
				if(info == null) {
					Log.w(TAG, "media info null");
					Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
				} else {
					if(!isSupported(info.getPath())) {
						Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
					} else {
						checkTimeAvailable(info.getDuration(), info.getPath());
					}
				}
	
			}
		}
	}
	
	private void checkTimeAvailable(long time, String path) {
		// A negative time skips the range check and is forwarded unchanged, so a duration of -1
		// from MediaInfo still opens the cutter. Otherwise 2999 ms and 600001 ms are rejected,
		// while 3000 and 600000 pass.
		if (time >= 0 && (time < MIN_VIDEO_DURATION || time > MAX_VIDEO_DURATION)) {
			Toast.makeText(this, getResources().getString(R.string.video_duration_illegal),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MainActivity.this, VideoCutActivity.class);
			intent.putExtra(VideoCutActivity.EXTRA_VIDEO_PATH, path);
			intent.putExtra(VideoCutActivity.EXTRA_VIDEO_TIME, time);
			startActivity(intent);
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean isSupported(String path) {
		// Case-insensitive suffix test: "/v/Clip.MP4" lowercases to "/v/clip.mp4" and passes,
		// while ".avi" fails. A null path returns false.
		if(path != null) {
			path = path.toLowerCase();
			if(path.endsWith(".3gp") || path.endsWith("mp4")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * duration stays -1 unless a duration was read.
	 */
	public class MediaInfo {
		private String path;
		private long duration = -1;
		
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public long getDuration() {
			return duration;
		}
		public void setDuration(long duration) {
			this.duration = duration;
		}
		
	}

	/**
	 * Always returns a MediaInfo, never null. If the query gives no cursor, path stays null and
	 * duration stays -1. If a later step throws, whatever was set before the exception is kept, so
	 * path may be filled while duration is still -1.
	 */
	private MediaInfo getMediaInfo(Uri uri) {
		MediaInfo ret = new MediaInfo();
		
		Cursor cursor = getContentResolver().query(uri, null,null, null, null);
		if(cursor != null){
			try {
	 
				int absolutePathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				
				@SuppressWarnings("unused")
				int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				 
				// Only the first row is read; the URI is expected to name a single item.
				cursor.moveToFirst();
				 
				String assetPath;
				assetPath = cursor.getString(absolutePathIndex);
				
				ret.setPath(cursor.getString(absolutePathIndex));
 
				MediaMetadataRetriever retr = new MediaMetadataRetriever();
				// The duration is taken from the file through MediaMetadataRetriever; the DURATION
				// column index above is never used.
				retr.setDataSource(assetPath);
	
				String strTime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				retr.release();
				//时长，单位ms
				long duration =  Long.valueOf(strTime);
				ret.setDuration(duration);
				
				Log.i(TAG, "absolute path:" + ret.getPath() + ", duration:" + ret.getDuration());
	 
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}finally{
				// The cursor is closed on both the success path and the exception path.
				cursor.close();
			}
		}
		
		return ret;
	}
	
	private Intent getGalleryIntent() {
		
		Intent ret = new Intent();
        if (MsCompatibility.isHuaweiP7() || MsCompatibility.isM3()) {
            ret.setAction(Intent.ACTION_PICK);
        } else {
            ret.setAction(Intent.ACTION_GET_CONTENT);
        }
        if (MsCompatibility.isMX3()) {
            ret.setType("video/all");
        } else {
            ret.setType("video/*");
        }
        
        return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "-------onKeyDown--------");
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// On the first back press, this returns without calling super and arms the 2 s window.
			// A second press inside that window pops all activities but one and kills the process.
			if (!isToExit) {
				isToExit = true;
				Toast.makeText(this,
						getResources().getString(R.string.press_again_to_exit),
						Toast.LENGTH_SHORT).show();
				Timer resumeTimer = new Timer();
				TimerTask resumeTask = new TimerTask() {
					@Override
					public void run() {
						isToExit = false;
					}
				};
				resumeTimer.schedule(resumeTask, 2000);
				return false;
			} else {
				MagicShowApplication app = ((MagicShowApplication) getApplication());
				app.getActivityManager().popAllActivityExceptOne();
				Process.killProcess(Process.myPid());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onRestart() {

		// The carousel timer runs only while the activity is visible; myPager stays null until the
		// intro sequence has reached InitViewPager.
		if (myPager != null) {
			myPager.startTimer();
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {

		if (myPager != null) {
			myPager.stopTimer();
		}
		super.onStop();
	}

	public void stop(View v) {
		myPager.stopTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		WeaverRecorder.getInstance(MainActivity.this).recordAct("", "PHONE",
								"P0001", "E0042", "", String.valueOf(System.currentTimeMillis() - MagicShowApplication.APP_START_TIME), "", true);
		
		// Clears RotatePlay's singleton data when the activity is destroyed; the preceding event
		// records the milliseconds since APP_START_TIME.
		RotatePlay.getInstance(this).cleanData();
	}

	/**
	 * Called by RotatePlay when its files are loaded; it only signals mUpdateRotate, which does
	 * the view work on the handler's thread.
	 */
	private FileLoadCallback mFileloaded = new FileLoadCallback() {
		@Override
		public void onFileLoaded(ArrayList<String> Url) {
			mUpdateRotate.sendEmptyMessage(0);
		}
	};

	/**
	 * Created with no looper argument, so it binds to the thread that constructs the activity. It
	 * depends on InitViewPager having assigned myPager and ovalLayout first.
	 */
	private Handler mUpdateRotate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RotatePlay mRotatePlay = RotatePlay.getInstance(MainActivity.this);
			mRotatePlay.instanceLock();
			// The RotatePlay lock is held while the URL list is read and handed to the pager;
			// finally releases it on the empty-list return as well.
			try {
				ArrayList<String> UrlList = mRotatePlay.getUrlList();
				if (UrlList.isEmpty()) {
					return;
				}

				ovalLayout.removeAllViews();
				// Rebuilds the dot indicators from scratch and starts scrolling with a 4000 ms
				// interval between images.
				myPager.start(MainActivity.this, UrlList, mClickListener, 4000,
						ovalLayout, R.layout.ad_bottom_item,
						R.id.ad_item_v, R.drawable.dot_img_focused,
						R.drawable.dot_img_normal);

			} finally {
				RotatePlay.getInstance(MainActivity.this).instanceUnlock();
			}
		};
	};


	
	private void InitViewPager() {

		myPager = (MyImgScroll) findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) findViewById(R.id.vb);
		RotatePlay mRotatePlay = RotatePlay.getInstance(this);
		// The callback is registered before RotateInitialize, so a load finishing during
		// initialization still reaches mUpdateRotate.
		mRotatePlay.setFileLoadCallback(mFileloaded);
		mRotatePlay.RotateInitialize();
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The redirect URL is looked up by the carousel's current index. A URL with no "?"
			// gets "?v=", and the device id then always follows with "&". For example "a/b"
			// becomes "a/b?v=V&deviceid=D".
			String URL = DBOperator.getInstance(MainActivity.this).getRedirectUrl(
					myPager.getCurIndex());
			if (!URL.isEmpty()) {
				if (URL.contains("?")) {
					URL += "&v=" + SplashActivity.getVersion();
				} else {
					URL += "?v=" + SplashActivity.getVersion();
				}

				String deviceid = ((TelephonyManager) MainActivity.this
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (!TextUtils.isEmpty(deviceid)) {
					URL += "&deviceid=" + deviceid;
				}
				GotoWebViewActivity(URL, myPager.getCurIndex());
				WeaverRecorder.getInstance(MainActivity.this).recordAct("", "PHONE",
								"P0001", "E0001", "P0002", URL, "", true);
			}
		}
	};

	private void GotoWebViewActivity(String URL, int index) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("Url", URL);
		intent.putExtra("RotateIndex", index);
		startActivity(intent);
	}

	private void InitShowAnimator() {
		
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				bottomBar.getHeight(), 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("zc", "InitShowAnimator start");
				bottomBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("zc", "InitShowAnimator end");
				blind_main.startBlink();
				// The carousel is set up 500 ms after the bar finishes sliding in, which makes it
				// the last step of the intro.
				mUpdateRotate.postDelayed(new Runnable() {

					@Override
					public void run() {
						InitViewPager();
					}
				}, 500);
			}
		});
		bottomBar.startAnimation(ta);
	}

}
