/*
 * Sends feedback built by RequestGen through WeaverService and takes the finished WeaverRequest
 * from a FinishedRequests listener. It then checks the response code and, for accepted feedback,
 * the entry BackendStub recorded. A refused request is expected to carry a code other than 200 and
 * 700 together with the server's error code and text. A connection that cannot be made is expected
 * to give 700 and no response object.
 */
package com.lenovo.vcs.magicshow.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.host.FinishedRequests;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Feedback built by RequestGen, dispatched through WeaverService to BaseLogic and answered by the
 * backend stand-in; and how BaseLogic reports a refused request and an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRequestTest {
	private final FinishedRequests listener = new FinishedRequests();

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void feedbackReachesTheBackend() throws Exception {
		// nanoTime makes the content unique, so the loop below finds this test's entry among all
		// feedback BackendStub has collected.
		String content = "The banner is great " + System.nanoTime();
		WeaverService.getInstance().dispatchRequest(
				RequestGen.magicshowPostFeedback("token-t2", 2, content, "me@example.com", listener));

		WeaverRequest req = listener.poll(10);
		assertNotNull(req);
		assertEquals(200, req.getResponseCode());
		Map<String, Object> got = null;
		for (Map<String, Object> f : BackendStub.feedback()) {
			if (content.equals(f.get("content"))) {
				got = f;
			}
		}
		assertNotNull(got);
		assertEquals("token-t2", got.get("token"));
		// BackendStub holds the type as text, so the number 2 sent is compared as "2".
		assertEquals("2", got.get("type"));
		assertEquals("me@example.com", got.get("contact"));
	}

	@Test
	public void refusedFeedbackIsNotOkAndKeepsTheServersReason() throws Exception {
		// A blank content with an empty contact is the request the server refuses.
		WeaverService.getInstance().dispatchRequest(
				RequestGen.magicshowPostFeedback("token-t2", 2, " ", "", listener));

		WeaverRequest req = listener.poll(10);
		assertNotNull(req);
		// Neither the success code nor the unreachable code: a refusal is expected to keep its own
		// code.
		assertTrue(req.getResponseCode() != 200 && req.getResponseCode() != 700);
		AbstractJsonObject answer = (AbstractJsonObject) req.getResponse();
		assertEquals("1", answer.getError_code());
		assertEquals("content is empty", answer.getError_info());
	}

	@Test
	public void unreachableServerGives700() throws Exception {
		// every plain HTTP connection of this JVM goes to a proxy port where nothing listens
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "1");
		try {
			WeaverService.getInstance().dispatchRequest(
					RequestGen.magicshowPostFeedback("token-t2", 2, "lost " + System.nanoTime(), "", listener));
			// A longer wait than the other tests, leaving time for the failing connection attempt.
			WeaverRequest req = listener.poll(15);
			assertNotNull(req);
			assertEquals(700, req.getResponseCode());
			assertNull(req.getResponse());
		} finally {
			// Cleared in finally, so later tests in the same JVM connect directly again even if an
			// assertion failed.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
