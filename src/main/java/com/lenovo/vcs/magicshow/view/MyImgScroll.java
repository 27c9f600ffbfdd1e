/*
 * start builds one ImageView per URL and one inflated dot per page, hands the pages to a
 * ViewListPagerAdapter, and starts the timer. The page-change listener then keeps mCurIndex and
 * the dot backgrounds in step with the selected page, whether it was chosen by swipe or by the
 * timer. The timer is a single Runnable re-posted on a main-looper Handler, so removing its
 * callbacks stops it. Touches pause it on down and restart it on up or cancel; detaching drops any
 * pending post.
 */
package com.lenovo.vcs.magicshow.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.vcs.magicshow.common.ImageLoadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: one page per image URL, loaded through ImageLoadManager (so the files land where
 * generateFilePath points), one dot per page, and a timer that moves to the next page every
 * interval, wrapping to the first after the last. The timer pauses while a finger is down.
 */
public class MyImgScroll extends ViewPager {

    /**
     * Bound to the main looper, so the scroll task always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ImageView> mPages = new ArrayList<ImageView>();
    private final List<View> mDots = new ArrayList<View>();
    private int mIntervalMs;
    private int mFocusedDrawable;
    private int mNormalDrawable;
    private int mCurIndex;
    /** Set by startTimer, cleared by stopTimer; a touch pauses only a running timer. */
    private boolean mTimerOn;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Example: with 3 pages, page 2 moves to (2+1)%3 = 0, wrapping with a smooth scroll
            // back to the first page.
            if (mPages.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % mPages.size(), true);
            }
            // Re-posting from inside run is what makes the timer periodic; removeCallbacks breaks
            // the chain between runs.
            mHandler.postDelayed(this, mIntervalMs);
        }
    };

    public MyImgScroll(Context context) {
        super(context);
        init();
    }

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setCurrentItem from the timer or from start triggers this listener too, so the dots and
        // mCurIndex follow every page change.
        setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurIndex = position;
                updateDots(position);
            }
        });
    }

    /**
     * Builds the pages and dots for urls (copied; the caller's list may change later) and starts
     * the timer. May be called again with a new list; the caller clears dots first.
     *
     * @param dotLayout       layout inflated once per page into dots
     * @param dotViewId       view inside dotLayout whose background shows the state
     * @param focusedDrawable background of the current page's dot
     * @param normalDrawable  background of the other dots
     */
    public void start(Activity activity, ArrayList<String> urls,
            View.OnClickListener listener, int intervalMs, LinearLayout dots,
            int dotLayout, int dotViewId, int focusedDrawable, int normalDrawable) {
        stopTimer();
        mIntervalMs = intervalMs;
        mFocusedDrawable = focusedDrawable;
        mNormalDrawable = normalDrawable;

        mPages.clear();
        for (String url : new ArrayList<String>(urls)) {
            ImageView page = new ImageView(activity);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setOnClickListener(listener);
            ImageLoadManager.getInstance().setDrawableByUrl(url, page, null, 1);
            mPages.add(page);
        }

        mDots.clear();
        if (dots != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i = 0; i < mPages.size(); i++) {
                // Inflated with the container as parent so the dot keeps its layout params;
                // attachToRoot is false, and the item is then added explicitly.
                View item = inflater.inflate(dotLayout, dots, false);
                dots.addView(item);
                // If dotViewId isn't found, null is stored, and updateDots skips that entry.
                mDots.add(item.findViewById(dotViewId));
            }
        }

        // Set directly rather than relying on the page-change listener to fire for page 0.
        mCurIndex = 0;
        setAdapter(new ViewListPagerAdapter(mPages));
        setCurrentItem(0, false);
        updateDots(0);
        startTimer();
    }

    private void updateDots(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            View dot = mDots.get(i);
            if (dot != null) {
                dot.setBackgroundResource(i == position ? mFocusedDrawable : mNormalDrawable);
            }
        }
    }

    public void startTimer() {
        mTimerOn = true;
        // Removing first leaves a single pending post, so repeated calls don't stack up and scroll
        // faster.
        mHandler.removeCallbacks(mScrollTask);
        // With one page or no interval nothing is posted, and mTimerOn stays true anyway. A full
        // interval always passes before the first move.
        if (mPages.size() > 1 && mIntervalMs > 0) {
            mHandler.postDelayed(mScrollTask, mIntervalMs);
        }
    }

    public void stopTimer() {
        mTimerOn = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    /**
     * Position of the page shown, 0 .. number of images - 1.
     */
    public int getCurIndex() {
        return mCurIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTimerOn) {
            // ACTION_MASK strips the pointer index. Only the primary down, up and cancel actions
            // affect the timer.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only the pending post is removed. mTimerOn stays true so that the matching up or
                // cancel restarts the timer.
                mHandler.removeCallbacks(mScrollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The full interval restarts from the lift, so the page doesn't change right after
                // the finger leaves.
                startTimer();
                break;
            default:
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // mTimerOn is left unchanged, and nothing here re-posts on reattach, so the timer stays
        // off until start or startTimer is called again.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
