package com.lenovo.vcs.magicshow.view.rangebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lenovo.vcs.magicshow.R;

/**
 * A simple class that represents the visual characteristics of the selector
 * thumbs.
 */
class Thumb {

    private Context mContext;

    // The current x-coordinate of the thumb
    private float mX;

    // The current y-coordinate of the thumb
    private final float mY;

    private boolean mIsPressed = false;

    // The bitmap for the background thumb image
    private final Bitmap mImageNormal;

    // The bitmap for the pressed thumb image
    private final Bitmap mImagePressed;

    private final int mImageWidth;

    private final int mImageHeight;

    // Offset to approximate a touch event
    private static final int TOUCH_PADDING = 20;

    /**
     * mMinX and mMaxX are bounds RangeBar enforces when dragging. Thumb itself never clamps mX to
     * them. Both start at 0.
     */
    private float mMinX;

    private float mMaxX;
    private final Paint mPaint;
    /**
     * Top of the bitmap, set in draw. Until the first draw it is 0, so the hit zone sits at the
     * top of the view.
     */
    private float mBottom;


    /**
     * Constructor initializes the thumb's associated images and also sets the
     * x and y coordinates for the thumb.
     *
     * @param context The context.
     * @param y The y-coordinate of the thumb.
     * @param thumbImageNormal Resource id of the normal thumb image.
     * @param thumbImagePressed Resource id of the pressed thumb image.
     * @param frameWidth The initial x-coordinate of the thumb.
     */
    Thumb(Context context, float y, int thumbImageNormal, int thumbImagePressed,float frameWidth) {
        // Each Thumb decodes its own two bitmaps, and RangeBar builds new Thumbs on every size
        // change.
        Resources res = context.getResources();
        // Initialize the normal and pressed images for the thumb
        mImageNormal = BitmapFactory.decodeResource(res, thumbImageNormal);
        mImagePressed = BitmapFactory.decodeResource(res, thumbImagePressed);
        mImageWidth = mImageNormal.getWidth();
        mImageHeight = mImageNormal.getHeight();
        mContext = context;
        // Set the coordinates for the thumb
        mX = frameWidth;
        mY = y;
        
        // initialize painter
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.white));
    }

    public void setMaxX(float max) {
        mMaxX = max;
    }

    public void setMinX(float min) {
        mMinX=min;
    }

    public float getMaxX() {
        return mMaxX;
    }

    public float getMinX() {
        return mMinX;
    }

    /**
     * Updates the x-coordinate of the thumb.
     *
     * @param x The desired x-coordinate.
     */
    void setX(float x) {
    	mX = x;
    }

    /**
     * Gets the x-coordinate of the thumb.
     *
     * @return The x-coordinate of the thumb.
     */
    float getX() {
        return mX;
    }

    /**
     * Gets whether the thumb is currently pressed.
     *
     * @return True if the thumb is pressed, false otherwise.
     */
    boolean isPressed() {
        return mIsPressed;
    }

    /**
     * Sets the thumb to be in the pressed state.
     */
    void press() {
        mIsPressed = true;
    }

    /**
     * Sets the thumb to be in the normal/unpressed state.
     */
    void release() {
        mIsPressed = false;
    }

    /**
     * Determines if the X-coordinate and Y-coordinate of a touch event are
     * close to the position of this Thumb.
     *
     * @param x The X-coordinate of the touch event.
     * @param y The Y-coordinate of the touch event.
     * @return True if the touch event is close to this Thumb, false otherwise.
     */
    boolean isInTargetZone(float x, float y) {
        // Horizontally, the image width padded 20 px on each side. Vertically, from 20 px above
        // the bitmap to its bottom, with no padding below.
        if (x >= mX - TOUCH_PADDING &&
                x <= mX + mImageWidth + TOUCH_PADDING &&
                y >= mBottom - TOUCH_PADDING &&
                y <= mBottom + mImageHeight) {
            return true;
        }
        return false;
    }

    /**
     * Draws the thumb on the canvas.
     *
     * @param canvas The canvas to draw the thumb on.
     */
    void draw(Canvas canvas,float height,float theight) {
        Bitmap scaleThumb;
        if (mIsPressed) {
            scaleThumb = mImagePressed;
        } else {
            scaleThumb = mImageNormal;
        }

        // Float division, unlike the >> 1 in ConnectingLine: a 20 px image gives 10.5 here but 10
        // there.
        float deviation = ((RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH )/2f);

        float startX = mX+deviation;
        // The bitmap hangs below the band: its top is the space above the band plus the band
        // height.
        mBottom = mY+height+theight;
        
        // Pressed draws the 1 px centre line in range_bar color, otherwise in white. The line runs
        // from mY down to the bitmap's top.
        if ( mIsPressed ) {
            mPaint.setColor(mContext.getResources().getColor(R.color.range_bar));
            canvas.drawRect(startX, mY, startX+RangeBar.SEEK_BAR_MID_WIDTH,  mBottom, mPaint);
            canvas.drawBitmap(scaleThumb, mX, mBottom, null);
        } else {
            mPaint.setColor(mContext.getResources().getColor(R.color.white));
            canvas.drawRect(startX, mY, startX+RangeBar.SEEK_BAR_MID_WIDTH,  mBottom, mPaint);
            canvas.drawBitmap(scaleThumb, mX, mBottom, null);
        }
    }
}
