/*
 * Shows a lesson web page in a WebView and lets that page switch into a full-screen custom view,
 * typically a video, and back again. The URL gets a timestamp parameter, and network images stay
 * blocked until the page reports full progress. mPlayerView is the shared state: while it is
 * non-null the custom view has replaced the WebView inside mFrameLayout. The Back key, the
 * title-bar back button and a screen-off broadcast all route through onHideCustomView to restore
 * the page. A JavaScript bridge opens the recording screen only when the page that last started
 * loading is on the lesson URL's host.
 */
package com.lenovo.vcs.magicshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;

public class MoreMagicLessonActivity extends MoreBaseActivity {

    private static final String TAG = "MoreMagicLessonActivity";

    private WebView mWebView;
    private LoadingRotateDialog mURLLoadingDialog;
    /**
     * Built once, when the class loads, from WeaverBaseAPI.getEnv(). It is also the host that
     * isLessonHost compares against.
     */
    public static final String LESSON_URL = "http://api"
            + WeaverBaseAPI.getEnv() + ".service.example/1.0/share/time-clsroom.json";

    /**
     * Non-null only between onShowCustomView and onHideCustomView. The back handlers and the
     * screen receiver branch on it.
     */
    private View mPlayerView;
    private FrameLayout mFrameLayout;

    private WebChromeClient mChromeClient = null;
    private WebChromeClient.CustomViewCallback mCustomCallBack = null;
    private ScreenBroadcastReceiver mScreenBroadcastReceiver = null;
    /**
     * Written in onPageStarted and read in JSGotoCapture. Android calls JavaScript interface
     * methods on a WebView background thread, so the field is volatile.
     */
    private volatile String mCurrentPageUrl = null;

