/*
 * Launches the app as a launcher would and walks through its screens with no person present. It
 * resolves the manifest's LAUNCHER activity, builds each activity with Robolectric and lets it run
 * until it starts another, saving a PNG of every screen. start drives the loop, and settle
 * advances the main looper while sleeping so background threads can answer. actLikeUser, swipeLeft
 * and tap send synthetic touches when a screen is a full-screen pager, and save and frames draw
 * the window into bitmaps. shot is the only shared state and numbers the pictures in the order
 * taken.
 */
package com.lenovo.vcs.magicshow.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.vcs.magicshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (not a test; run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}): the host's part
 * (TestHost), then the app as a launcher starts it. Robolectric creates the application from the
 * manifest; this launches the manifest's LAUNCHER activity, follows every activity it starts and
 * writes a picture of every screen shown to target/screens/NN_Activity.png. Where a screen waits
 * for the user, it acts like one: it swipes the pager to its last page and taps the button shown
 * there. Everything on screen comes from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** Simulated time a screen gets to settle or start the next one (ms). */
	private static final long SETTLE_MS = 8000;
	/**
	 * Simulated time per settle step; 8000 / 100 gives 80 steps per screen.
	 */
	private static final long STEP_MS = 100;
	/**
	 * Bounds the walk, so screens that keep starting one another cannot loop forever.
	 */
	private static final int MAX_SCREENS = 10;

	private final File screens = new File("target/screens");
	/**
	 * Source of the NN in file names; incremented before each save, so the first picture is 01.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		TestHost.setUp();
		screens.mkdirs();
		// Old pictures are deleted so a shorter run leaves none from an earlier, longer one.
		File[] old = screens.listFiles();
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
		Application app = RuntimeEnvironment.getApplication();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Restricting the query to this package resolves only the app's own launcher activities;
		// the first match is used.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no LAUNCHER activity");
		}
		// NEW_TASK, as a launcher sets it when starting from outside an activity.
		Intent next = launch.setClassName(app, found.get(0).activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Each pass builds the activity the previous one started; the walk stops when none was
		// started or after MAX_SCREENS passes.
		for (int i = 0; next != null && i < MAX_SCREENS; i++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			System.out.println("[start] " + cls.getSimpleName() + " <- " + next);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
			Activity activity = controller.get();
			next = settle(activity);
			// Saved after settling, so the picture shows the screen once its background work has
			// had time to fill it in.
			save(activity);
			// Only a screen that started nothing gets user input; if the tap starts an activity,
			// the second settle returns it for the next pass.
			if (next == null && actLikeUser(activity)) {
				next = settle(activity);
			}
		}
		System.out.println("[start] screens in " + screens.getAbsolutePath());
	}

	/**
	 * Runs the main looper for up to SETTLE_MS of simulated time, giving background work (backend
	 * answers, image loads) real time too; returns the activity the screen started, if any.
	 */
	private static Intent settle(Activity activity) throws InterruptedException {
		// Each step advances 100 ms of looper time and sleeps 15 ms of real time, so a full wait
		// is 8 s simulated and about 1.2 s real.
		for (long t = 0; t < SETTLE_MS; t += STEP_MS) {
			ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
			Thread.sleep(15);
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				// Runs what the screen left queued while starting the next activity before handing
				// the intent on.
				ShadowLooper.idleMainLooper();
				return started;
			}
		}
		return null;
	}

	/**
	 * A screen that waits with a full-screen pager (the guide): swipe to its last page, then tap
	 * the quit button shown there.
	 */
	private boolean actLikeUser(Activity activity) throws InterruptedException, IOException {
		View root = activity.getWindow().getDecorView();
		ViewPager pager = findPager(root);
		// Only a pager at least half the window tall counts as a screen waiting for the user; any
		// smaller pager is left alone.
		if (pager == null || pager.getAdapter() == null || pager.getHeight() < root.getHeight() / 2) {
			return false;
		}
		int last = pager.getAdapter().getCount() - 1;
		// Allows two swipes per page plus two, e.g. 8 tries for 4 pages (last = 3), in case a
		// swipe fails to turn the page; stops as soon as the last page is current.
		for (int i = 0; i < 2 * last + 2 && pager.getCurrentItem() < last; i++) {
			swipeLeft(pager);
		}
		System.out.println("[start] swiped to page " + (pager.getCurrentItem() + 1) + " of " + (last + 1));
		View quit = root.findViewById(R.id.quitguide);
		// isShown also requires every ancestor to be visible, so a button not shown on the current
		// page is never tapped.
		if (quit == null || !quit.isShown()) {
			return false;
		}
		// Pictures the last page before the tap leaves it.
		save(activity);
		tap(root, quit);
		return true;
	}

	/** A finger down and up on the middle of view. */
	private static void tap(View root, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre of the view in window coordinates, the frame in which root receives touches.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 50 ms gap between down and up keeps the touch a tap rather than a long press.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static ViewPager findPager(View v) {
		// Searches depth first, so the first pager in child order wins.
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ViewPager p = findPager(g.getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	/** A finger drawn from right to left across three quarters of the pager. */
	private static void swipeLeft(ViewPager pager) throws InterruptedException {
		float y = pager.getHeight() / 2f;
		// Runs from 85% to 10% of the width: on a 720 px pager the finger moves from 612 to 72.
		float from = pager.getWidth() * 0.85f;
		float to = pager.getWidth() * 0.1f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves, one 16 ms frame apart, give the pager a velocity to fling with.
		int steps = 10;
		for (int s = 1; s <= steps; s++) {
			frames(pager.getRootView(), 16);
			// Linear steps: step 5 of 10 is halfway, x = 342 in the 720 px example.
			float x = from + (to - from) * s / steps;
			pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
		// A second of frames after release lets the page finish scrolling into place.
		frames(pager.getRootView(), 1000);
	}

	/**
	 * Lets ms of screen time pass frame by frame; each frame draws the window, which moves the
	 * scrolling animations on as a display would.
	 */
	private static void frames(View root, long ms) {
		// Math.max(1, …) because createBitmap rejects a zero size, which a window not yet laid out
		// reports.
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		// 16 ms per frame, so 1000 ms draws 63 frames.
		for (long t = 0; t < ms; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
		frame.recycle();
	}

	/** Draws the window of activity into target/screens/NN_Name.png. */
	private void save(Activity activity) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth();
		int h = decor.getHeight();
		// A window not yet laid out reports 0; it is measured and laid out at the display size so
		// the picture is not empty.
		if (w == 0 || h == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// %02d with ++shot gives 01_Name.png for the first screen.
		File file = new File(screens, String.format("%02d_%s.png", ++shot, activity.getClass().getSimpleName()));
		OutputStream out = new FileOutputStream(file);
		try {
			// Closed in finally so a failed compress does not leave the file open.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("[start] screen " + file.getName() + " (" + w + "x" + h + ")");
	}
}
