/*
 * Scroll state is two numbers: mCurrentX, the offset the children are laid out at, and mNextX, the
 * offset wanted next. Touch gestures and the fling Scroller only move mNextX and request layout.
 * onLayout clamps mNextX to 0..mMaxX, drops children that moved fully off-screen into a recycle
 * queue, adds adapter views at both edges, shifts every child by the difference, and finally
 * commits mNextX as mCurrentX. mMaxX stays unbounded until the last adapter item has been
 * measured.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out left to right and scrolls sideways, keeping only the visible
 * items as children and reusing the ones scrolled out. The scroll offset in px is reported through
 * ScrollDistanceListener after every change, and a touch-down through onPressDown.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface ScrollDistanceListener {
        void onDistanceChange(int scrollX);

        void onPressDown();
    }

    private ListAdapter mAdapter;
    private ScrollDistanceListener mDistanceListener;
    /** Adapter position of the child left of the first visible one. */
    private int mLeftViewIndex = -1;
    /** Adapter position of the child right of the last visible one. */
    private int mRightViewIndex = 0;
    /**
     * Offset in px already applied to the children. Its difference from mNextX is the shift the
     * next onLayout performs.
     */
    private int mCurrentX;
    private int mNextX;
    /**
     * Largest scroll offset allowed. It stays unbounded until fillListRight adds the last item and
     * computes it.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first child relative to this view (0 or negative). */
    private int mDisplayOffset = 0;
    /**
     * Set by the data observer and read and cleared in onLayout; both sides synchronize on this
     * view.
     */
    private boolean mDataChanged = false;
    /**
     * Views scrolled out are kept here and passed to the adapter as convertView for the next item
     * added on either side.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data makes the old positions meaningless, so everything, including the
            // scroll offset, returns to zero. onChanged, by contrast, keeps the offset.
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted while a fling is still running, so another layout happens on a later message and the
     * Scroller advances one step per pass.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling at its current position.
                mScroller.forceFinished(true);
                if (mDistanceListener != null) {
                    mDistanceListener.onPressDown();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                synchronized (HorizontalListView.this) {
                    // Velocity is negated because the content moves opposite to the finger. The
                    // fling is bounded by 0 and mMaxX, and onLayout clamps again once mMaxX
                    // becomes known.
                    mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                }
                requestLayout();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                synchronized (HorizontalListView.this) {
                    // distanceX is positive when the finger moves left, which advances the offset
                    // toward later items.
                    mNextX += (int) distanceX;
                }
                requestLayout();
                return true;
            }
        });
    }

    public void setDistanceListener(ScrollDistanceListener listener) {
        mDistanceListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Resetting also zeroes the scroll, so a new adapter always starts at its first item.
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private synchronized void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mRemovedViewQueue.clear();
        requestLayout();
    }

    /**
     * Position -1 appends on the right and 0 inserts on the left. addViewInLayout adds the child
     * without triggering another layout request.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // The width is unspecified so each item takes its own natural width; the height is capped
        // at this view's height.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }

        if (mDataChanged) {
            // Rebuilds all children from the new data, keeping the scroll offset.
            int oldCurrentX = mCurrentX;
            mLeftViewIndex = -1;
            mRightViewIndex = 0;
            mDisplayOffset = 0;
            mCurrentX = 0;
            mMaxX = Integer.MAX_VALUE;
            removeAllViewsInLayout();
            mRemovedViewQueue.clear();
            // Setting mNextX rather than mCurrentX makes this pass refill from item 0 and shift by
            // the whole old offset. The items needed at that offset are therefore added and
            // positioned below.
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        // While a fling runs, the Scroller's current position replaces any offset set by a
        // gesture.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping also stops the fling, so it doesn't keep pushing past either end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far the children move, and it is negative when scrolling toward later items.
        // Example: mCurrentX 100 and mNextX 160 give dx -60, so every child moves 60 px left.
        int dx = mCurrentX - mNextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // fillList may have found the end of the list and lowered mMaxX below mNextX.
        if (mNextX > mMaxX) {
            // Example: mNextX 500 with mMaxX 420 gives back = 80. The children are shifted 80 px
            // right, items that now fit on the left are added, and all of them are laid out again.
            int back = mNextX - mMaxX;
            mNextX = mMaxX;
            positionItems(back);
            fillListLeft(getChildCount() > 0 ? getChildAt(0).getLeft() : 0, 0);
            positionItems(0);
        }

        int oldX = mCurrentX;
        mCurrentX = mNextX;
        // The listener hears only real changes, and only after the children are in place.
        if (oldX != mCurrentX && mDistanceListener != null) {
            mDistanceListener.onDistanceChange(mCurrentX);
        }

        // Each layout pass advances the Scroller once and posts the next pass until the fling
        // finishes.
        if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
    }

    private void fillList(int dx) {
        // With no child left, the next item starts where the removed ones ended.
        int edge = mDisplayOffset;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        // Both sides are filled against their post-shift positions, because dx is added to every
        // edge test.
        fillListRight(edge, dx);

        edge = mDisplayOffset;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Items are added until the right edge, after the coming shift, reaches the view's width
        // or the adapter runs out.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // When the last item is added, the offset that puts its right edge at the view's
                // right edge becomes mMaxX. Example: mCurrentX 0, edge 1300 and width 1080 give
                // 220. A list narrower than the view gives 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // mLeftViewIndex reaching -1 means item 0 is shown, so filling stops there.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            // mDisplayOffset moves left by each added width, so positionItems starts from the new
            // first child.
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child whose right edge will be at or left of 0 after the shift is dropped. Its width
        // is added to mDisplayOffset so the new first child keeps its place.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // The same happens on the right: children whose left edge will be at or beyond the width
        // return to the queue, and mRightViewIndex steps back so they can be re-added later.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // The shift is applied once to the offset, and the children are then laid out edge to
            // edge from it.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector always sees it too, so scrolling
        // works even over a child that handles touches.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
