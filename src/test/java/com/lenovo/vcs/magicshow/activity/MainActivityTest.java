/*
 * Robolectric tests of the home screen. The first drives the main looper until the bottom bar
 * shows and the banner pager holds loaded images with one dot per item the backend serves. It then
 * taps the first banner and checks the web page intent it starts. The second checks that one back
 * press only warns and a second one kills the process.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.base.BaseApi;
import com.lenovo.vcs.magicshow.base.json.MagicShowTurnShowList;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home screen: bottom bar, banners from the backend, banner taps, leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	@Test
	public void barSlidesInBannersComeFromTheBackendAndOpenTheirPage() throws Exception {
		// The banner list is fetched straight from BaseApi before the screen starts, so the dot
		// count and the first banner's URL can be checked against it.
		List<MagicShowTurnShowList.TurnShowItem> served =
				BaseApi.magicshowGetTurnshowList(null, 0, 0, Integer.MAX_VALUE).getList();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bar = main.findViewById(R.id.rl_bottombar);
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.myvp);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.vb);
		// Right after setup the bar is still invisible.
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// bar after 3 s, then the banners once the backend and the images have answered
		for (int i = 0; i < 200 && !(dots.getChildCount() > 0 && banner.getChildCount() > 0
				&& ((ImageView) banner.getChildAt(0)).getDrawable() != null); i++) {
			// Each round advances the looper clock by 100 ms, and the real 10 ms sleep lets
			// background loads finish; at most 200 rounds, 20 s of looper time, are run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// The loop also ends after 200 rounds with nothing loaded, so these assertions are what
		// fail in that case.
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(served.size(), dots.getChildCount());
		assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());

		// a finger taps the banner shown first
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the banner's centre, 50 ms apart and at the same point, form a tap rather
		// than a swipe.
		float x = banner.getWidth() / 2f;
		float y = banner.getHeight() / 2f;
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Only the start of the Url is checked, which is the served URL plus "?v=" and the app
		// version, since more may follow.
		assertTrue(web.getStringExtra("Url"), web.getStringExtra("Url").startsWith(
				served.get(0).getUrl() + "?v=" + SplashActivity.getVersion()));
		// RotateIndex 0 means the first banner was opened.
		assertEquals(0, web.getIntExtra("RotateIndex", -1));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// First back press: a toast only, with the activity neither finishing nor killed.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second press right after the first kills the process instead of finishing the
		// activity.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

}
