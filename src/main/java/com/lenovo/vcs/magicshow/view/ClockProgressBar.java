/*
 * Draws three drawables sized to the largest square that fits inside the padding, and rotates the
 * two hand images about that square's centre. autoStart drives a linear 0..1 ValueAnimator whose
 * update listener turns elapsed cycles into angles and invalidates; onDraw then reads those
 * angles. stop detaches all listeners before cancelling. Because autoStart and detach both call
 * stop, at most one animator runs and none outlives the window.
 */
package com.lenovo.vcs.magicshow.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lenovo.vcs.magicshow.R;

/**
 * Clock-style spinner: a dial with an hour and a minute hand. During one animation cycle the
 * minute hand turns once around the dial and the hour hand a twelfth of it, clockwise, or
 * counter-clockwise when started reversed.
 */
public class ClockProgressBar extends View {

    private final Drawable mDial;
    private final Drawable mHourHand;
    private final Drawable mMinuteHand;
    private ValueAnimator mAnimator;
    /** Minute-hand angle in degrees, 0 = twelve o'clock. */
    private float mMinuteAngle;
    private float mHourAngle;

    public ClockProgressBar(Context context) {
        this(context, null);
    }

    public ClockProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDial = getResources().getDrawable(R.drawable.clock_dial);
        mHourHand = getResources().getDrawable(R.drawable.clock_hand_hour);
        mMinuteHand = getResources().getDrawable(R.drawable.clock_hand_minute);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the dial's natural size plus padding. The max with 0 covers drawables that
        // report -1 for no intrinsic size, and resolveSize lets the parent's spec cap the result.
        int w = Math.max(mDial.getIntrinsicWidth(), 0) + getPaddingLeft() + getPaddingRight();
        int h = Math.max(mDial.getIntrinsicHeight(), 0) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The box is square so the dial isn't stretched. For example, 200x120 of content gives a
        // 120 px square, centred horizontally.
        int size = Math.min(contentW, contentH);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        int half = size / 2;
        // Casting cx and cy to int truncates, so with odd sizes the box can sit up to half a pixel
        // off the rotation centre.
        int l = (int) cx - half;
        int t = (int) cy - half;

        mDial.setBounds(l, t, l + size, t + size);
        mDial.draw(canvas);

        // The hand images point at twelve o'clock and fill the dial's box, centred on it.
        canvas.save();
        canvas.rotate(mHourAngle, cx, cy);
        mHourHand.setBounds(l, t, l + size, t + size);
        mHourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(mMinuteAngle, cx, cy);
        mMinuteHand.setBounds(l, t, l + size, t + size);
        mMinuteHand.draw(canvas);
        canvas.restore();
    }

    /**
     * Starts turning the hands; a running animation is stopped first.
     *
     * @param reverse  turn counter-clockwise
     * @param repeat   extra cycles after the first, ValueAnimator.INFINITE (-1) for endless
     * @param duration length of one cycle in ms
     * @param listener gets the animation events, may be null
     */
    public void autoStart(final boolean reverse, int repeat, int duration,
            Animator.AnimatorListener listener) {
        stop();
        // The angles continue from where the hands are now, so a restart after stop doesn't make
        // them jump.
        final float startMinute = mMinuteAngle;
        final float startHour = mHourAngle;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(repeat);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The cycle counter lives in this listener instance, so each autoStart begins counting
            // turns from zero.
            private int mCycle = 0;
            private float mLast = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // A fraction lower than the previous one means the animator repeated and restarted
                // at 0. Counting these drops gives the total turns across repeats. Example: after
                // one cycle and a quarter, turns = 1.25, so the minute hand has moved 450 (shown
                // at 90) degrees and the hour hand 37.5 degrees.
                if (fraction < mLast) {
                    mCycle++;
                }
                mLast = fraction;
                float turns = mCycle + fraction;
                float sign = reverse ? -1f : 1f;
                // Java's % keeps the sign of its left operand, so reversed angles run between 0
                // and -360. Canvas.rotate treats negative angles as counter-clockwise, so they
                // draw correctly.
                mMinuteAngle = (startMinute + sign * 360f * turns) % 360f;
                mHourAngle = (startHour + sign * 30f * turns) % 360f;
                invalidate();
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    /**
     * Cancels the animation without notifying its listener (ValueAnimator.cancel would also
     * report an end); the hands stay where they are.
     */
    public void stop() {
        if (mAnimator != null) {
            // The field is cleared before cancelling, so a second stop call, or an autoStart made
            // during cancel, finds no running animator.
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
