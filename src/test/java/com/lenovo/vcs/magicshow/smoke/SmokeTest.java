package com.lenovo.vcs.magicshow.smoke;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.lenovo.vcs.magicshow.activity.SplashActivity;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void splashStarts() {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT " + next);
		assertNotNull(next);
	}
}