    @Override
    protected void initTitleBar() {
        super.setUpTitleBar(0, R.string.more_item_magic_lesson, 0);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
	@Override
    protected void initView() {
        setContentView(R.layout.activity_more_magiclesson);
        mFrameLayout = (FrameLayout) findViewById(R.id.more_magiclesson_framelayout);
        mURLLoadingDialog = new LoadingRotateDialog(this);
        mURLLoadingDialog.build(getResources().getString(R.string.webview_loading));
        // Shown before loading begins. onPageFinished dismisses it.
        mURLLoadingDialog.show();
        mWebView = (WebView) findViewById(R.id.more_magiclesson_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // loadFinish lifts this block once onProgressChanged reports 100 with a non-null URL.
        mWebView.getSettings().setBlockNetworkImage(true);
        // Offline, cached content is used even if it is stale, and the network is tried only on a
        // cache miss.
        if (CommonUtils.checkNetwork(this)) {
        	mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
        	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
		// The current time in milliseconds makes every request URL unique. The contains("?") check
		// picks the separator: "...json" becomes "...json?time=<millis>", while a URL that already
		// has a query gets "&time=<millis>".
		String tempUrl = LESSON_URL;
        if (LESSON_URL.contains("?")) {
       		tempUrl = tempUrl + "&time=" + System.currentTimeMillis();
        } else {
        	tempUrl = tempUrl + "?time=" + System.currentTimeMillis();
        }
        mWebView.loadUrl(tempUrl);
        mWebView.setWebViewClient(new MagicLessonWebViewClient());
        mChromeClient = new MagicLessonWebChromeClient();
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // Lets the page open the video recorder
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void JSGotoCapture() {
                // The check uses the URL of the last page whose load started, not the frame that
                // made the call. How the host is compared is left to CommonUtils.isSameHost.
                if (!isLessonHost(mCurrentPageUrl)) {
                    Log.w(TAG, "JSGotoCapture ignored for page " + mCurrentPageUrl);
                    return;
                }
                Intent intent = new Intent(MoreMagicLessonActivity.this, VideoRecodActivity.class);
                startActivity(intent);
            }
        }, "JSAPI");
        // Registers a receiver only on one device brand and model. Otherwise the receiver field
        // stays null.
        registerScreenReceiver();
    }

    @Override
    protected void onPause() {
    	Log.d(TAG, "onPause");
        super.onPause();
    	// The WebView is paused after the activity. onShowCustomView resumes it, and
    	// onHideCustomView pauses it again.
    	mWebView.onPause();
    }

    private void loadFinish() {
    	mWebView.getSettings().setBlockNetworkImage(false);
    }

    private static boolean isLessonHost(String url) {
        return CommonUtils.isSameHost(url, LESSON_URL);
    }

    @Override
    public void onBackPressed() {
    	Log.i(TAG, "onBackPressed");
        // While a custom view is shown, Back leaves full screen instead of closing the activity.
        if (mPlayerView == null) {
        	Log.i(TAG, "onBackPressed 11");
            super.onBackPressed();
            return;
        } else {
        	Log.i(TAG, "onBackPressed 22");
            mChromeClient.onHideCustomView();
        }
    }

    @Override
    protected void onTitlebarBackPressed() {
    	if (mPlayerView != null) {
    		mChromeClient.onHideCustomView();
    	} else {
    		finish();
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
        	Log.d(TAG, "webview onDestroy");
            mWebView.destroy();
        }
        // unregisterScreenReceiver skips the call when no receiver was registered.
        unregisterScreenReceiver();
    }

    /**
     * Holds a WebView and a URL. reload() loads that URL again into the held view.
     */
    public class RemoteInvokeService {

        private WebView webView;
        private String url;

        public RemoteInvokeService(Activity mainActivity, WebView webView, String url) {
        	this.webView = webView;
        	this.url = url;
        }

        public void reload() {
        	webView.loadUrl(url);
        }

        public void goNext() {

        }

    }

    private void registerScreenReceiver() {
        // Both comparisons ignore case and must both match for registration to happen.
        if ("ZTE".equalsIgnoreCase(Build.BRAND) && "N9180".equalsIgnoreCase(Build.MODEL)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
            registerReceiver(mScreenBroadcastReceiver, intentFilter);
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
                String action = intent.getAction();
                // When the screen turns off, full screen is left and the WebView is put back.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                	if (mPlayerView != null) {
                		mChromeClient.onHideCustomView();
                	}
                }
            }
		}
    }

    private void unregisterScreenReceiver() {
    	if (mScreenBroadcastReceiver != null) {
    		unregisterReceiver(mScreenBroadcastReceiver);
    		// Cleared so that a second call does nothing.
    		mScreenBroadcastReceiver = null;
    	}
    }

    private class MagicLessonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the page loads so that JSGotoCapture checks the page now in view.
            mCurrentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Progress here is only logged. Unblocking images is handled in onProgressChanged.
            int currentProgress = view.getProgress();
            if (currentProgress >= 100) {
            	Log.d(TAG, "onPageFinished 100%");
            } else {
            	Log.d(TAG, "onPageFinished current progress"+currentProgress);
            }
            // onPageFinished can fire again on later navigations, so the dialog is dismissed only
            // if it is still showing.
            if (mURLLoadingDialog.isShowing()) {
                mURLLoadingDialog.dismiss();
            }
        }

    }

	private class MagicLessonWebChromeClient extends WebChromeClient {

		private View mVideoProgressView;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Unblocks images only at full progress and only when the view has a URL. Otherwise it
			// just logs.
			if (newProgress >= 100) {
				if (view.getUrl() != null) {
					Log.i(TAG, "Page load finish! 100% ");
					loadFinish();
				} else {
					Log.w(TAG, "Load page url is null!");
				}
			} else {
				Log.d(TAG, "Current progress:" + newProgress);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Log.i(TAG, "onShowCustomView");
			// Only one custom view at a time. A second request is refused by calling its callback
			// at once, and the current view stays.
			if (mPlayerView != null) {
				callback.onCustomViewHidden();
				Log.i(TAG, "onShowCustomView but returned");
				if (!CommonUtils.checkNetwork(view.getContext())) {
					Toast.makeText(view.getContext(), getResources().getString(R.string.network_disconnected),
										Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// Offline, the user sees a warning, but the custom view is still shown.
			if (!CommonUtils.checkNetwork(view.getContext())) {
				Toast.makeText(view.getContext(), getResources().getString(R.string.network_disconnected),
									Toast.LENGTH_SHORT).show();
			}
			// The WebView is resumed, since it may have been paused by onPause or
			// onHideCustomView. It is then swapped out so the player fills the frame.
			mWebView.onResume();
			mFrameLayout.removeView(mWebView);
			mFrameLayout.addView(view);
			mPlayerView = view;
			mPlayerView.setBackgroundColor(mPlayerView.getResources().getColor(R.color.black));
			// Kept so that onHideCustomView can tell the WebView the view was dismissed.
			mCustomCallBack = callback;
		}

		@Override
		public void onHideCustomView() {
			Log.i(TAG, "onHideCustomView");
			// Returns when nothing is shown, so callers may invoke it without checking first.
			if (mPlayerView == null) {
				Log.i(TAG, "onHideCustomView but returned");
				return;
			}
			mFrameLayout.removeView(mPlayerView);
			mPlayerView = null;
			mFrameLayout.addView(mWebView);
			// The WebView is notified only after it is back in the frame, and it is then paused
			// again.
			mCustomCallBack.onCustomViewHidden();
			mWebView.onPause();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getVideoLoadingProgressView() {
			// From API 19 on, a new view is inflated on every call. Older versions reuse one
			// cached view.
			if (Build.VERSION.SDK_INT >= 19) {
				return getProgressView();
			}
			if (mVideoProgressView == null) {
				mVideoProgressView = getProgressView();
			}
			return mVideoProgressView;
		}

		private View getProgressView() {
			// Inflated with no parent, so the caller decides the layout parameters.
			View view = LayoutInflater.from(MoreMagicLessonActivity.this).inflate(R.layout.handler_loading, null);
			if (view != null) {
				LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_loading_root);
				ll_root.setBackgroundColor(view.getContext().getResources().getColor(R.color.transparent));
				TextView tv = (TextView) view.findViewById(R.id.tv_handle_text);
				tv.setText(R.string.more_magiclesson_video_loading_hint);
			}
			return view;
		}
	}

    private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is handed to whatever app handles ACTION_VIEW for it. If no app
			// handles it, startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
