/*
 * State is a bounded FIFO of event maps plus the mSending flag, both guarded by the mPending lock.
 * The flag keeps at most one send task queued or running. recordAct sets it when it schedules
 * sendPending on the single daemon thread, and sendPending clears it when the queue empties or a
 * run stops for lack of network. Each event goes out as its own postForm, with the map as the form
 * fields.
 */
package com.lenovo.vcs.magicshow.bi;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;
import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Records user actions (page, event, target page) and reports them to the BI server. recordAct
 * only queues the event and returns; one background thread POSTs the queue in order. While there
 * is no network the events stay queued (the oldest are dropped beyond MAX_PENDING) and are sent
 * by the next recordAct that finds the network up, e.g. the one BIReportEventReceiver makes when
 * its retry alarm fires.
 */
public class WeaverRecorder {
	private static final String TAG = "WeaverRecorder";

	private static final String REPORT_URL = "http://api" + WeaverBaseAPI.getEnv() + ".appserver.example/1.0/bi/report";
	/**
	 * With 500 events queued, a new event first drops the oldest, so the queue never holds more
	 * than 500.
	 */
	private static final int MAX_PENDING = 500;

	private static WeaverRecorder sInstance = null;

	private final Context mContext;
	private final LinkedList<Map<String, Object>> mPending = new LinkedList<Map<String, Object>>();
	private boolean mSending = false;
	/**
	 * A single thread keeps events in order; daemon so it does not keep the process alive.
	 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private WeaverRecorder(Context context) {
		mContext = context;
	}

	public static synchronized WeaverRecorder getInstance(Context context) {
		// The application context is kept whenever there is one, so a screen passed in is not held
		// by the singleton.
		if (sInstance == null) {
			sInstance = new WeaverRecorder(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	/**
	 * Queues one event stamped with the current time. With now the queue is sent at once in the
	 * background; otherwise it waits for the next event sent with now. Never blocks or throws.
	 */
	public void recordAct(String user, String device, String page, String event, String toPage,
			String extra1, String extra2, boolean now) {
		try {
			Map<String, Object> act = new LinkedHashMap<String, Object>();
			act.put("user", user);
			act.put("device", device);
			act.put("page", page);
			act.put("event", event);
			act.put("toPage", toPage);
			act.put("extra1", extra1);
			act.put("extra2", extra2);
			// Stamped at record time, not send time, so queued events keep the moment they
			// happened.
			act.put("time", System.currentTimeMillis());
			boolean startSending = false;
			synchronized (mPending) {
				if (mPending.size() >= MAX_PENDING) {
					mPending.removeFirst();
				}
				mPending.addLast(act);
				// When a run is already going, its loop picks up the new event, so no second task
				// is started.
				if (now && !mSending) {
					mSending = true;
					startSending = true;
				}
			}
			Log.d(TAG, "recordAct " + page + " " + event + " -> " + toPage);
			if (startSending) {
				mSender.execute(mSendTask);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "recordAct failed", e);
		}
	}

	private final Runnable mSendTask = new Runnable() {
		@Override
		public void run() {
			sendPending();
		}
	};

	/**
	 * Sends the queue head first. An event leaves the queue once the server has answered (an
	 * answer with an error is not retried); without network or answer the rest stays queued.
	 */
	private void sendPending() {
		while (true) {
			Map<String, Object> act;
			synchronized (mPending) {
				// Peek rather than poll, so the event stays queued when sending it stops the run.
				act = mPending.peekFirst();
				if (act == null) {
					mSending = false;
					return;
				}
			}
			try {
				// Checked for each event, so losing the network during a run stops it before the
				// next send and keeps the rest.
				if (!CommonUtils.checkNetwork(mContext)) {
					Log.i(TAG, "no network, " + stopSending() + " events kept");
					return;
				}
				AbstractJsonObject answer = WeaverBaseAPI.postForm(REPORT_URL, act, AbstractJsonObject.class);
				// No answer, or an error_code other than "0", is only logged; the event is still
				// removed below.
				if (answer == null || !"0".equals(answer.getError_code())) {
					Log.w(TAG, "report of " + act.get("event") + " refused: "
							+ (answer == null ? null : answer.getError_info()));
				}
			} catch (NetworkErrorException e) {
				Log.w(TAG, "report failed, " + stopSending() + " events kept: " + e.getMessage());
				return;
			} catch (RuntimeException e) {
				// Any other failure drops only this event, and the loop goes on with the next.
				Log.e(TAG, "report of " + act.get("event") + " dropped", e);
			}
			synchronized (mPending) {
				// Removed only if still at the head: recordAct may have dropped it from a full
				// queue meanwhile, and then the new head must stay.
				if (mPending.peekFirst() == act) {
					mPending.removeFirst();
				}
			}
		}
	}

	/**
	 * Ends this sending run; returns the number of events kept for the next one.
	 */
	private int stopSending() {
		// Clears the flag under the same lock recordAct checks, so the next recordAct with now
		// starts a new run.
		synchronized (mPending) {
			mSending = false;
			return mPending.size();
		}
	}
}
