/*
 * Drives SplashActivity, Guide2Activity and MainActivity in order in one test. The first splash
 * starts nothing at first and opens the guide only after its main-looper delay. The guide's last
 * page button opens the home screen. A second splash, launched after the guide has been passed,
 * goes straight to the home screen with the showlogo extra. Each screen is built from the intent
 * its predecessor started, and each predecessor must be finishing.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: the first start shows the guide, whose end opens the home screen; later starts go
 * straight to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void firstStartShowsTheGuideOnceThenHome() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup the splash has started nothing; its next screen waits on a delayed
		// main-looper task.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Running 600 ms of the main looper lets that delayed start fire.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(Guide2Activity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// the user swipes to the last page and taps its button
		Activity guideScreen = Robolectric.buildActivity(Guide2Activity.class, guide).setup().get();
		ViewPager pages = (ViewPager) guideScreen.findViewById(R.id.guidePages);
		// false jumps straight to the last page without a scroll animation, so one idle is enough.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		// Lets the page change callbacks run before the button is tapped.
		ShadowLooper.idleMainLooper();
		guideScreen.findViewById(R.id.quitguide).performClick();
		Intent home = shadowOf(guideScreen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(guideScreen.isFinishing());

		// second start: straight to the home screen
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("showlogo", false));
		assertTrue(again.isFinishing());
	}
}
