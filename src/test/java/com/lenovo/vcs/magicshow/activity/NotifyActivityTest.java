/*
 * Posts a promotion notification through PromotionMsgManager, takes the intent its tap would
 * start, and opens NotifyActivity with that intent under Robolectric. The test checks that the
 * page's web view loaded the message link and that the title bar shows the message title. It then
 * drives the web view's client by hand: a link on the message's own host must load in the same web
 * view, while a link on any other host must start an ACTION_VIEW activity instead.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.logic.promotionmsg.PromotionMsgManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void promotionNotificationOpensItsLinkWithItsTitle() {
		Application app = RuntimeEnvironment.getApplication();
		PromotionMsgManager.showNotification(app, "New show", "Summer show", "Record a trick today",
				"http://www.appserver.example/event.html", "Summer show");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Taking index 0 relies on this being the only notification posted since TestHost.setUp.
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		// The intent saved in the notification's pending intent is what a tap would start, so the
		// activity below opens exactly as from the notification shade.
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();

		NotifyActivity page = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.set_notify_webview);
		assertEquals("http://www.appserver.example/event.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Summer show", ((TextView) page.findViewById(R.id.title_bar_more_mid)).getText().toString());

		// links of the message's site stay beside the bridge, others open in the browser
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://www.appserver.example/lesson.html");
		client.shouldOverrideUrlLoading(web, "http://www.other.example/");
		// The same-site link is now the last loaded URL, and the foreign link did not replace it,
		// so that one was not loaded in the web view.
		assertEquals("http://www.appserver.example/lesson.html", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.other.example/", browser.getDataString());
	}
}
