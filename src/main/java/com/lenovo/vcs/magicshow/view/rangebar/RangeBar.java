package com.lenovo.vcs.magicshow.view.rangebar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.Log;

/**
 * A view that represents a range bar.
 */
public class RangeBar extends View {

    // Default height measurement
    private int mDefaultHeight;

    // Default width measurement
    private int mDefaultWidth = 500;

    // Left thumb
    private Thumb mLeftThumb;

    // Right thumb
    private Thumb mRightThumb;

    // The connecting line between the thumbs
    private ConnectingLine mConnectingLine;

    // The line marking the playback position
    private PlayLine mPlayLine;

    // Color of the connecting line between the selector buttons
    private int mConnectingLineColor = DEFAULT_CONNECTING_LINE_COLOR;

    // Tag for logging
    private static final String tag = "RangeBar";

    private static final int DEFAULT_CONNECTING_LINE_COLOR = Color.WHITE;

    private static final int DEFAULT_PASSBY_COLOR = 0xA5000000;

    private int mThumbImageNormal = R.drawable.seek_thumb_normal;
    private int mThumbImagePressed = R.drawable.seek_thumb_pressed;

    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private OnRangeBarChangeListener mListener;
    
    private long mVideoTime = -1;
    
    private int mMaxCutTime = -1;
    
    private float mMinDelta;

    private int mImageHeight;
    
    private int mLayoutHeight;

    /**
     * Set from the decoded normal thumb bitmap in rangeBarInit and read by Thumb and
     * ConnectingLine. Being static, it holds the width from the most recently initialised
     * RangeBar.
     */
    public static int SEEK_BAR_IMAGE_WIDTH;

    public static final int SEEK_BAR_MID_WIDTH = 1;
    
    private static final int PLAY_TIME_START_X = (SEEK_BAR_IMAGE_WIDTH+SEEK_BAR_MID_WIDTH)>>1;

    private float mFrameWidth;
    
    private int mPassbyColor = DEFAULT_PASSBY_COLOR;

    private boolean isDrawPlayLine;
    
    public static interface OnRangeBarChangeListener {
        public void onDown();

        public void onUp();

        public void onCutTimeChange(float cutWidth, float leftOffset);
    }

    // Constructors
    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangeBarInit(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rangeBarInit(context, attrs);
    }

    /**
     * minDelta is the minimum thumb gap in pixels, also drawn as the band height. Before layout
     * the width is 0, so the right thumb is then placed in onSizeChanged.
     */
    public void setVideoInfo(long videoTime, int maxCutTime, float minDelta, int eachFrameTime) {
        mVideoTime = videoTime;
        mMaxCutTime = maxCutTime;
        mMinDelta = minDelta;
        setRightThumbx();
    }

