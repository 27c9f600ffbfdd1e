/*
 * Tests the WebView on the magic lesson screen. It loads a lesson list URL carrying a time
 * parameter, while a LoadingRotateDialog shows until the client's onPageFinished. Following the
 * first lesson link through the client loads that page in the same WebView. That page's Record now
 * button calls JSGotoCapture on the bridge registered as "JSAPI", which starts VideoRecodActivity.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MoreMagicLessonActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void loadsLessonPageBehindLoadingDialog() {
		MoreMagicLessonActivity lesson = Robolectric.buildActivity(MoreMagicLessonActivity.class).setup().get();
		WebView web = (WebView) lesson.findViewById(R.id.more_magiclesson_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// Only the prefix is compared because the time value changes from run to run.
		assertTrue(url, url.startsWith("http://api.service.example/1.0/share/time-clsroom.json?time="));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingRotateDialog);
		assertTrue(loading.isShowing());

		// The test calls onPageFinished itself; closing the dialog depends only on that callback.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(loading.isShowing());
	}

	@Test
	public void lessonPageRecordButtonOpensTheRecorder() throws Exception {
		MoreMagicLessonActivity lesson = Robolectric.buildActivity(MoreMagicLessonActivity.class).setup().get();
		WebView web = (WebView) lesson.findViewById(R.id.more_magiclesson_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// a tap on the first lesson of the list
		String list = new String(TestHost.fetch(shadowOf(web).getLastLoadedUrl()), "UTF-8");
		Matcher link = Pattern.compile("<li><a href=\"([^\"]+)\"").matcher(list);
		assertTrue(list, link.find());
		// true means the client handled the URL itself by loading it into the same WebView, so the
		// last loaded URL becomes the link.
		assertTrue(client.shouldOverrideUrlLoading(web, link.group(1)));
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(link.group(1), page);
		client.onPageStarted(web, page, null);
		String html = new String(TestHost.fetch(page), "UTF-8");
		assertTrue(html, html.contains("onclick=\"window.JSAPI.JSGotoCapture()\">Record now<"));

		// The bridge's JSGotoCapture is found by reflection. It must carry @JavascriptInterface,
		// since pages can call only annotated methods. setAccessible lets invoke work even when
		// the bridge class is not public.
		Object bridge = shadowOf(web).getJavascriptInterface("JSAPI");
		Method capture = bridge.getClass().getMethod("JSGotoCapture");
		assertTrue("pages can call it", capture.isAnnotationPresent(JavascriptInterface.class));
		capture.setAccessible(true);
		capture.invoke(bridge);
		Intent next = shadowOf(lesson).getNextStartedActivity();
		// null here means the call started nothing.
		assertNotNull("Record now was refused", next);
		assertEquals(VideoRecodActivity.class.getName(), next.getComponent().getClassName());
	}
}
