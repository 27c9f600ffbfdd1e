/*
 * Shows a web page, given by title and URL intent extras, in a WebView under a title bar, and lets
 * the page switch to full-screen video. onCreate configures the WebView, loads the URL and wires
 * three helpers: NotifyWebViewClient keeps same-host links in the view and closes the loading
 * dialog, NotifyWebChromeClient tracks progress and swaps the WebView for the page's video view,
 * and RemoteInvokeService is exposed to page script as js_invoke. mPlayerView is the shared state:
 * while it is non-null a video fills the screen, and back, title-bar back and the screen-off
 * receiver all close the video instead of leaving. onNewIntent reuses the same WebView for a new
 * URL.
 */
package com.lenovo.vcs.magicshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.lenovo.vcs.magicshow.common.utils.MsCompatibility;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;

public class NotifyActivity extends MoreBaseActivity {

    private static final String TAG = "Notification";

    public static final String ACTION = "com.lenovo.vcs.weaver.dialog.chat.notifaction.NotifyActivity";

    private WebView mWebView;
    private Dialog mLoadingDialog;
    /**
     * Kept as a field, not only set on the WebView, so back handling and the screen-off receiver
     * can call its onHideCustomView directly.
     */
    private WebChromeClient mChromeClient = null;
    private LoadingRotateDialog mURLLoadingDialog;
    private FrameLayout mWebviewParentLayout;
    /**
     * Holds the title from the latest intent; it starts empty but becomes null when the extra is
     * missing.
     */
    private String mTitle = "";

    /**
     * Callers set these two extras. INTENT_KEY_URL is also read again on every link click to
     * decide which host stays inside the WebView.
     */
    public static final String INTENT_KEY_TITLE = "webviewTitle";
    public static final String INTENT_KEY_URL = "webviewUrl";

    /**
     * Non-null exactly while a full-screen video view replaces the WebView inside
     * mWebviewParentLayout.
     */
    private View mPlayerView;
    /**
     * Given by onShowCustomView; it must be told when the video view is removed so the WebView can
     * take back its own player.
     */
    private WebChromeClient.CustomViewCallback mCustomCallBack = null;
    /**
     * Created only on the device matched in registerScreenReceiver and null otherwise, which
     * unregisterScreenReceiver relies on.
     */
    private ScreenBroadcastReceiver mScreenBroadcastReceiver = null;

