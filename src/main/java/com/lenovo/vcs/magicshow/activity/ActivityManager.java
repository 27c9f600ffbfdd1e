/*
 * Process-wide singleton list of live activities, appended in creation order and guarded by the
 * instance lock. popAllActivityExceptOne finishes every entry except the last and relies on
 * onDestroy to remove them.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of this process that are alive, in the order they were created. BaseActivity
 * adds a screen in onCreate and takes it out again in onDestroy.
 */
public class ActivityManager {
    /**
     * Created lazily in getScreenManager under the class lock.
     */
    private static ActivityManager instance;
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        // Null and duplicates are ignored, so pushing the same activity twice leaves one entry at
        // its first position.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every screen except the one created last, which is the screen in front. The
     * finished screens leave the list through their own onDestroy.
     */
    public void popAllActivityExceptOne() {
        List<Activity> others;
        synchronized (this) {
            if (activityStack.size() <= 1) {
                return;
            }
            // Copied under the lock and finished outside it, because finish leads to onDestroy and
            // popActivity, which change the list; for example with [A, B, C] only A and B are
            // finished.
            others = new ArrayList<Activity>(activityStack.subList(0, activityStack.size() - 1));
        }
        for (Activity activity : others) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
