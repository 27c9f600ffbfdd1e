/*
 * Tests for the update check on the about screen. Each test sets the latest version BackendStub
 * reports, and tearDown sets it back to "15", "1.0.0" so later tests see nothing newer. A click on
 * the check-update row shows a progress bar and asks the backend. It then either starts
 * UpdateApkActivity with the APK's download URL and shows the new-version dot, or toasts that the
 * app is up to date. With no network it toasts at once without asking.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreAboutActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@After
	public void tearDown() {
		// Puts back the default in which the backend offers nothing newer than the installed
		// 1.0.0.
		BackendStub.setLatestVersion("15", "1.0.0");
	}

	@Test
	public void showsVersionAndOffersNewerVersionFromBackend() {
		BackendStub.setLatestVersion("15", "1.1.0");
		final MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		assertEquals("MagicShow V1.0.0", ((TextView) about.findViewById(R.id.more_about_version)).getText().toString());
		final View point = about.findViewById(R.id.more_about_new_version_point);

		about.findViewById(R.id.more_about_checkupdate_layout).performClick();
		// The progress bar is already visible when the click returns, before the backend has
		// answered.
		assertEquals(View.VISIBLE, about.findViewById(R.id.more_about_checkupdate_progressbar).getVisibility());
		// getNextStartedActivity removes the intent it returns, so the one-element array keeps the
		// first intent found across polls; calling it again on a later poll would return null.
		final Intent[] started = new Intent[1];
		ScreenTestSupport.until("update offered", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (started[0] == null) {
					started[0] = shadowOf(about).getNextStartedActivity();
				}
				return started[0] != null && point.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(UpdateApkActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("http://download.appserver.example/apk/videoshow-1.1.0.apk",
				started[0].getStringExtra(UpdateApkActivity.KEY_DOWNLOAD_URL));
		// Once the answer is handled the progress bar is hidden again.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.more_about_checkupdate_progressbar).getVisibility());
	}

	@Test
	public void saysLatestWhenBackendHasNothingNewer() {
		BackendStub.setLatestVersion("15", "1.0.0");
		final MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		about.findViewById(R.id.more_about_checkupdate_layout).performClick();
		ScreenTestSupport.untilToast(about.getString(R.string.more_checkupdate_no));
		// Nothing newer: no activity started and the dot stays gone.
		assertNull(shadowOf(about).getNextStartedActivity());
		assertEquals(View.GONE, about.findViewById(R.id.more_about_new_version_point).getVisibility());
	}

	@Test
	public void saysOfflineWithoutAsking() {
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network as the active one makes the screen see no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		about.findViewById(R.id.more_about_checkupdate_layout).performClick();
		assertEquals(about.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
		// GONE rather than INVISIBLE shows the progress bar was never made visible.
		assertEquals(View.GONE, about.findViewById(R.id.more_about_checkupdate_progressbar).getVisibility());
	}
}
