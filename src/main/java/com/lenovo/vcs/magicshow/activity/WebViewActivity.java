/*
 * Hosts a web page in an embedded WebView and lets the page and the app drive sharing to
 * third-party platforms. The page calls the "JSAPI" bridge to report its title, open video
 * capture, or hand over picture and video URLs, which opens a share dialog whose choice goes to
 * shareCallback. A chosen platform runs through login if needed, then changeUrl uploads the URLs,
 * and mHandler receives the result on the main thread and calls thirdShare. When launched with a
 * rotate index whose preset has type 2, a title-bar button opens a share menu that shares the page
 * URL itself. The chrome client swaps the WebView for a fullscreen video view, and the back key,
 * the title-bar back button and a screen-off receiver all undo that swap first.
 */
package com.lenovo.vcs.magicshow.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ShareDialogCallback;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.activity.helper.rotate.DBOperator;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.ImageLoadManager;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.logic.uploadfile.ITaskListener;
import com.lenovo.vcs.magicshow.logic.uploadfile.UploadTaskManager;
import com.lenovo.vcs.magicshow.model.RotateFiles;
import com.lenovo.vcs.magicshow.model.ShareItem;
import com.lenovo.vcs.magicshow.thirdLib.ThirdShareSDKHelper;
import com.lenovo.vcs.magicshow.view.CampaignShareMenuView;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;

import java.util.HashMap;

