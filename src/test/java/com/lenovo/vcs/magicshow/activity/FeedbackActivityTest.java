/*
 * Tests for the feedback screen, which sends what was typed when the title bar's right button is
 * tapped. BackendStub keeps every feedback it received as a map. Each test uses a contact made
 * unique with System.nanoTime, so the lookup helper finds only that test's entry and never one
 * left by another test.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/**
	 * Returns the first recorded feedback whose "contact" equals the given value, or null when
	 * nothing with that contact reached the backend.
	 */
	private static Map<String, Object> feedbackWithContact(String contact) {
		for (Map<String, Object> f : BackendStub.feedback()) {
			if (contact.equals(f.get("contact"))) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void sendsTypedTextAndThanks() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		String contact = "mail-" + System.nanoTime() + "@example.com";
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("  The music stops after cutting.  ");
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText(contact);

		feedback.findViewById(R.id.title_bar_more_right).performClick();
		// Sending runs asynchronously, so the test waits for the success toast before reading the
		// backend's record.
		ScreenTestSupport.untilToast(feedback.getString(R.string.feedback_success));
		Map<String, Object> got = feedbackWithContact(contact);
		// The content arrives with its leading and trailing spaces trimmed.
		assertEquals("The music stops after cutting.", got.get("content"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void refusesBlankText() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		String contact = "mail-" + System.nanoTime() + "@example.com";
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText(contact);

		// Whitespace-only content is refused at once: the toast is already shown when the click
		// returns, the screen stays open and nothing is sent.
		feedback.findViewById(R.id.title_bar_more_right).performClick();
		assertEquals(feedback.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(null, feedbackWithContact(contact));
	}
}
