/*
 * Collects requests that finish on the service's threads into a queue, so a test thread can wait
 * for each one in turn, oldest first, with a time limit.
 */
package com.lenovo.vcs.magicshow.host;

import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A request listener that keeps the requests WeaverService hands back, for a test to take in order.
 */
public final class FinishedRequests implements WeaverRequestListener {
	/**
	 * Unbounded and thread-safe, so add never blocks the finishing thread and no request is
	 * dropped.
	 */
	private final BlockingQueue<WeaverRequest> finished = new LinkedBlockingQueue<WeaverRequest>();

	@Override
	public void onRequestFinished(WeaverRequest req) {
		finished.add(req);
	}

	/** The next finished request, or null when none comes within the given seconds. */
	public WeaverRequest poll(long seconds) throws InterruptedException {
		return finished.poll(seconds, TimeUnit.SECONDS);
	}
}
