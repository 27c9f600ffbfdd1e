/*
 * Polls a test condition while draining the main looper, and fails with an AssertionError once a
 * deadline passes.
 */
package com.lenovo.vcs.magicshow.host;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Bounded waiting for work on the app's threads: runs the main looper and checks again every 20 ms.
 */
public final class Poll {
	private Poll() {
	}

	public static void until(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// The check runs before the deadline test, so a condition that is already met returns
		// without idling.
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Runs whatever is queued on the main looper, so callbacks posted there can satisfy
			// the check; the sleep gives worker threads time.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** As until, at most 15 s, failing the test on a timeout or an exception of the check. */
	public static void waitFor(String what, Callable<Boolean> done) {
		try {
			until(what, 15000, done);
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}
}
