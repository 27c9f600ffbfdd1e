/*
 * Converts milliseconds to x positions along the padded width, then paints in order: the reached
 * bar, an optional percentage label, the unreached bar, the tip marks and the blinking cursor, all
 * with one shared Paint. The setters only store state and invalidate. setIsShowFlashing also
 * starts or stops a self-reposting Runnable that toggles mFlashOn every 500 ms, and the attach and
 * detach callbacks resume or drop that Runnable. Colours, heights and widths come from styled
 * attributes, with density-scaled defaults.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.vcs.magicshow.R;

/**
 * Horizontal recording bar measured in ms (max_progress, 15000 by default). The reached part is
 * drawn up to the progress, then optional text, then the unreached part. Tip marks sit at the
 * 3 s minimum and at 10 s while enabled; while flashing is on a cursor blinks at the reached end.
 * When selected (last part marked for deletion) the reached part is drawn half transparent.
 */
public class NumberProgressBar extends View {
    /**
     * The tips sit on the same ms scale as the progress, so changing max_progress moves them along
     * the bar.
     */
    private static final int MIN_TIP_MS = 3 * 1000;
    private static final int TEN_TIP_MS = 10 * 1000;
    private static final int FLASH_PERIOD_MS = 500;
    /**
     * Attribute value that means the label is shown; any other value hides it.
     */
    private static final int TEXT_VISIBLE = 0;

    private int mMaxProgress;
    private int mProgress;
    private int mReachedColor;
    private int mUnreachedColor;
    private float mReachedBarHeight;
    private float mUnreachedBarHeight;
    private float mTextSize;
    private int mTextColor;
    private float mTextOffset;
    private float mFlashingBarWidth;
    private int mFlashingColor;
    private int mMaxTipColor;
    private int mMinTipColor;
    private float mTipWidth;
    private boolean mTextVisible;

    private boolean mIsShowFlashing;
    private boolean mFlashOn;
    // Both tips show until the recorder reports the time reached.
    private boolean mIsShowMinTip = true;
    private boolean mIsShowTenTip = true;

