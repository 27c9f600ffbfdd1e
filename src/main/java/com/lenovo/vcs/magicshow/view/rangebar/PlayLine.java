package com.lenovo.vcs.magicshow.view.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A simple class for representing the line that marks the playback position.
 */
class PlayLine {

    private float mX;

    // The Y-Coordinate of the top of the line
    private float mY;

    private Paint mPaint;

    private static final int LINE_HEIGHT = 2;

    private int mHeight;


    /**
     * Constructor initializes all fields and sets the color of the line.
     * 
     * @param context
     *            The context.
     * @param y
     *            The Y-Coordinate of the top of the line.
     */
    PlayLine(Context context, float y, int connectingLineColor, float height) {
        mPaint = new Paint();

        // Initialize the color of the line.
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // Set the Y-Coordinate for the line
        mY = y;
        mHeight = (int) height;

    }

    /**
     * Takes an absolute canvas x. RangeBar adds the left thumb's position and centre offset before
     * calling.
     */
    public void setX(float x) {
        mX = x;
    }

    /**
     * Renders the play line in the canvas.
     * 
     * @param canvas
     *            The canvas to render the play line in.
     * @param lineHeight
     *            The height of the line.
     */
    void draw(Canvas canvas, float height, float lineHeight) {

        
        // LINE_HEIGHT serves as the bar's width here: a 2 px wide bar from mY down lineHeight
        // pixels.
        canvas.drawRect(
                 mX,
                 mY,
                 mX+LINE_HEIGHT,
                 mY+lineHeight,
                 mPaint);

    }

}