public class WebViewActivity extends MoreBaseActivity implements
		ThirdLoginCallback {

	public static final String TAG = "WebViewActivity";

	private WebView webview;
	private String mUrl;
	private WebChromeClient mChromeClient = null;
	private FrameLayout mFrameLayout;
	private View mPlayerView;
	private WebChromeClient.CustomViewCallback mCustomCallBack = null;
	private LoadingRotateDialog mURLLoadingDialog;
	private ImageView mImgView;

	/**
	 * Rotate preset index read from the launching Intent; -1 when the extra is absent, which skips
	 * the preset setup.
	 */
	private int index;
	private RotateFiles mRotateFiles;
	private String mShareHint;
	/**
	 * mImgPath is a local file path for the share picture, while mPicUrl and mVideoUrl come from
	 * the page through JSShareUrl and are later replaced by the upload result.
	 */
	private String mImgPath, mPicUrl, mTitle, mVideoUrl;
	private String mVideoPlayUrl;

	private LoadingRotateDialog mLoadingDialog;
	private CampaignShareMenuView menu;
	public static final int HANDLE_ACTION_TOKEN_REPLACE = 1;
	public static final int HANDLE_ACTION_TOKEN_UPLOAD = 2;
	/**
	 * Platform picked in the share dialog (1, 2 or 3 in thirdShare); 0 means nothing was picked,
	 * so no upload starts.
	 */
	private int mSharePlatNum;
	/**
	 * Set true only when a platform was picked but no token was available; the share then waits
	 * for a successful login reported through onLoginResponse.
	 */
	public boolean isNeedLogin = false;

	private ShareDialogCallback shareCallback = new ShareDialogCallback() {

		@Override
		public void onShareDialogResponse(int plat) {
			isNeedLogin = false;
			// The pick is stored first so the later upload result can still find the platform
			// after the asynchronous login and upload steps.
			mSharePlatNum = plat;
			if (plat != 0) {
				if (LoginLogic.getInstance().getYouyueToken() == null) {
					isNeedLogin = true;
				} else {
					changeUrl();
				}
			}
		}
	};

	private PlatformActionListener mPlatListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int code, Throwable throwable) {
			// All three outcomes dismiss the progress dialog opened by thirdShare; runOnUiThread
			// is used because these callbacks are not assumed to arrive on the main thread.
			Log.v(TAG, "Share Error:" + throwable.getMessage());

			if (throwable instanceof WechatClientNotExistException) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingDlgDestroy();
						Toast.makeText(WebViewActivity.this,
								R.string.app_notinstall, Toast.LENGTH_SHORT)
								.show();
					}
				});
			} else if (code == ThirdShareSDKHelper.ERRNO_FILE_NOT_SUPPORT) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingDlgDestroy();
						Toast.makeText(WebViewActivity.this,
								R.string.notsupport_yet, Toast.LENGTH_SHORT)
								.show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingDlgDestroy();
						Toast.makeText(WebViewActivity.this,
								R.string.common_error, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {

			String token = plat.getDb().getToken();
			String userName = plat.getDb().getUserId();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					loadingDlgDestroy();
					Toast.makeText(WebViewActivity.this, R.string.share_success,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int code) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingDlgDestroy();
					Toast.makeText(WebViewActivity.this, R.string.share_cannel,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * Messages carry the action in arg1 (token replace after login, or upload result) and a state
	 * or success flag in arg2; the Handler is created with the activity, so handleMessage runs on
	 * the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case HANDLE_ACTION_TOKEN_REPLACE:
				if (msg.arg2 == LOGIN_ONSUCCESS) {
					Toast.makeText(WebViewActivity.this, R.string.login_success,
							Toast.LENGTH_SHORT).show();
					// A successful login resumes the pending share by starting the upload; the
					// other login states only show a message and drop the share.
					changeUrl();
				} else if (msg.arg2 == LOGIN_ONPRESS) {
					// login still in progress: no message shown
				} else if (msg.arg2 == LOGIN_ONCANCEL) {
					Toast.makeText(WebViewActivity.this, R.string.login_cannel,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WebViewActivity.this, R.string.login_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDLE_ACTION_TOKEN_UPLOAD:

				Log.d(TAG, " HANDLE_ACTION_TOKEN_UPLOAD success:" + msg.arg2);
				// arg2 is 1 only when changeUrl got HTTP 200 with error_code "0", so mVideoPlayUrl
				// and mPicUrl are already set for thirdShare.
				if (msg.arg2 == 1) {
					thirdShare(mSharePlatNum);
				} else {
					Toast.makeText(WebViewActivity.this,
							R.string.directshare_failed, Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * The upload endpoint is built once at class load, with WeaverBaseAPI.getEnv() inserted into
	 * the host name.
	 */
	public static final String CHANGEURL_INTERFACE = "http://api"
			+ WeaverBaseAPI.getEnv() + ".ifaceshow.com/1.0/file/uploadMeiPai";

	@Override
	protected void initView() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("Url");
		index = intent.getIntExtra("RotateIndex", -1);
		// The layout must be set before any findViewById below, and the rotate preset runs before
		// initWebView so the share button is wired when the page starts loading.
		setContentView(R.layout.activity_webview);
		mURLLoadingDialog = new LoadingRotateDialog(this);
		mURLLoadingDialog.build(getResources().getString(
				R.string.webview_loading));
		// This dialog stays up until onPageFinished dismisses it.
		mURLLoadingDialog.show();
		mShareHint = getResources().getString(R.string.share_hint_common);
		mFrameLayout = (FrameLayout) findViewById(R.id.webview_framelayout);
		webview = (WebView) findViewById(R.id.campaign_web_view);
		mImgView = (ImageView) findViewById(R.id.image_network_unavaiable);
		
		if (index > -1) {
			initRotatePreset();
		}
		
		initWebView();
		registerScreenReceiver();
	}

	@Override
	protected void initTitleBar() {
		super.setUpTitleBar(R.string.more_titlebar_left_default, 0, 0);
	}

	private void initRotatePreset() {
		mRotateFiles = DBOperator.getInstance(this).getRotateFilesByIndex(
				index);
		if (mRotateFiles != null) {
			// Type 1 only logs; type 2 turns the title-bar right button into the share-menu
			// button; other types are logged and ignored.
			switch (mRotateFiles.getType()) 
			{
			case 1:
				Log.v(TAG, "Rotate default action:1");
				break;
			case 2:
				Log.v(TAG, "Rotate ThirdShare action:2");
				thirdShareAction();
				break;
			default:
				Log.v(TAG, "Rotate undefine action:" + mRotateFiles.getType());
				break;
			}
		}
	}
	
	/**
	 * Adds the platform tag as a query parameter, choosing the separator by whether a query
	 * exists: "page?id=3" with "weibo" gives "page?id=3&Resource=weibo", "page" gives
	 * "page?Resource=weibo".
	 */
	private String genShareUrl(String url, String Resource)
	{
		String retValue = null;
		if (url.contains("?"))
		{
			retValue = url + "&Resource=" + Resource;
		}
		else
		{
			retValue = url + "?Resource=" + Resource;
		}
		return retValue;
	}
	
	private void thirdShareAction(){
		menu = (CampaignShareMenuView) findViewById(R.id.share_menu);
		initMenuAction();
		// Requires mRotateFiles to be non-null, which initRotatePreset checks before calling here.
		mImgPath = ImageLoadManager.getInstance().generateFilePath(
				mRotateFiles.getPicUrl());
		TextView rightBtn = (TextView) findViewById(R.id.title_bar_more_right);
		rightBtn.setBackgroundResource(R.drawable.shared_connection);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.setVisibility(View.VISIBLE);
				menu.showMenu();
			}
		});
	}
	
	private void initMenuAction() {
		View qzone = menu.getLayout().findViewById(R.id.publish_qzone);
		View weixin = menu.getLayout().findViewById(R.id.publish_weixin);
		View weibo = menu.getLayout().findViewById(R.id.publish_weibo);

		// Only recolors the text while pressed; returning false lets the click listener still
		// receive the tap.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((TextView) v).setTextColor(getResources().getColor(
							R.color.menu_text_onpress));
					break;
				case MotionEvent.ACTION_UP:
					((TextView) v).setTextColor(getResources().getColor(
							R.color.menu_text));
					break;
				}
				return false;
			}
		};

		View.OnClickListener mthirdClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored unless the menu reports it accepts clicks; after a share starts
				// the menu always closes.
				if(menu.canClickButton()){
					// mTitle is filled asynchronously by the page through JSGetTitle, so a share
					// before that arrives uses an empty title.
					if (mTitle == null) {
						mTitle = "";
					}
					if (v.getId() == R.id.publish_qzone) {
						WeaverRecorder.getInstance(getApplicationContext())
								.recordAct("", "PHONE", "P0002", "E0004",
										"", "", "", true);
						ThirdShareSDKHelper.ShareToQQ(
								getResources().getString(R.string.app_name),
								genShareUrl(mUrl, "qzone"), mTitle, mImgPath, null,
								getResources().getString(R.string.app_name), genShareUrl(mUrl, "qzone"),
								mPlatListener);
					} else if (v.getId() == R.id.publish_weixin) {
						WeaverRecorder.getInstance(getApplicationContext())
								.recordAct("", "PHONE", "P0002", "E0002",
										"", "", "", true);
						ThirdShareSDKHelper.ShareToWeixinFriendUrl(mTitle, mTitle,
								mImgPath, null, genShareUrl(mUrl, "weixin"), mPlatListener);
					} else if (v.getId() == R.id.publish_weibo) {
						WeaverRecorder.getInstance(getApplicationContext())
								.recordAct("", "PHONE", "P0002", "E0003",
										"", "", "", true);
						ThirdShareSDKHelper.ShareToWeibo(mTitle, genShareUrl(mUrl, "weibo"), mImgPath,
								mPlatListener);
					}
					menu.closeMenu();
				}			}
		};

		qzone.setOnClickListener(mthirdClickListener);
		weixin.setOnClickListener(mthirdClickListener);
		weibo.setOnClickListener(mthirdClickListener);

		qzone.setOnTouchListener(touchListener);
		weixin.setOnTouchListener(touchListener);
		weibo.setOnTouchListener(touchListener);
	}

	/**
	 * Sends the token and the page-supplied picture and video URLs to CHANGEURL_INTERFACE; the
	 * result comes back through the listener, which only records it and posts a message, leaving
	 * the share itself to mHandler.
	 */
	private void changeUrl() {

		String token = LoginLogic.getInstance().getAccount().getYouyueToken();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("text", " test changeURL !");
		map.put("picUrl", mPicUrl);
		map.put("videoUrl", mVideoUrl);

		ITaskListener listener = new ITaskListener() {
			@Override
			public void onProgressChanged(long rate, long maxProgress) {
			}

			@Override
			public void OnTaskFinished(int responseCode, byte[] array) {
				Log.d(TAG, "responseCode =" + responseCode);

				Message msg = mHandler.obtainMessage();
				// A non-200 code or a null body counts as failure (arg2 0) without parsing.
				if (responseCode == 200 && array != null) {
					ShareItem result = WeaverBaseAPI.bytesToJsonObject(array,
							ShareItem.class);

					Log.d(TAG, "pic url = " + result.getVideoUrl()
							+ " createTim = " + result.getCreateAt());

					if ("0".equals(result.getError_code())) {
						msg.arg2 = 1;
						// These fields are written before sendMessage, so the main thread reads
						// the new values when thirdShare runs.
						mVideoPlayUrl = result.getPlayUrl();
						mPicUrl = result.getPicUrl();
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

		UploadTaskManager.getInstance().changeURL(CHANGEURL_INTERFACE, map,
				listener);
	}

	/**
	 * Case 1 shares at once, case 2 first fetches the picture so a local file path exists, and
	 * case 3 shares at once with the picture URL; any other value returns before the progress
	 * dialog is created.
	 */
	private void thirdShare(int index) {
		switch (index) {
		case 1:
			// weixin
			ThirdShareSDKHelper.ShareToWeixinFriendUrl(mShareHint, mShareHint, null, mPicUrl,
					genShareUrl(mVideoPlayUrl, "weixin"), mPlatListener);
			break;
		case 2:
			// weibo
			ImageLoadManager.getInstance().getBitmapDrawableByUrl(
					mPicUrl,
					new ImageLoadManager.BitmapCallback() {

						@Override
						public Bitmap onGetBitmapFinish(String url,
								BitmapDrawable drawable) {
							// The returned drawable is not used; the callback only rebuilds the
							// local file path from mPicUrl before sharing.
							mImgPath = ImageLoadManager.getInstance()
									.generateFilePath(mPicUrl);

							ThirdShareSDKHelper
									.ShareToWeibo(
											getResources().getString(R.string.share_weibo_hint1), 
											genShareUrl(mVideoPlayUrl, "weibo"),
											getResources().getString(R.string.share_weibo_hint2),
											mImgPath, null, mPlatListener);
							return null;
						}
					}, null);
			break;
		case 3:
			// QQ
			ThirdShareSDKHelper.ShareToQQ(getResources().getString(R.string.app_name), genShareUrl(mVideoPlayUrl, "qzone"),
					mShareHint, null, mPicUrl,
					getResources().getString(R.string.app_name), genShareUrl(mVideoPlayUrl, "qzone"), mPlatListener);
			break;
		default:
			return;
		}

		// Shown after the share call returns; mPlatListener's callbacks dismiss it through
		// loadingDlgDestroy.
		mLoadingDialog = new LoadingRotateDialog(this);
		mLoadingDialog.build(getResources().getString(
				R.string.share2sinaweibo));
		mLoadingDialog.show();
	}

	private void initWebView() {
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		// The cache mode set here is overwritten just below according to network state:
		// LOAD_DEFAULT when connected, cached content first when offline.
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until loadFinish runs at 100% progress.
		setting.setBlockNetworkImage(true);
		if (CommonUtils.checkNetwork(this)) {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Bridge methods are invoked by page script, not on the main thread, which is why
		// JSShareUrl posts the share dialog through runOnUiThread.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void JSGetTitle(String title) {
				mTitle = title;
			}

			@JavascriptInterface
			public void JSGotoCapture() {
				Intent intent = new Intent(WebViewActivity.this,
						VideoRecodActivity.class);
				startActivity(intent);
			}

			@JavascriptInterface
			public void JSShareUrl(String picUrl, String videoUrl) {
				mPicUrl = picUrl;
				mVideoUrl = videoUrl;

				if (CommonUtils.checkNetwork(WebViewActivity.this) == false) {
					Toast.makeText(
							WebViewActivity.this,
							getResources().getString(
									R.string.network_disconnected),
							Toast.LENGTH_SHORT).show();
				} else {
	
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							ThirdShareSDKHelper.getInstance()
									.ShareDlgForWebViewActivity(
											WebViewActivity.this, shareCallback);
						}
					});
				}
			}
		}, "JSAPI");
		// Example: "page?id=3" becomes "page?id=3&time=" plus the current milliseconds, and "page"
		// becomes "page?time=" plus milliseconds.
		String tempUrl = mUrl;
		// append a timestamp so the page is not served from a stale cache entry
		if (mUrl.contains("?")) {
			tempUrl = mUrl + "&time=" + System.currentTimeMillis();
		} else {
			tempUrl = mUrl + "?time=" + System.currentTimeMillis();
		}
		
		webview.loadUrl(tempUrl);
		// Clients are attached after loadUrl has been called.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Asks the page to report its title back through JSGetTitle, which fills mTitle
				// for the share menu.
				view.loadUrl("javascript:window.JSAPI.JSGetTitle(document.title);");

				if (mURLLoadingDialog.isShowing()) {
					mURLLoadingDialog.dismiss();
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failed page is stopped and cleared, and the network-unavailable image is
				// shown over it.
				view.stopLoading();
				view.clearView();
				mImgView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the opened page's site loads beside the JSAPI bridge; other links open in the browser.
				if (!CommonUtils.isSameHost(url, mUrl)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

			}

		});
		// Kept in a field so the back key, the title-bar back button and the screen-off receiver
		// can call onHideCustomView directly.
		mChromeClient = new MagicLessonWebChromeClient();
		webview.setWebChromeClient(mChromeClient);
		webview.setDownloadListener(new MyWebViewDownLoadListener());
	}

	/**
	 * Undoes the image blocking set in initWebView once progress reaches 100.
	 */
	private void loadFinish() {

		webview.getSettings().setBlockNetworkImage(false);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		webview.onPause();
	}

	// 按下返回键被调用
	@Override
	protected void onTitlebarBackPressed() {

		// 导航到上一个页面
		if (mPlayerView != null) {

			// Same order as onKeyDown: leave fullscreen first, then go back in page history, and
			// only finish the activity when neither applies.
			mChromeClient.onHideCustomView();
		} else if (webview.canGoBack()) {
			webview.goBack();
			webview.onResume();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed after the superclass teardown; the receiver is unregistered
		// last.
		super.onDestroy();
		if (webview != null) {
			Log.d(TAG, "webview onDestroy");
			webview.destroy();
		}
		unregisterScreenReceiver();
	}

	// 按下任意键被调用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 如果按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "webview KEYCODE_BACK");
			// 判断是否存在全屏的VideoView
			if (mPlayerView != null) {

				mChromeClient.onHideCustomView();

				Log.d(TAG, "webview onHideCustomView");
				return true;
			}
			// 导航到上一个页面
			else if (webview.canGoBack()) {

				Log.d(TAG, "webview onHideCustomView" + " and webview.getUrl()="
						+ webview.getUrl());

				webview.goBack();
				webview.onResume();
				return true;
			}
		}
		Log.d(TAG, "webview KEYCODE_OTHER");
		// Reached for every key other than back, and for back when there is neither a fullscreen
		// view nor page history.
		return super.onKeyDown(keyCode, event);
	}

	private class MagicLessonWebChromeClient extends WebChromeClient {

		private View mVideoProgressView;

		// 当Load进度发生变化的时候调用
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Images are only unblocked when the view has a URL; at 100% with a null URL only a
			// warning is logged.
			if (newProgress >= 100) {
				if (view.getUrl() != null) {
					Log.i(TAG, "Page load finish! 100% and url=" + view.getUrl());
					loadFinish();
				} else {
					Log.w(TAG, "Load page url is null!");
				}
			} else {
				Log.d(TAG, "Current progress:" + newProgress);
			}
		}

		// 当进入全屏模式的时候调用
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			Log.i(TAG, "onShowCustomView");
			// 如果全屏对象存在
			if (mPlayerView != null) {
				// A second fullscreen request while one is showing is refused at once through its
				// own callback, so only one custom view is ever held.
				callback.onCustomViewHidden();
				Log.i(TAG, "onShowCustomView but returned");
				if (CommonUtils.checkNetwork(view.getContext()) == false) {
					Toast.makeText(
							view.getContext(),
							WebViewActivity.this.getResources().getString(
									R.string.network_disconnected),
							Toast.LENGTH_SHORT).show();
				}
				return;
			} else {
				if (CommonUtils.checkNetwork(view.getContext()) == false) {
					Toast.makeText(
							view.getContext(),
							WebViewActivity.this.getResources().getString(
									R.string.network_disconnected),
							Toast.LENGTH_SHORT).show();
				}
			}

			// The WebView is removed from the layout and the player view takes its place in
			// mFrameLayout.
			webview.onResume();

			// swap the webview for the fullscreen view
			mFrameLayout.removeView(webview);
			mFrameLayout.addView(view);

			// 记录全屏对象
			mPlayerView = view;
			// Storing the view in mPlayerView is what the back handlers and the screen-off
			// receiver test to know fullscreen is active.
			mPlayerView.setBackgroundColor(mPlayerView.getResources().getColor(
					R.color.black));

			// 保留CustomView回调
			mCustomCallBack = callback;
		}

		// 当退出全屏模式的时候调用
		@Override
		public void onHideCustomView() {

			Log.i(TAG, "onHideCustomView");
			// Guards the repeated calls from the back handlers and the receiver once the view is
			// already gone.
			if (mPlayerView == null) {

				Log.i(TAG, "onHideCustomView but returned");
				return;
			}

			mFrameLayout.removeView(mPlayerView);
			mPlayerView = null;
			mFrameLayout.addView(webview);

			// The saved callback is notified after the WebView is back in the layout and
			// mPlayerView is cleared.
			mCustomCallBack.onCustomViewHidden();

			webview.onPause();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getVideoLoadingProgressView() {
			View progressView;
			// From KITKAT on, a fresh progress view is inflated on every request; below it, one
			// view is inflated once and reused.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				progressView = getProgressView();
			} else {
				if (mVideoProgressView == null) {
					mVideoProgressView = getProgressView();
				}
				progressView = mVideoProgressView;
			}

			return progressView;
		}

		private View getProgressView() {
			View loadView = LayoutInflater.from(WebViewActivity.this).inflate(
					R.layout.handler_loading, null);
			// The root background is made transparent and the loading text replaced with the
			// video-loading hint.
			if (loadView != null) {
				LinearLayout ll_root = (LinearLayout) loadView
						.findViewById(R.id.ll_loading_root);
				ll_root.setBackgroundColor(loadView.getContext().getResources()
						.getColor(R.color.transparent));
				TextView hintTextView = (TextView) loadView
						.findViewById(R.id.tv_handle_text);
				hintTextView.setText(R.string.more_magiclesson_video_loading_hint);
			}

			return loadView;
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the app; the URL is passed to whatever activity handles
			// ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onLoginResponse(int state) {
		// Login results are forwarded to mHandler with the state in arg2, so they are handled on
		// the main thread.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = HANDLE_ACTION_TOKEN_REPLACE;
		msg.arg2 = state;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onLoginClicked(int state) {

	}
	
	private void loadingDlgDestroy() {
		try {
			// Skipped once the activity is finishing; any exception from dismiss is only logged.
			if (mLoadingDialog != null && !this.isFinishing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}
	}
	
	private ScreenBroadcastReceiver mScreenBroadcastReceiver = null;
	
	private void registerScreenReceiver() {
		// The screen-off receiver is registered only for one device brand and model; on all others
		// the field stays null.
		if ("ZTE".equalsIgnoreCase(Build.BRAND)
				&& "N9180".equalsIgnoreCase(Build.MODEL)) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
			registerReceiver(mScreenBroadcastReceiver, filter);
		}
	}

	private void unregisterScreenReceiver() {
		// The null check lets onDestroy call this on every device, including those where nothing
		// was registered.
		if (mScreenBroadcastReceiver != null) {
			unregisterReceiver(mScreenBroadcastReceiver);
			mScreenBroadcastReceiver = null;
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null
					&& Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// Screen-off leaves fullscreen video by running the same path as the back key.
				if (mPlayerView != null) {
					mChromeClient.onHideCustomView();
				}
			}
		}

	}

}