    /**
     * Re-measures with the specs saved by the last onMeasure. Before any onMeasure both are 0,
     * i.e. UNSPECIFIED, which gives width 500.
     */
    public void setDefault(int defaultheight) {
        mDefaultHeight = defaultheight;
        this.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLayoutHeight(int layoutheight){
    	mLayoutHeight = layoutheight;
    }

    public void setPlayLineX(float x) {
        // x is an offset from the left thumb's centre line: left thumb at 40 with a 21 px image
        // gives 40 + 11 + x. Needs onSizeChanged to have created the play line. postInvalidate
        // allows calls off the UI thread.
        mPlayLine.setX(mLeftThumb.getX() + ((SEEK_BAR_IMAGE_WIDTH+ SEEK_BAR_MID_WIDTH)>>1)+x);
        postInvalidate();
    }

    public void setIsDrawPlayLine(boolean isDraw){
        isDrawPlayLine = isDraw;
    }

    /**
     * Bar width excludes the frame on both sides. A video shorter than the maximum cut time caps
     * the right thumb proportionally: width 720, frame 40, video 5000 of 10000 gives (720 - 80) *
     * 0.5 = 320. Does nothing while the width is 0.
     */
    private void setRightThumbx() {
        int tempWidth = getWidth();
        if (tempWidth != 0) {
            float barWidth = tempWidth - mFrameWidth*2;
            if (mVideoTime < mMaxCutTime) {
                float percent = mVideoTime / (mMaxCutTime *1f);
                float thumb = barWidth * percent;
                mRightThumb.setX(thumb);
                mRightThumb.setMaxX(thumb);
            } else {
                mRightThumb.setX(barWidth);
                mRightThumb.setMaxX(barWidth);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Maintain a reference to successive calls to this method.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;

        // Variables for storing the dimension mode and dimension size.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Determine the width
        int width;
        // AT_MOST and EXACTLY both take the offered size. Only UNSPECIFIED falls back to
        // mDefaultWidth.
        if (widthMode == MeasureSpecMode.AT_MOST.getModeValue()) {
            // Can't be bigger than...
            width = widthSize;
        } else if (widthMode == MeasureSpecMode.EXACTLY.getModeValue()) {
            // Must be this size
            width = widthSize;
        } else {
            // Be whatever you want
            width = mDefaultWidth;
        }

        // The height is always the default height
        int height;
        // Every mode yields mDefaultHeight, which is 0 until setDefault is called.
        if (heightMode == MeasureSpecMode.AT_MOST.getModeValue()) {
            height = mDefaultHeight;
        } else if (heightMode == MeasureSpecMode.EXACTLY.getModeValue()) {
            height = mDefaultHeight;
        } else {
            height = mDefaultHeight;
        }
        // MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Context context = getContext();

        // Both thumbs are rebuilt on every size change, so positions, bounds and pressed state
        // reset and the bitmaps are decoded again.
        mLeftThumb = new Thumb(context, 0.f, mThumbImageNormal,
                mThumbImagePressed, mFrameWidth);
        mRightThumb = new Thumb(context, 0.f, mThumbImageNormal,
                mThumbImagePressed, mFrameWidth);

        Resources res = context.getResources();

        // Initialize the left thumb with the default position
        float leftThumbXValue = 0;

        mLeftThumb.setX(leftThumbXValue);
        mLeftThumb.setMinX(leftThumbXValue);

        // Runs only when setVideoInfo came before the first layout. Otherwise the right thumb
        // keeps x = mFrameWidth and a maximum of 0.
        if (mVideoTime != -1L) {
            setRightThumbx();
        }

        // Initialize default connecting line (unpressed)
        mConnectingLine = new ConnectingLine(
                context,
                0,
                mConnectingLineColor, res.getDimensionPixelOffset(R.dimen.voideo_cut_frame_height), mPassbyColor);

        mPlayLine = new PlayLine(
                context,
                0,
                mConnectingLineColor, res.getDimensionPixelOffset(R.dimen.voideo_cut_frame_height));
        mPlayLine.setX(mLeftThumb.getX() + ((RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH)>>1));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Assumes onSizeChanged has already created the thumbs and lines.
        Log.d(tag, " onDraw mLeftThumb.x:" + mLeftThumb.getX());
        
        // Space above the band, e.g. (layout 200 - delta 100) / 2 - image 30 = 20. Thumb bitmaps
        // are drawn at y = lineheight + mMinDelta.
        float lineheight = (mLayoutHeight-mMinDelta)/2-mImageHeight;
        // Draw the connecting line between the two thumbs
        mConnectingLine.draw(canvas, mLeftThumb, mRightThumb,lineheight, mMinDelta,mFrameWidth);

        // Draw the thumbs
        mLeftThumb.draw(canvas,lineheight, mMinDelta);
        mRightThumb.draw(canvas,lineheight, mMinDelta);
        
        if (isDrawPlayLine) {
            mPlayLine.draw(canvas, lineheight, mMinDelta);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If this View is not enabled, don't allow for touch interactions.
        if (!isEnabled()) {
            return false;
        }

        // The action is not masked, so pointer-index events fall to the default branch and are not
        // consumed.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning false when no thumb is hit means the rest of the gesture is not delivered
            // to this view.
            return this.onActionDown(event.getX(), event.getY());

        case MotionEvent.ACTION_MOVE:
            this.onActionMove(event.getX());
            // Once we've started dragging, don't let the parent
            // steal the event from us.
            this.getParent().requestDisallowInterceptTouchEvent(true);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Let the parent steal the event from us
            this.getParent().requestDisallowInterceptTouchEvent(false);
            this.onActionUp(event.getX(), event.getY());
            break;

        default:
            return false;
        }
        return true;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener onRangeBarChangeListener) {
        mListener = onRangeBarChangeListener;
    }

    public void setConnectingLineColor(int connectingline) {
        mConnectingLineColor = connectingline;
        invalidate();
    }

    public void setThumbImageNormal(int thumbimage) {
        mThumbImageNormal = thumbimage;
    }

    public void setThumbImagePressed(int thumbimage) {
        mThumbImagePressed = thumbimage;
    }

    /**
     * Return 0 before the first layout. getRightThumX has no such guard and needs the thumbs to
     * exist.
     */
    public float getMinLeftThumX(){
    	return mLeftThumb == null?0:mLeftThumb.getMinX();
    }
    
    public float getLeftThumX() {
        return mLeftThumb == null?0:mLeftThumb.getX();
    }

    public float getRightThumX() {
        return mRightThumb.getX();
    }

    private void rangeBarInit(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar, 0, 0);
        try {
            // Sets the values of the user-defined attributes based on the XML
            // attributes.
            mConnectingLineColor = a.getColor(R.styleable.RangeBar_connectingLineColor,
                    DEFAULT_CONNECTING_LINE_COLOR);

            // Sets the values of the user-defined attributes based on the XML
            // attributes.
            mPassbyColor = a.getColor(R.styleable.RangeBar_passbyColor, DEFAULT_PASSBY_COLOR);
        } finally {
            a.recycle();
        }
        
        // Decoded only to take its size, then recycled. It uses the default normal image, so
        // setThumbImageNormal affects later Thumbs but not these sizes.
        Bitmap normal = BitmapFactory.decodeResource(getResources(), mThumbImageNormal);
        mImageHeight = normal.getHeight();
        SEEK_BAR_IMAGE_WIDTH = normal.getWidth();
        // Frame dimension plus half the thumb and line width, e.g. 20 + (21 + 1) / 2 = 31.
        mFrameWidth = context.getResources().getDimensionPixelOffset(R.dimen.range_bar_frame_width)+((SEEK_BAR_IMAGE_WIDTH + SEEK_BAR_MID_WIDTH)/2f);
        normal.recycle();
    }

    /**
     * Callback received when the user touches the screen in this view.
     *
     * @param x
     *            The x-coordinate of the user touch event.
     * @param y
     *            The y-coordinate of the user touch event.
     */
    private boolean onActionDown(float x, float y) {
        // The left thumb is tested first, so where the two hit zones overlap the left one wins.
        if (!mLeftThumb.isPressed() && mLeftThumb.isInTargetZone(x, y)) {
            WeaverRecorder.getInstance(getContext()).recordAct(
                    "", "PHONE", "P0005",
                    "E0039", "", "", "", true);
            this.pressThumb(mLeftThumb);
        } else if (!mLeftThumb.isPressed() && mRightThumb.isInTargetZone(x, y)) {
            WeaverRecorder.getInstance(getContext()).recordAct(
                    "", "PHONE", "P0005",
                    "E0008", "", "", "", true);
            this.pressThumb(mRightThumb);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Callback received when the user stops touching the screen.
     *
     * @param x
     *            The x-coordinate of the user touch event.
     * @param y
     *            The y-coordinate of the user touch event.
     */
    private void onActionUp(float x, float y) {
        // onUp is sent before the thumb is released, for both UP and CANCEL.
        this.refreshVideo();
        if (mLeftThumb.isPressed()) {
            this.releaseThumb(mLeftThumb);
        } else if (mRightThumb.isPressed()) {
            this.releaseThumb(mRightThumb);
        }
    }

    /**
     * Callback received when the user drags a finger across the screen.
     *
     * 
     * @param x
     *            The x-coordinate of the user touch event.
     */
    private void onActionMove(float x) {
        // Only the pressed thumb moves. onCutTimeChange follows every move, even when the thumb
        // was clamped.
        if (mLeftThumb.isPressed()) {
            this.moveLeftThumb(mLeftThumb, x);
            updateCutTime();
        } else if (mRightThumb.isPressed()) {
            this.moveRightThumb(mRightThumb, x);
            updateCutTime();
        }
    }
    
    /**
     * Both values are in pixels. posA is the gap between the left thumb's centre line and the
     * right one's: with a 21 px image, (right + 10) - (left + 11). The second value is the left
     * thumb's offset from its minimum.
     */
    private void updateCutTime(){
        // Get the cut time according to the X-coordinate of the two thumbs.
        float posA = mRightThumb.getX() + ((SEEK_BAR_IMAGE_WIDTH-SEEK_BAR_MID_WIDTH)>>1) - (mLeftThumb.getX() + ((SEEK_BAR_IMAGE_WIDTH+SEEK_BAR_MID_WIDTH)>>1));
        // Raise onCutTimeChange() events
        if (this.mListener != null) {
            float pos = (mLeftThumb.getX() - mLeftThumb.getMinX());

            this.mListener.onCutTimeChange(posA, pos);
        }
    }

    /**
     * Color the thumb as pressed and redraw the view.
     *
     * @param thumb
     *            The desired thumb.
     */
    private void pressThumb(Thumb thumb) {
        if (this.mListener != null) {
            mListener.onDown();
        }
        thumb.press();
        this.invalidate();
    }

    /**
     * Color the thumb as released (not pressed) and redraw the view.
     *
     * @param thumb
     *            The desired thumb.
     */
    private void releaseThumb(Thumb thumb) {
        thumb.release();
        this.invalidate();
    }

    /**
     * Set the X-coordinate of the left thumb (in response to the user dragging
     * it across the screen).
     *
     * @param thumb
     *            The left thumb.
     * @param x
     *            The x-coordinate to set the left thumb to.
     */
    private void moveLeftThumb(Thumb thumb, float x) {
         // The gap check runs first. While it clamps, x is ignored and the minimum bound is not
         // applied.
         if (!isMinLeftDelta(thumb,x)){
             if (x < mLeftThumb.getMinX()) {
                 thumb.setX(mLeftThumb.getMinX());
                 this.invalidate();
             } else {
                 thumb.setX(x);
                 this.invalidate();
             }
         }
        Log.d(tag, " moveLeftThumb thumb.x:" + thumb.getX());
    }


    /**
     * Checks whether moving the left thumb to x would bring it closer to the
     * right thumb than the minimum distance; if so, clamps the left thumb.
     *
     * @param thumb
     *            The left thumb.
     * @param x
     *            The requested x-coordinate of the left thumb.
     * @return True if the left thumb was clamped.
     */
    private boolean isMinLeftDelta(Thumb thumb, float x) {
        
        // The gap uses centre offsets (W - 1) >> 1 and (W + 1) >> 1. Clamping sets the gap to
        // exactly mMinDelta: right 300, W 21, delta 50 gives 300 + 10 - 50 - 11 = 249. Since
        // equality still counts, the thumb stays clamped until x moves left of that.
        if ((mRightThumb.getX()+((SEEK_BAR_IMAGE_WIDTH-SEEK_BAR_MID_WIDTH)>>1))-(x + ((SEEK_BAR_IMAGE_WIDTH+SEEK_BAR_MID_WIDTH)>>1))<= mMinDelta) {
            float defaultthum = mRightThumb.getX() + ((SEEK_BAR_IMAGE_WIDTH - SEEK_BAR_MID_WIDTH)/2) - mMinDelta - ((SEEK_BAR_IMAGE_WIDTH+SEEK_BAR_MID_WIDTH)/2);
            if (mLeftThumb.getX() != defaultthum) {
                mLeftThumb.setX(defaultthum);
                this.invalidate();
            }
            return true;
        }
        return false;
    }

    
    // Checks whether moving the right thumb to x would bring it closer to the
    // left thumb than the minimum distance; if so, clamps the right thumb.
    private boolean isMinRightDelta(float x) {
        if ((x+((SEEK_BAR_IMAGE_WIDTH-SEEK_BAR_MID_WIDTH)>>1)) - ((mLeftThumb.getX() + ((SEEK_BAR_IMAGE_WIDTH+SEEK_BAR_MID_WIDTH)>>1)))
                <= mMinDelta) {

            // Mirror of the left clamp: left 100, W 21, delta 50 gives 100 - 10 + 50 + 11 = 151,
            // again a gap of exactly mMinDelta.
            float max = mLeftThumb.getX() - ((SEEK_BAR_IMAGE_WIDTH - SEEK_BAR_MID_WIDTH)/2) + mMinDelta  + ((SEEK_BAR_IMAGE_WIDTH+SEEK_BAR_MID_WIDTH)/2);
            if (mRightThumb.getX() != max) {
                mRightThumb.setX(max);
                this.invalidate();
            }
            return true;
        }
        return false;
    }

    /**
     * Set the X-coordinate of the right thumb (in response to the user
     * dragging it across the screen).
     *
     * @param thumb
     *            The right thumb.
     * @param x
     *            The x-coordinate to set the right thumb to.
     */
    private void moveRightThumb(Thumb thumb, float x) {
        // The gap check takes precedence over the maximum. There is no lower bound other than the
        // gap.
        if (isMinRightDelta(x)) {
            return;
        } else if (x > mRightThumb.getMaxX()) {
            thumb.setX(mRightThumb.getMaxX());
            this.invalidate();
        } else {
            thumb.setX(x);
            this.invalidate();
        }
    }

    /**
     * Notifies only onUp.
     */
    private void refreshVideo() {
        if (this.mListener != null) {
            this.mListener.onUp();
        }
    }
}
