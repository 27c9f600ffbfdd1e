/*
 * Drives the promotion-message flow end to end against the backend. The app fetches the active
 * time window and schedules a daily alarm, and the alarm's receiver fetches messages and posts
 * notifications. Tests call triggerAlarm, read the scheduled alarm from the shadow AlarmManager
 * and deliver its saved intent by hand. They then poll the shadow NotificationManager, whose
 * custom views titleOf reads.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.NotifyActivity;
import com.lenovo.vcs.magicshow.base.json.ActiveTime;
import com.lenovo.vcs.magicshow.common.utils.TimeUtil;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.threadpool.MsExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PromotionMsgManagerTest {
	/**
	 * Milliseconds in a day, which is also the alarm's expected repeat interval.
	 */
	private static final long DAY = 86400000L;
	private Context app;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The backend's window outlives a test, so each test ends by restoring the data file's
		// value.
		BackendStub.setActiveTime("19:00", "22:30"); // as in the stand-in's data file
	}

	@Test
	public void dailyAlarmFetchesActiveMessagesAndTheirNotificationOpensTheLink() throws Exception {
		syncActiveTime("0:00", "23:59"); // the whole day is active
		// nanoTime makes the title unique, so messages added earlier cannot match it.
		String title = "Tonight " + System.nanoTime();
		String link = "http://www.appserver.example/event.html";
		// Type 2 is the same type that the second test marks as checked today.
		BackendStub.addPromotionMessage(title, "Come and record", link, 2);

		PromotionMsgManager.getInstance(app).triggerAlarm(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm();
		// One day between repeats, and with a whole-day window the first trigger falls today.
		assertEquals(DAY, alarm.interval);
		assertTrue("first alarm today", TimeUtil.isSameDay(alarm.triggerAtTime, System.currentTimeMillis()));
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(GetPromotionMsgReceiver.class.getName(), fired.getComponent().getClassName());

		// The alarm's saved intent is delivered to a new receiver by hand, as if the alarm had
		// fired.
		new GetPromotionMsgReceiver().onReceive(app, fired);
		final String shown = title;
		Poll.waitFor("notification " + title, new Callable<Boolean>() {
			public Boolean call() {
				return titles().contains(shown);
			}
		});
		// one per message of the active category: the data file's "Evening show" and the new one
		Poll.waitFor("both notifications", new Callable<Boolean>() {
			public Boolean call() {
				return titles().contains("Evening show");
			}
		});
		List<String> titles = titles();
		// The first and last index match only when the new title was posted exactly once.
		assertEquals(titles.toString(), titles.indexOf(title), titles.lastIndexOf(title));
		// Messages of other types must not be posted.
		assertTrue(titles.toString(), !titles.contains("New effects") && !titles.contains("Magic lessons"));

		Notification noti = notificationTitled(title);
		noti.contentIntent.send();
		// Idles the main looper after sending, so the activity start the intent queues is recorded
		// before it is read.
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(link, open.getStringExtra(NotifyActivity.INTENT_KEY_URL));
		NotifyActivity page = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.set_notify_webview);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void activeTypeCheckedTodayIsNotFetchedAndAlarmWaitsForTomorrow() throws Exception {
		// This is the completed-task count before the test's own work; the wait below needs two
		// more, the sync and the receiver's check.
		final long done = MsExecutor.getInstance().getCompletedTaskCount();
		syncActiveTime("0:00", "23:59"); // one task; the receiver's own sync is then throttled
		long now = System.currentTimeMillis();
		// Marks type 2 as checked now, so the alarm skips today and the receiver should fetch
		// nothing.
		PmXmlHelper.saveCheckTime(app, now, 2);

		PromotionMsgManager.getInstance(app).triggerAlarm(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm();
		assertTrue("first alarm tomorrow", TimeUtil.isSameDay(alarm.triggerAtTime, now + DAY));

		new GetPromotionMsgReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Poll.waitFor("the check to run", new Callable<Boolean>() {
			public Boolean call() {
				return MsExecutor.getInstance().getCompletedTaskCount() >= done + 2;
			}
		});
		// No condition can show that nothing arrived, so the test idles 25 × 20 ms, about 500 ms,
		// before asserting there are no notifications.
		for (int i = 0; i < 25; i++) { // an answer would come within a few hundred ms
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(new ArrayList<String>(), titles());
	}

	@Test
	public void activeTimeIsTakenFromServerAndAnInvalidOneFallsBackToDefault() {
		syncActiveTime("8:15", "21:45");

		// the next day's sync gets a window that ends before it starts
		PmXmlHelper.saveLastSyncTime(app, System.currentTimeMillis() - DAY);
		// newProcess zeroes the in-memory lastSyncTime and the stored one is a day old, so the
		// next fetch is not throttled.
		TestHost.newProcess(); // past the 10 s throttle
		// 22:00 to 1:00 ends before it starts, so syncActiveTime waits only for the hours to
		// change, and the stored window becomes the default.
		syncActiveTime("22:00", "1:00");
		ActiveTime stored = PmXmlHelper.getActiveTime(app);
		assertEquals("19:30-22:30", stored.getStartHour() + ":" + stored.getStartMinute() + "-" + stored.getEndHour()
				+ ":" + stored.getEndMinute());
	}

	/** The backend's window, fetched by the app; waits until the app stored a new one. */
	private void syncActiveTime(String begin, String end) {
		BackendStub.setActiveTime(begin, end);
		// Kept so a change can be detected when the served window is invalid and cannot be
		// matched.
		final ActiveTime before = PmXmlHelper.getActiveTime(app);
		final String[] b = begin.split(":");
		final String[] e = end.split(":");
		// Uses the app's own validity rule to predict whether the window will be stored as served.
		final boolean valid = ActiveTime.isValidActiveTime(new ActiveTime(Integer.parseInt(b[0]),
				Integer.parseInt(b[1]), Integer.parseInt(e[0]), Integer.parseInt(e[1])));
		PromotionMsgManager.getActiveTimeFromServer(app);
		Poll.waitFor("active time " + begin + "-" + end, new Callable<Boolean>() {
			public Boolean call() {
				ActiveTime t = PmXmlHelper.getActiveTime(app);
				if (valid) {
					return t.getStartHour() == Integer.parseInt(b[0]) && t.getStartMinute() == Integer.parseInt(b[1])
							&& t.getEndHour() == Integer.parseInt(e[0]) && t.getEndMinute() == Integer.parseInt(e[1]);
				}
				// For an invalid window, any change of start or end hour counts as done, so a
				// default that shares both hours with the stored window would time out; from
				// 8:15-21:45, the default's 19 and 22 both differ.
				return t.getStartHour() != before.getStartHour() || t.getEndHour() != before.getEndHour();
			}
		});
	}

	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			out.add(titleOf(n));
		}
		return out;
	}

	private Notification notificationTitled(String title) {
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (title.equals(titleOf(n))) {
				return n;
			}
		}
		throw new AssertionError("no notification " + title);
	}

	private String titleOf(Notification n) {
		// Inflates the notification's custom RemoteViews into a throwaway parent to read the title
		// view's text; a notification without a contentView would throw.
		TextView tv = (TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_username);
		return tv.getText().toString();
	}
}