    /**
     * Empty; all view setup for this screen happens in onCreate.
     */
    @Override
    protected void initView() {

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.promotion_notification_display);
        mWebviewParentLayout = (FrameLayout) this
                .findViewById(R.id.promotion_webview_framelayout);
        // This rotating dialog stays up until NotifyWebViewClient.onPageFinished dismisses it.
        mURLLoadingDialog = new LoadingRotateDialog(this);
        mURLLoadingDialog.build(getResources().getString(
                R.string.webview_loading));
        mURLLoadingDialog.show();
        String url = null;
        // Either value is null when its extra is absent, and a null title is passed to the title
        // bar unchanged.
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra(INTENT_KEY_TITLE);
            url = getIntent().getStringExtra(INTENT_KEY_URL);
        }
        Log.i(TAG, "onCreate:, title:" + mTitle + ", url: " + url);

        super.setUpTitleBar(null, mTitle, null);

        mWebView = (WebView) findViewById(R.id.set_notify_webview);
        // JavaScript must be on for page script to reach the js_invoke bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until progress reaches 100, when loadFinish unblocks them,
        // so the text arrives first.
        mWebView.getSettings().setBlockNetworkImage(true);
        // Online the normal cache policy applies; offline any cached copy is used even if stale,
        // and only then the network is tried.
        if (CommonUtils.checkNetwork(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new NotifyWebViewClient());

        mChromeClient = new NotifyWebChromeClient();
        mWebView.setWebChromeClient(mChromeClient);

        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        // Page script reaches this object as js_invoke. It keeps the URL from this first intent.
        mWebView.addJavascriptInterface(new RemoteInvokeService(this, mWebView,
                url), "js_invoke");

        // The receiver is registered only on one device model and is unregistered in onDestroy.
        registerScreenReceiver();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent matters: shouldOverrideUrlLoading reads getIntent() on every click, so the
        // host check follows the new URL.
        setIntent(intent);

        String url = null;
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra(INTENT_KEY_TITLE);
            url = getIntent().getStringExtra(INTENT_KEY_URL);
        }
        Log.i(TAG, "onNewIntent:, title:" + mTitle + ", url: " + url);
        // The same WebView loads the new page, while the js_invoke bridge still reloads the URL
        // from onCreate.
        mWebView.loadUrl(url);

        super.setUpTitleBar(null, mTitle, null);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The WebView is destroyed unless MsCompatibility.isLenovoK920() is true; the receiver is
        // unregistered in every case.
        if (!MsCompatibility.isLenovoK920() && mWebView != null) {
            Log.d(TAG, "webview onDestroy");
            mWebView.destroy();
        }

        unregisterScreenReceiver();
    }

    /**
     * reload loads the URL given at construction, not the page now shown; the activity argument is
     * not stored.
     */
    public class RemoteInvokeService {
        private WebView webView;
        private String url;

        public RemoteInvokeService(Activity activity, WebView webview, String url) {
            this.webView = webview;
            this.url = url;
        }

        @JavascriptInterface
        public void reload() {
            webView.loadUrl(url);
        }

        @JavascriptInterface
        public void goNext() {

        }
    }

    /**
     * Runs once progress reaches 100 with a known URL and lifts the image block set in onCreate.
     */
    private void loadFinish() {
        mWebView.getSettings().setBlockNetworkImage(false);
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }

    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // While a video fills the screen, back only leaves full screen. Otherwise the activity
        // finishes and MainActivity is started.
        if (mPlayerView == null) {
            Log.i(TAG, "onBackPressed 11");
            super.onBackPressed();
            gotoMain();
        } else {
            Log.i(TAG, "onBackPressed 22");

            mChromeClient.onHideCustomView();
        }
    }

    @Override
    protected void onTitlebarBackPressed() {
        // Same split as onBackPressed, but it calls finish directly instead of the default back
        // handling.
        if (mPlayerView != null) {
            mChromeClient.onHideCustomView();
        } else {
            finish();
            gotoMain();
        }
    }

    /**
     * Downloads are not done in-app: the URL goes to whatever app handles ACTION_VIEW for it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    private class NotifyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 with a non-null URL the page counts as loaded and loadFinish runs; a null URL
            // only logs a warning.
            if (newProgress >= 100) {
                String url = view.getUrl();
                if (url != null) {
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
            // A second show request while a video already fills the screen is refused by telling
            // the new callback its view is hidden. A toast warns if offline.
            if (mPlayerView != null) {
                callback.onCustomViewHidden();
                Log.i(TAG, "onShowCustomView but returned");
                if (!CommonUtils.checkNetwork(view.getContext())) {
                    Toast.makeText(
                            view.getContext(),
                            NotifyActivity.this.getResources().getString(
                                    R.string.network_disconnected),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Being offline only shows a warning; the video view is still shown.
            if (!CommonUtils.checkNetwork(view.getContext())) {
                Toast.makeText(
                        view.getContext(),
                        NotifyActivity.this.getResources().getString(
                                R.string.network_disconnected),
                        Toast.LENGTH_SHORT).show();
            }
            // for video play
            mWebView.onResume();
            // Remove before add: the WebView leaves the frame so the video view fills it, and
            // onHideCustomView reverses this.
            mWebviewParentLayout.removeView(mWebView);
            mWebviewParentLayout.addView(view);
            mPlayerView = view;

            mPlayerView.setBackgroundColor(mPlayerView.getResources()
                    .getColor(R.color.black));
            mCustomCallBack = callback;
        }

        @Override
        public void onHideCustomView() {
            Log.i(TAG, "onHideCustomView");
            // Returning when no video is shown makes repeated calls from back, the title bar and
            // screen-off do nothing.
            if (mPlayerView == null) {
                Log.i(TAG, "onHideCustomView but returned");
                return;
            }
            mWebviewParentLayout.removeView(mPlayerView);
            mPlayerView = null;
            mWebviewParentLayout.addView(mWebView);
            // Tells the WebView its custom view is gone, then pauses the WebView that
            // onShowCustomView resumed.
            mCustomCallBack.onCustomViewHidden();
            mWebView.onPause();
        }

        /**
         * Cached loading view, used only below API 19.
         */
        private View mVideoProgressView;

        @SuppressLint("InflateParams")
        @Override
        public View getVideoLoadingProgressView() {
            // From API 19 a fresh view is inflated on each call. Below that, one view is inflated
            // once and reused.
            if (Build.VERSION.SDK_INT >= 19) {
                return getProgressView();

            } else {
                if (mVideoProgressView == null) {
                    mVideoProgressView = getProgressView();
                }

                return mVideoProgressView;
            }
        }

        /**
         * Inflates handler_loading without a parent, makes its root transparent and sets the
         * video-loading hint text.
         */
        private View getProgressView() {
            View view = LayoutInflater.from(NotifyActivity.this).inflate(
                    R.layout.handler_loading, null);
            if (view != null) {
                LinearLayout ll_root = (LinearLayout) view
                        .findViewById(R.id.ll_loading_root);
                ll_root.setBackgroundColor(view.getContext().getResources()
                        .getColor(R.color.transparent));
                TextView textView = (TextView) view
                        .findViewById(R.id.tv_handle_text);
                textView.setText(R.string.more_magiclesson_video_loading_hint);
            }

            return view;
        }
    }

    private class NotifyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the message's own site loads beside the js_invoke bridge; other links open in the browser.
            if (!CommonUtils.isSameHost(url, getIntent().getStringExtra(INTENT_KEY_URL))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Both branches return true, so same-host links are loaded explicitly into this view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This is the only place the URL loading dialog from onCreate is dismissed; progress
            // is only logged.
            super.onPageFinished(view, url);
            int progress = view.getProgress();
            if (progress >= 100) {
                Log.d(TAG, "onPageFinished 100%");
            } else {
                Log.d(TAG, "onPageFinished " + "current progress"
                        + progress);
            }
            if (mURLLoadingDialog.isShowing()) {
                mURLLoadingDialog.dismiss();
            }
        }
    }

    private void gotoMain() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than screen-off is ignored. On screen-off, a full-screen video is
            // closed.
            if (intent != null
                    && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (mPlayerView != null) {
                    mChromeClient.onHideCustomView();
                }
            }
        }

    }

    // Only on the ZTE N9180 is the full-screen video closed when the screen turns off
    private void registerScreenReceiver() {
        if ("ZTE".equalsIgnoreCase(Build.BRAND)
                && "N9180".equalsIgnoreCase(Build.MODEL)) {
            IntentFilter offfilter = new IntentFilter();
            offfilter.addAction(Intent.ACTION_SCREEN_OFF);
            mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
            registerReceiver(mScreenBroadcastReceiver, offfilter);
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void unregisterScreenReceiver() {
        if (mScreenBroadcastReceiver != null) {
            unregisterReceiver(mScreenBroadcastReceiver);
            mScreenBroadcastReceiver = null;
        }
    }

}
