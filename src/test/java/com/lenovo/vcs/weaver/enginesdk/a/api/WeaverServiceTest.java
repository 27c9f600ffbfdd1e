/*
 * Tests that push WeaverAPI requests through WeaverService.dispatchRequest. In send, each test
 * waits for the shared FinishedRequests listener to return the finished request, then checks its
 * response code and parsed response. Accounts come from third-party logins whose ids carry
 * System.nanoTime, so each run gets accounts it has not used before. The random-call steps rely on
 * the order register, list, msg, unregister.
 */
package com.lenovo.vcs.weaver.enginesdk.a.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lenovo.vcs.apk.installer.c.http.model.ApkVersionJsonObject;
import com.lenovo.vcs.magicshow.host.FinishedRequests;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.user.json.UserLoginBy3rdPartyJsonObject;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Random-call requests built by WeaverAPI, dispatched through WeaverService to RandomCallLogic and
 * answered by the backend stand-in; the listener being called for requests nothing handles; and the
 * paths of the call requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaverServiceTest {
	/**
	 * Shared by every request of a test. send takes the next finished request from it, so requests
	 * go one at a time, and each must be collected before the next is sent.
	 */
	private final FinishedRequests listener = new FinishedRequests();

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void randomCallRequestsAndUpgradeAreAnswered() throws Exception {
		// a random-call account: the token of a 3rd-party (Weibo) login, as ThirdLoginHelper gets it
		UserLoginBy3rdPartyJsonObject login = (UserLoginBy3rdPartyJsonObject) send(WeaverAPI.userLoginBy3rdParty(
				"weibo-t2-" + System.nanoTime(), 3, "YOUR_WEAVER_APP_ID", "YOUR_WEAVER_APP_SECRET", listener))
				.getResponse();
		String token = login.getToken();
		assertNotNull(token);
		// A second account, so that the first one's list and messages contain someone other than
		// itself.
		UserLoginBy3rdPartyJsonObject other = (UserLoginBy3rdPartyJsonObject) send(WeaverAPI.userLoginBy3rdParty(
				"qq-t2-" + System.nanoTime(), 4, "YOUR_WEAVER_APP_ID", "YOUR_WEAVER_APP_SECRET", listener))
				.getResponse();

		assertEquals(200, send(WeaverAPI.randomCallRegister(other.getToken(), 60, listener)).getResponseCode());
		// Both accounts join the pool before the list is read. Otherwise the list for token would
		// contain no other user.
		assertEquals(200, send(WeaverAPI.randomCallRegister(token, 60, listener)).getResponseCode());
		// the answers reach the caller whole, as the server sent them
		WeaverRequest list = send(WeaverAPI.randomCallList(token, 0, 10, listener));
		assertEquals(200, list.getResponseCode());
		// The raw response text must hold the other account's userId as a JSON pair, which shows
		// the answer reaches the caller unchanged.
		assertTrue(list.getResponse().toString(), list.getResponse().toString().contains(
				"\"userId\":\"" + other.getUserId() + "\""));
		assertEquals(200, send(WeaverAPI.randomCallPicwallList(token, listener)).getResponseCode());
		WeaverRequest msg = send(WeaverAPI.randomCallMsg(token, 10, listener));
		// The message answer for token must name the other account, which registered just before.
		assertTrue(msg.getResponse().toString(), msg.getResponse().toString().contains(other.getUserId()));
		// an error_code other than "0" still gives 600
		assertEquals(600, send(WeaverAPI.randomCallList("unknown", 0, 10, listener)).getResponseCode());
		assertEquals(200, send(WeaverAPI.randomCallUnregister(token, listener)).getResponseCode());

		// upgrade of this app (branch "15"): an old version is offered the latest build
		WeaverRequest old = send(WeaverAPI.randomCallUpgrade("0.0.1", "15", listener));
		// "0.0.1" is older than the branch's latest version, so the answer carries a tag with
		// exactly one .apk file whose download URL ends in that file name. For "999.0" the tag
		// must be null.
		assertEquals(200, old.getResponseCode());
		ApkVersionJsonObject.WeaverVersionTag tag = ((ApkVersionJsonObject) old.getResponse()).getTag();
		assertNotNull(tag);
		assertEquals(1, tag.getFilesNumber());
		assertTrue(tag.getFiles()[0].getFilename().endsWith(".apk"));
		assertTrue(tag.getFiles()[0].getDownLoadURL().endsWith("/" + tag.getFiles()[0].getFilename()));
		WeaverRequest newest = send(WeaverAPI.randomCallUpgrade("999.0", "15", listener));
		assertEquals(200, newest.getResponseCode());
		assertNull(((ApkVersionJsonObject) newest.getResponse()).getTag());
	}

	@Test
	public void theListenerIsCalledForRequestsNothingHandles() throws Exception {
		WeaverRequest unknownHost = new WeaverRequest(StringUtility.generateUri("weaver", "nosuchhost", "/x"), listener);
		WeaverRequest unknownPath = new WeaverRequest(StringUtility.generateUri("weaver", "randomcall", "/nosuchpath"), listener);
		// register without expire_time: the handler's unboxing fails
		WeaverRequest failing = new WeaverRequest(StringUtility.generateUri("weaver", "randomcall", "/register"), listener);
		failing.addParameter("token", "any");

		for (WeaverRequest req : new WeaverRequest[] {unknownHost, unknownPath, failing}) {
			WeaverRequest done = send(req);
			// The listener must return the very object that was dispatched, not a copy.
			assertSame(req, done);
			// Any code other than 200 passes here, and the response must stay null.
			assertNotEquals(200, done.getResponseCode());
			assertNull(done.getResponse());
		}
	}

	@Test
	public void endCallHasItsOwnPath() {
		// Making a call and ending a call must go to different URI paths.
		assertNotEquals(WeaverAPI.sipMakeCall("someone", false, listener).getURI().getPath(),
				WeaverAPI.sipEndCall(7, listener).getURI().getPath());
	}

	/**
	 * Dispatches one request and waits up to 10, in the unit FinishedRequests.poll uses, for the
	 * listener. If no answer arrives, the test fails with the request named in the message.
	 */
	private WeaverRequest send(WeaverRequest req) throws InterruptedException {
		WeaverService.getInstance().dispatchRequest(req);
		WeaverRequest done = listener.poll(10);
		assertNotNull("listener not called for " + req, done);
		return done;
	}
}
