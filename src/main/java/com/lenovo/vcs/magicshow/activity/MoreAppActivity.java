/*
 * Shows a web page of suggested apps and starts APK downloads from it through the system
 * DownloadManager. initView picks a cache mode from the network state, adds the app's channel to
 * the page URL and loads it. The WebView client turns matching links into downloads. A download id
 * kept in a private SharedPreferences file allows only one download to be queued until that file
 * is cleared.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;

public class MoreAppActivity extends MoreBaseActivity {

    /**
     * Preference key whose presence marks a download as already queued.
     */
    public static final String DOWNLOAD_ID = "downloadId";
    private static final String TAG = "MoreAppActivity";
    private WebView recommend;
    private String mUrl = "http://appwall.example/getAppwallList.html";
    private Activity activity;

    @Override
    protected void initView() {
        activity = this;
        setContentView(R.layout.activity_more_app);
        recommend = (WebView) findViewById(R.id.recommend_app);

        // Offline, cached pages are used first so the list can still appear without a connection.
        if (CommonUtils.checkNetwork(this)) {
            recommend.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            recommend.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        String channel = "";
        try {
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = info.metaData.getString("lenovo:channel");    //get channel
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Adds the channel as an oemtag query parameter. For example, a URL without "?" and
        // channel X gets "?oemtag=X" appended; a URL that already has parameters gets "&oemtag=X".
        if (!TextUtils.isEmpty(channel)) {
            if (mUrl.contains("?")) {    //has other params already
                mUrl += ("&oemtag="+channel);
            } else {
                mUrl += ("?oemtag="+channel);
            }
        }
        recommend.loadUrl(this.mUrl);
        recommend.setWebViewClient(new HelloWebViewClient());
    }

    @Override
    protected void initTitleBar() {
        super.setUpTitleBar(0, R.string.more_item_app_suggest, 0);
    }

    /**
     * Returns at once while a download id is stored, so repeated taps queue at most one download.
     * The file goes to public external storage under magicshow/downloadApp, named by the current
     * millisecond time plus ".apk".
     */
    private void downLoadFile(String url) {
        SharedPreferences prefs = MoreAppActivity.getSharedPreferences(activity);
        if (prefs.contains(DOWNLOAD_ID)) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allow download over mobile and Wi-Fi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDescription(activity.getString(R.string.more_app_download_cancel));
        request.setTitle(activity.getString(R.string.more_app_download));
        request.setDestinationInExternalPublicDir("magicshow/downloadApp", System.currentTimeMillis() + ".apk");

        Long downloadId = downloadManager.enqueue(request);
        // Records the queued id. Until this entry is removed, every later downLoadFile call is
        // skipped.
        prefs.edit().putLong(DOWNLOAD_ID, downloadId).commit();
        Log.d(TAG, "Add download id:" + downloadId.toString());
    }

    /**
     * Returns null for a null context. Otherwise it returns the private "more_app_download"
     * preferences that hold the download id.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences("more_app_download", Context.MODE_PRIVATE);
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "down" is treated as a download link.
            if (url.contains("down")) {
                try {
                    downLoadFile(url);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Download apk fail" + e);
                    SharedPreferences prefs = MoreAppActivity.getSharedPreferences(activity);
                    // Clearing the preferences after a failure removes any stored id, so the next
                    // tap can try again.
                    prefs.edit().clear().commit();
                } catch (Exception e) {
                    Log.w(TAG, "Download apk fail" + e);
                    SharedPreferences prefs = MoreAppActivity.getSharedPreferences(activity);
                    prefs.edit().clear().commit();
                }
            }
            // Returning false lets the WebView still load every URL itself, download links
            // included.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
