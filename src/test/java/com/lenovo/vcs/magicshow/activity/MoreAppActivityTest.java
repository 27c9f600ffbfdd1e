/*
 * Tests of the app wall opened from the More screen and of the APK downloads it starts. Two
 * shadows in @Config change Robolectric's DownloadManager: one reports a local file name taken
 * from the local URI, the other lets a request target any folder of external storage. The helpers
 * open the wall through the More screen's intent and hand a link to the WebView's client. That
 * must enqueue one request, whose id the activity keeps in its shared preferences under
 * DOWNLOAD_ID. An ACTION_DOWNLOAD_COMPLETE broadcast then drives the result: an install intent on
 * success, a toast and removal on failure.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MoreAppActivityTest.ShadowWritingDownloadManager.class, MoreAppActivityTest.ShadowLegacyStorageRequest.class})
public class MoreAppActivityTest {

	/**
	 * Robolectric's DownloadManager answers no local file name; the system's answers the file it
	 * wrote, which is the request's destination.
	 */
	@Implements(DownloadManager.class)
	public static class ShadowWritingDownloadManager extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Wraps the shadow's cursor and changes only the local filename column; every other
			// column passes through.
			return new CursorWrapper(super.query(query)) {
				@Override
				public String getString(int column) {
					if (column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
						return Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
					}
					return super.getString(column);
				}
			};
		}
	}

	/**
	 * The platform keeps the old storage rules for this app (target SDK 16): a request may go into
	 * any folder of external storage, which is made when missing. Robolectric's request allows only
	 * the standard folders.
	 */
	@Implements(DownloadManager.Request.class)
	public static class ShadowLegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The real Request object, so the method can return it for chaining just as the platform
		 * does.
		 */
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The public folder for the type is created when missing, and a failed mkdirs throws
			// IllegalStateException; the destination is then built from that folder and subPath.
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + dir);
			}
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	// Set in setUp and shared by the helpers; downloads is the shadowed DownloadManager.
	private Application app;
	private DownloadManager downloads;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
		downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	// Opens the wall the user's way: clicks the suggestion row on More, checks that the intent
	// targets MoreAppActivity, and builds the wall from that same intent.
	private MoreAppActivity openWallFromMore() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_app_suggest).performClick();
		Intent wall = shadowOf(more).getNextStartedActivity();
		assertEquals(MoreAppActivity.class.getName(), wall.getComponent().getClassName());
		return Robolectric.buildActivity(MoreAppActivity.class, wall).setup().get();
	}

	// Calls the client's shouldOverrideUrlLoading as a tap on the link would. It asserts exactly
	// one request was enqueued, so each test may tap only once. It also checks that the stored
	// id's request has the link as its URI, and returns that id.
	private long tapDownloadLink(MoreAppActivity wall, String link) {
		WebView web = (WebView) wall.findViewById(R.id.recommend_app);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		long id = MoreAppActivity.getSharedPreferences(app).getLong(MoreAppActivity.DOWNLOAD_ID, -1);
		assertEquals(Uri.parse(link), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
		return id;
	}

	// The looper is idled after the broadcast so the receiver has run before the caller asserts.
	private void completeDownload(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wallOfChannelDownloadsAppAndInstallsIt() throws Exception {
		MoreAppActivity wall = openWallFromMore();
		String page = shadowOf((WebView) wall.findViewById(R.id.recommend_app)).getLastLoadedUrl();
		assertEquals("http://appwall.example/getAppwallList.html?oemtag=1-01-0001", page);
		// The first href to a download ".apk" in the fetched wall page becomes the link to tap.
		Matcher link = Pattern.compile("href=\"(http://download[^\"]+\\.apk)\"").matcher(new String(TestHost.fetch(page), "UTF-8"));
		assertTrue(link.find());

		long id = tapDownloadLink(wall, link.group(1));
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		// The fetched APK bytes are written to the request's destination, so the file exists as it
		// would after a real download.
		File apk = new File(shadowOf(request).getDestination().getPath());
		FileOutputStream out = new FileOutputStream(apk);
		out.write(TestHost.fetch(link.group(1)));
		out.close();
		// while it waits or is paused, another download of the app ends: this one stays known
		for (int status : new int[] {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED}) {
			shadowOf(request).setStatus(status);
			completeDownload(id + 1);
			assertEquals(id, MoreAppActivity.getSharedPreferences(app).getLong(MoreAppActivity.DOWNLOAD_ID, -1));
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// A successful completion for the stored id starts ACTION_VIEW on the file's URI with the
		// package-archive type.
		completeDownload(id);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadIsToldAndDropped() {
		MoreAppActivity wall = openWallFromMore();
		long id = tapDownloadLink(wall, "http://download.appserver.example/apk/videotalk-2.3.1.apk");
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		completeDownload(id);

		assertEquals(app.getString(R.string.more_app_download_fail), ShadowToast.getTextOfLatestToast());
		// A failed download is removed from the DownloadManager and no install is started.
		assertNull(shadowOf(downloads).getRequest(id));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void channelWithoutWallShowsToast() {
		// Setting the "lenovo:channel" meta-data to another channel before More is built gives a
		// channel without a wall: a toast and no activity.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("lenovo:channel", "1-03-0009");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_app_suggest).performClick();
		assertEquals(app.getString(R.string.more_no_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
	}
}
