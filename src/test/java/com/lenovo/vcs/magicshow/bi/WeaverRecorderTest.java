/*
 * Records BI events through WeaverRecorder.recordAct and polls BackendStub.biEvents until the
 * expected ones appear. Each test matches events by a mark placed in extra1, so events left by
 * other tests are ignored. The last recordAct argument decides whether an event is sent at once.
 * An event recorded without it is expected to go out with the next immediate one, in recording
 * order. The offline test removes the active network through the ConnectivityManager shadow and
 * expects the event to be held until a later send finds the network restored.
 */
package com.lenovo.vcs.magicshow.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BI events recorded with WeaverRecorder.recordAct reach the backend stand-in's report.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaverRecorderTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void recordedEventsAreReportedInOrder() throws Exception {
		// nanoTime makes the mark unique, so only this test's events match.
		String mark = "t2-" + System.nanoTime();
		// Taken before recording, so the reported time can be bounded on both sides.
		long before = System.currentTimeMillis();
		WeaverRecorder recorder = WeaverRecorder.getInstance(ctx);
		// recorded without "now": waits for the next event sent at once
		recorder.recordAct("", "PHONE", "P0003", "E0021", "P0004", mark, "first", false);
		recorder.recordAct("", "PHONE", "P0004", "E0022", "P0005", mark, "second", true);

		// Waits until two marked events have arrived or 10 s have passed.
		List<Map<String, Object>> got = reported(mark, 2, 10000);
		assertEquals(2, got.size());
		Map<String, Object> first = got.get(0);
		assertEquals("", first.get("user"));
		assertEquals("PHONE", first.get("device"));
		assertEquals("P0003", first.get("page"));
		assertEquals("E0021", first.get("event"));
		assertEquals("P0004", first.get("toPage"));
		assertEquals("first", first.get("extra2"));
		// The time is reported as a string of milliseconds, parsed to compare with the clock.
		long time = Long.parseLong((String) first.get("time"));
		assertTrue(time >= before && time <= System.currentTimeMillis());
		assertEquals("E0022", got.get(1).get("event"));
		assertEquals("second", got.get(1).get("extra2"));
	}

	@Test
	public void eventsRecordedOfflineAreSentWhenTheNetworkIsBack() throws Exception {
		String mark = "t2-" + System.nanoTime();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		WeaverRecorder recorder = WeaverRecorder.getInstance(ctx);

		// Kept, so the same network can be restored after simulating no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		recorder.recordAct("", "PHONE", "P0001", "E0031", "P0002", mark, "offline", true);
		// Nothing reported within 500 ms shows the offline event was held rather than sent.
		assertEquals(0, reported(mark, 1, 500).size());

		shadowOf(cm).setActiveNetworkInfo(online);
		recorder.recordAct("", "PHONE", "P0002", "E0032", "P0003", mark, "online", true);
		List<Map<String, Object>> got = reported(mark, 2, 10000);
		assertEquals(2, got.size());
		// The held event comes first, so queued events are sent ahead of the one that triggered
		// the send.
		assertEquals("offline", got.get(0).get("extra2"));
		assertEquals("online", got.get(1).get("extra2"));
	}

	/** The reported events carrying mark, once count of them arrived or waitMs passed. */
	private static List<Map<String, Object>> reported(String mark, int count, long waitMs) throws InterruptedException {
		List<Map<String, Object>> got = new ArrayList<Map<String, Object>>();
		long end = System.currentTimeMillis() + waitMs;
		do {
			// The list is rebuilt from a fresh read each round; the sleep comes before the first
			// check, so even a 500 ms wait gives the sender time to act.
			Thread.sleep(50);
			got.clear();
			for (Map<String, Object> e : BackendStub.biEvents()) {
				if (mark.equals(e.get("extra1"))) {
					got.add(e);
				}
			}
		} while (got.size() < count && System.currentTimeMillis() < end);
		// May hold fewer than count events when waitMs runs out; callers assert the size
		// themselves.
		return got;
	}
}
