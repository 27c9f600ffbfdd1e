/*
 * Bounded waiting for screen tests. until() alternates between running 100 ms of the main looper's
 * queue and sleeping briefly in real time, so posted callbacks and real worker threads both make
 * progress. It fails the test once ten seconds of wall time pass. untilToast builds on it to wait
 * for an exact toast text.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * For screen tests: bounded waiting for the app's background
 * work (worker threads, the backend stand-in, the share stand-in).
 */
final class ScreenTestSupport {
	private static final long LIMIT_MS = 10000;

	private ScreenTestSupport() {
	}

	/** Runs the main looper in small steps until the condition holds, at most ten seconds. */
	static void until(String what, Callable<Boolean> condition) {
		// The deadline is wall-clock time, not looper time, since the background threads run in
		// real time.
		long end = System.currentTimeMillis() + LIMIT_MS;
		try {
			while (true) {
				ShadowLooper main = shadowOf(Looper.getMainLooper());
				// idleFor advances the main looper clock 100 ms and runs the tasks due in that
				// span.
				main.idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				// The real sleep gives worker threads time to post their results.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// fail() throws an AssertionError, which is not an Exception and passes through. Only
			// exceptions from the condition or an interrupted sleep are wrapped here.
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
