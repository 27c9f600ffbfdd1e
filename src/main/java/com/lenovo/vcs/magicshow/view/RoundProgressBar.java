/*
 * Draws progress as a ring with an arc or a pie sector and an optional percentage. The constructor
 * reads XML attributes, with dp defaults scaled by screen density. setMax and setProgress change
 * max and progress under the object's lock and then call postInvalidate, which may be called from
 * any thread. onDraw copies both values under the same lock, so one frame never pairs a progress
 * with a max it was not clamped to. All geometry is derived from the current view size on every
 * draw.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.vcs.magicshow.R;

/**
 * Round progress indicator: a ring in roundColor, the progress as an arc (STROKE) or a sector
 * (FILL) in roundProgressColor, and the percentage in the middle. Progress is clamped to 0..max.
 * The setters may be called from any thread.
 */
public class RoundProgressBar extends View {
    /**
     * The style attribute is read as an int; any value other than FILL is drawn as STROKE.
     */
    private static final int STROKE = 0;
    private static final int FILL = 1;

    /**
     * Paint and oval are reused on every draw to avoid allocating in onDraw, so each section below
     * resets the paint settings it needs.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts the dp defaults to pixels: at density 2, 15dp text becomes 30px and a 5dp ring
        // becomes 10px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar,
                defStyle, 0);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor,
                Color.rgb(0, 228, 255));
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.rgb(0, 202, 190));
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
        // max from XML is not checked here; a value of 0 or below makes onDraw show an empty arc
        // and 0% through its curMax > 0 checks.
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        // The TypedArray must not be used after recycle, so every attribute is read before this
        // line.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is inset by half the stroke so the ring's outer edge touches the view's
        // shorter side: a 200x100 view with roundWidth 10 gives 50 - 5 = 45.
        float radius = Math.min(centerX, centerY) - roundWidth / 2;
        // A view too small for its stroke draws nothing at all, the text included.
        if (radius <= 0) {
            return;
        }

        int curMax;
        int curProgress;
        // Local copies are taken under the lock shared with setMax and setProgress.
        synchronized (this) {
            curMax = max;
            curProgress = progress;
        }

        paint.setShader(null);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // For example, progress 25 of max 100 gives a 90 degree sweep.
        float sweep = curMax > 0 ? 360f * curProgress / curMax : 0;
        paint.setColor(roundProgressColor);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // In FILL style useCenter is true, which gives a pie sector; FILL_AND_STROKE with the
        // ring's stroke width still set lets the sector reach the ring's outer edge.
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // -90 degrees starts the arc at twelve o'clock, and a positive sweep runs clockwise.
            canvas.drawArc(oval, -90, sweep, true, paint);
        } else {
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        if (textIsDisplayable) {
            // The product is taken as a long so progress * 100 cannot overflow an int; the
            // division truncates, so 2 of 3 shows 66%.
            int percent = curMax > 0 ? (int) (curProgress * 100L / curMax) : 0;
            String text = percent + "%";
            // Stroke width 0 and FILL keep the glyphs from being outlined with the ring's stroke
            // width.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Baseline y = centerY - (ascent + descent) / 2 centers the glyph box, because ascent
            // is negative: ascent -28 and descent 7 put the baseline 10.5 px below the center.
            canvas.drawText(text, centerX - textWidth / 2,
                    centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    /**
     * A max below 1 is ignored. The current progress is clamped to the new max.
     */
    public void setMax(int max) {
        // A max below 1 is dropped without a redraw.
        if (max < 1) {
            return;
        }
        synchronized (this) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
        }
        // The redraw is requested outside the lock, so drawing never waits for it.
        postInvalidate();
    }

    public void setProgress(int progress) {
        synchronized (this) {
            // The argument is clamped to 0..max while the lock is held, so a concurrent setMax
            // cannot interleave: with max 100, 150 is stored as 100 and -5 as 0.
            if (progress < 0) {
                progress = 0;
            }
            if (progress > max) {
                progress = max;
            }
            this.progress = progress;
        }
        postInvalidate();
    }

    public void resetProgress() {
        setProgress(0);
    }

    public void setRoundColor(int roundColor) {
        // Takes effect on the next draw; no clamping or lock is involved.
        this.roundColor = roundColor;
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

    /**
     * Sets a drawable resource as the background behind the ring.
     */
    public void setBackground(int resId) {
        // Overloads View.setBackground(Drawable) by parameter type and hands the id to
        // setBackgroundResource.
        setBackgroundResource(resId);
    }
}
