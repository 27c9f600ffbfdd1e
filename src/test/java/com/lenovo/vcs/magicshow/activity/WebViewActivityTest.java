/*
 * Tests the web page screen opened from a home-screen banner. setUp stores one shareable banner so
 * the screen can find banner 0 by index. Each test builds the screen with the same URL and index a
 * banner tap passes. The tests then drive the WebView's client and JavaScript bridge by hand
 * through Robolectric's shadow. The checks cover page loading, the share menu, link handling and
 * the page-triggered share, which goes through login before sharing.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.rotate.DBOperator;
import com.lenovo.vcs.magicshow.common.ImageLoadManager;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.model.RotateFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String PAGE = "http://www.appserver.example/share.html";
	private static final String BANNER = "http://img.appserver.example/banner_share.png";

	private Application app;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
		// the banner list as the turn-show sync stores it: one shareable banner (type 2)
		ArrayList<RotateFiles> banners = new ArrayList<RotateFiles>();
		// Banner 0 is the one openBanner points to through its RotateIndex extra.
		banners.add(new RotateFiles(0, BANNER, 2, PAGE, 1, 0, ""));
		DBOperator.getInstance(app).saveRotateList(banners);
	}

	/** Opens the page as a tap on banner 0 of the home screen does. */
	private WebViewActivity openBanner() {
		Intent intent = new Intent(app, WebViewActivity.class);
		// The screen appends a time parameter to this URL when it loads it.
		intent.putExtra("Url", PAGE + "?v=1.0.0");
		intent.putExtra("RotateIndex", 0);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static void waitForDialogWith(final int viewId) {
		ScreenTestSupport.until("dialog with view " + viewId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(viewId) != null;
			}
		});
	}

	@Test
	public void bannerPageLoadsAndEachMenuEntrySharesThroughStandIn() {
		// the home screen's banner has cached its image, which the menu shares
		final boolean[] cached = new boolean[1];
		// The image loader fetches the banner image, which the menu shares later; the callback
		// only records whether a drawable arrived.
		ImageLoadManager.getInstance().getBitmapDrawableByUrl(BANNER, new ImageLoadManager.BitmapCallback() {
			@Override
			public Bitmap onGetBitmapFinish(String url, BitmapDrawable drawable) {
				cached[0] = drawable != null;
				return null;
			}
		}, null);
		ScreenTestSupport.until("banner image cached", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cached[0];
			}
		});

		// Entries and expected toasts pair by index; the third platform reports that its app is
		// not installed.
		int[] entries = {R.id.publish_weibo, R.id.publish_qzone, R.id.publish_weixin};
		String[] results = {app.getString(R.string.share_success), app.getString(R.string.share_success),
				app.getString(R.string.app_notinstall)};
		for (int i = 0; i < entries.length; i++) {
			WebViewActivity page = openBanner();
			WebView web = (WebView) page.findViewById(R.id.campaign_web_view);
			String loaded = shadowOf(web).getLastLoadedUrl();
			// The loaded URL is the given one with a time parameter added.
			assertTrue(loaded, loaded.startsWith(PAGE + "?v=1.0.0&time="));
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof LoadingRotateDialog && loading.isShowing());
			// The shadow never finishes loading on its own, so onPageFinished is called here; it
			// must close the loading dialog.
			shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
			assertFalse(loading.isShowing());

			View menu = page.findViewById(R.id.share_menu);
			page.findViewById(R.id.title_bar_more_right).performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			// Cleared so a toast left from the previous entry cannot satisfy this entry's wait.
			ShadowToast.reset();
			menu.findViewById(entries[i]).performClick();
			ScreenTestSupport.untilToast(results[i]);
		}
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() {
		WebViewActivity page = openBanner();
		WebView web = (WebView) page.findViewById(R.id.campaign_web_view);
		// A link to another site leaves the page where it is and starts an activity for that URL;
		// a link on the app's own host loads inside the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.other.example/");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE));
		assertEquals("http://www.other.example/", shadowOf(page).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.appserver.example/event.html");
		assertEquals("http://www.appserver.example/event.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pageShareCallGetsUrlsFromBackendAndShares() throws Exception {
		WebViewActivity page = openBanner();
		WebView web = (WebView) page.findViewById(R.id.campaign_web_view);
		Object bridge = shadowOf(web).getJavascriptInterface("JSAPI");
		Method share = bridge.getClass().getMethod("JSShareUrl", String.class, String.class);
		// Pages can reach a method only when it carries the annotation and the app targets API 17
		// or later.
		assertTrue("pages can call it", share.isAnnotationPresent(JavascriptInterface.class)
				&& app.getApplicationInfo().targetSdkVersion >= 17);
		share.setAccessible(true);
		share.invoke(bridge, BANNER, PAGE);

		waitForDialogWith(R.id.share_btn_qzone);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_qzone).performClick();
		// not logged in yet: the login dialog follows the share dialog
		waitForDialogWith(R.id.qq_login);
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
		ScreenTestSupport.untilToast(app.getString(R.string.login_success));
		ScreenTestSupport.untilToast(app.getString(R.string.share_success));
		// The share must succeed without also reporting the direct-share failure.
		assertFalse(ShadowToast.showedToast(app.getString(R.string.directshare_failed)));
	}
}
