package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
		assertTrue(url, url.startsWith("http://api.service.example/1.0/share/time-clsroom.json?time="));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingRotateDialog);
		assertTrue(loading.isShowing());

		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(loading.isShowing());
	}
}
