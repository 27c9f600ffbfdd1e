package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.lenovo.vcs.magicshow.activity.helper.rotate.DBOperator;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.thirdLib.ThirdShareSDKHelper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * For screen tests: a fresh app process per test, and bounded waiting for the app's background
 * work (worker threads, the backend stand-in, the share stand-in).
 */
final class ScreenTestSupport {
	private static final long LIMIT_MS = 10000;

	private ScreenTestSupport() {
	}

	/**
	 * Robolectric gives each test a new Application but keeps the app's static singletons, which
	 * would still hold the previous test's Application; a real process starts without them.
	 */
	static void newProcess() {
		forget(LoginLogic.class, "mLoginLogic");
		forget(ThirdShareSDKHelper.class, "instance");
		forget(DBOperator.class, "mOperator");
	}

	private static void forget(Class<?> singleton, String field) {
		try {
			Field f = singleton.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper in small steps until the condition holds, at most ten seconds. */
	static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + LIMIT_MS;
		try {
			while (true) {
				ShadowLooper main = shadowOf(Looper.getMainLooper());
				main.idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** Waits for a toast with exactly this text. */
	static void untilToast(final String text) {
		until("toast \"" + text + "\"", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}
}