    /**
     * Shared by all drawing, so every use sets its colour, and the label also sets its text size,
     * first.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mFlashTask = new Runnable() {
        @Override
        public void run() {
            mFlashOn = !mFlashOn;
            invalidate();
            postDelayed(this, FLASH_PERIOD_MS);
        }
    };

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // density converts the dp defaults to px, and scaledDensity does the same for the sp text
        // size. For example, at density 2 the bars default to 12 px high.
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar,
                defStyle, 0);
        mMaxProgress = a.getInt(R.styleable.NumberProgressBar_max_progress, 15 * 1000);
        mProgress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
        mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color,
                Color.rgb(255, 115, 192));
        mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color,
                Color.rgb(204, 204, 204));
        mReachedBarHeight = a.getDimension(
                R.styleable.NumberProgressBar_progress_reached_bar_height, 6 * density);
        mUnreachedBarHeight = a.getDimension(
                R.styleable.NumberProgressBar_progress_unreached_bar_height, 6 * density);
        mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size,
                10 * scaledDensity);
        mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, mReachedColor);
        mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset,
                3 * density);
        mFlashingBarWidth = a.getDimension(
                R.styleable.NumberProgressBar_progress_flashing_bar_width, 3 * density);
        mFlashingColor = a.getColor(R.styleable.NumberProgressBar_progress_flashing_color,
                Color.WHITE);
        mMaxTipColor = a.getColor(R.styleable.NumberProgressBar_progress_max_tip_color,
                Color.WHITE);
        mMinTipColor = a.getColor(R.styleable.NumberProgressBar_progress_min_tip_color,
                Color.WHITE);
        mTipWidth = a.getDimension(R.styleable.NumberProgressBar_progress_tip_width,
                2 * density);
        mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility,
                TEXT_VISIBLE) == TEXT_VISIBLE;
        a.recycle();
        // A zero or negative max is replaced here, which keeps the divisions in xOfMs and the
        // label valid.
        if (mMaxProgress <= 0) {
            mMaxProgress = 15 * 1000;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the thicker of the two bars, or the text size when the label shows, plus
        // padding. The width takes whatever the parent offers.
        int wanted = (int) Math.ceil(Math.max(Math.max(mReachedBarHeight, mUnreachedBarHeight),
                mTextVisible ? mTextSize : 0)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    private float getBarWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float xOfMs(int ms) {
        // Linear map. Example: with a 1000 px bar, 20 px of left padding and a 15000 ms max, 3000
        // ms lands at 20 + 200 = 220 px. The product is computed as float, so large ms values
        // don't overflow int.
        return getPaddingLeft() + getBarWidth() * ms / mMaxProgress;
    }

    /**
     * The x position, in this view's coordinates, where the reached part ends.
     */
    public float getReachRightX() {
        return xOfMs(mProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float reachRight = getReachRightX();

        mPaint.setStyle(Paint.Style.FILL);
        float unreachedLeft = reachRight;
        if (mTextVisible) {
            // The long multiplication avoids int overflow; for example, 7500 of 15000 gives 50%.
            String text = (int) (mProgress * 100L / mMaxProgress) + "%";
            mPaint.setTextSize(mTextSize);
            float textWidth = mPaint.measureText(text);
            // The label follows the reached end but is pulled back so it never runs past the right
            // edge. The reached bar is then cut short so a gap of mTextOffset remains before the
            // label.
            float textLeft = Math.min(reachRight + mTextOffset, right - textWidth);
            reachRight = Math.min(reachRight, textLeft - mTextOffset);
            mPaint.setColor(mTextColor);
            canvas.drawText(text, textLeft,
                    centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
            // The unreached part starts one offset after the label, so the label sits in a gap
            // between the two bars.
            unreachedLeft = textLeft + textWidth + mTextOffset;
        }

        // Nothing is drawn at zero progress, or when the label has pushed the reached end back to
        // the left edge.
        if (reachRight > left) {
            mPaint.setColor(mReachedColor);
            if (isSelected()) {
                // setColor resets alpha to the colour's own value, so the half transparency
                // applies to this rect only and later colours are opaque again.
                mPaint.setAlpha(0x80);
            }
            canvas.drawRect(left, centerY - mReachedBarHeight / 2, reachRight,
                    centerY + mReachedBarHeight / 2, mPaint);
        }
        if (unreachedLeft < right) {
            mPaint.setColor(mUnreachedColor);
            canvas.drawRect(unreachedLeft, centerY - mUnreachedBarHeight / 2, right,
                    centerY + mUnreachedBarHeight / 2, mPaint);
        }

        // The tips and the cursor span the thicker bar's height, so they show over both parts.
        float tipHalf = Math.max(mReachedBarHeight, mUnreachedBarHeight) / 2;
        if (mIsShowMinTip) {
            float x = xOfMs(MIN_TIP_MS);
            mPaint.setColor(mMinTipColor);
            canvas.drawRect(x, centerY - tipHalf, x + mTipWidth, centerY + tipHalf, mPaint);
        }
        if (mIsShowTenTip) {
            float x = xOfMs(TEN_TIP_MS);
            mPaint.setColor(mMaxTipColor);
            canvas.drawRect(x, centerY - tipHalf, x + mTipWidth, centerY + tipHalf, mPaint);
        }
        if (mIsShowFlashing && mFlashOn) {
            // The cursor is placed at the true progress end, not at the shortened reached bar, so
            // with the label shown it can fall in the label's gap.
            float x = getReachRightX();
            mPaint.setColor(mFlashingColor);
            // Clipped at the right edge, so at full progress the cursor doesn't spill into the
            // padding.
            canvas.drawRect(x, centerY - tipHalf, Math.min(x + mFlashingBarWidth, right),
                    centerY + tipHalf, mPaint);
        }
    }

    /**
     * Progress in ms, clamped to 0..max_progress.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        mProgress = progress;
        invalidate();
    }

    public void setIsShowFlashing(boolean isShowFlashing) {
        mIsShowFlashing = isShowFlashing;
        // Any pending toggle is dropped first, so repeated calls never run two blink loops.
        removeCallbacks(mFlashTask);
        // Turning flashing on shows the cursor at once, and the first toggle hides it 500 ms
        // later.
        mFlashOn = isShowFlashing;
        if (isShowFlashing) {
            postDelayed(mFlashTask, FLASH_PERIOD_MS);
        }
        invalidate();
    }

    public void setIsShowMinTip(boolean isShowMinTip) {
        mIsShowMinTip = isShowMinTip;
        invalidate();
    }

    public void setIsShowTenTip(boolean isShowTenTip) {
        mIsShowTenTip = isShowTenTip;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the blink loop, so it is restarted here if flashing is still on.
        // Removing first prevents a second loop.
        if (mIsShowFlashing) {
            removeCallbacks(mFlashTask);
            postDelayed(mFlashTask, FLASH_PERIOD_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting Runnable so it doesn't keep posting while the view is
        // off-screen.
        removeCallbacks(mFlashTask);
        super.onDetachedFromWindow();
    }
}
