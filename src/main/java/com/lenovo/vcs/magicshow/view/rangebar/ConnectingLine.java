package com.lenovo.vcs.magicshow.view.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A simple class for representing the line that connects the two thumb images.
 */
class ConnectingLine {

    private Context mContext;

    // The Y-Coordinate of the top of the line
    private final float mY;

    private final Paint mPaint;

    private final int mConnectingLineColor;

    private final int mPassbyColor;

    private static final int LINE_HEIGHT = 2;

    private final int mHeight;


    /**
     * Constructor initializes all fields of the line.
     *
     * @param context The context.
     * @param y The Y-Coordinate of the top of the line.
     */
    ConnectingLine(Context context , float y, int connectingLineColor, float height, int passbyColor) {
        mPaint = new Paint();

        // Initialize the color of the connecting line.
        mConnectingLineColor = connectingLineColor;
        mPassbyColor = passbyColor;
        mPaint.setAntiAlias(true);

        // Set the Y-Coordinate for the line
        mY = y;
        mHeight = (int)height;
        mContext = context;
    }


    /**
     * Renders the connecting line in the canvas.
     *
     * @param canvas The canvas to render the connecting line in.
     * @param leftThumb The left thumb image that connects with the line.
     * @param rightThumb The right thumb image that connects with the line.
     */
    void draw(Canvas canvas, Thumb leftThumb, Thumb rightThumb,
    		float height,float lineHeight,float defaultX) {


        // Get the starting X-Coordinate of the line
        float startX = leftThumb.getX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH)>>1);
        // Get the ending X-Coordinate of the line
        float endX = rightThumb.getX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH-RangeBar.SEEK_BAR_MID_WIDTH)>>1);

        // startX sits right of the left thumb's centre line and endX left of the right thumb's.
        // With a 21 px thumb, (21+1)>>1 = 11 and (21-1)>>1 = 10. The two white strips are the top
        // and bottom edges of a band lineHeight tall.
        mPaint.setColor(Color.WHITE);
        // Draw the line in the canvas
        canvas.drawRect(startX, mY,endX,  mY+LINE_HEIGHT, mPaint);
        canvas.drawRect(startX, mY+lineHeight-LINE_HEIGHT,endX, mY+lineHeight, mPaint);


      //画已经过去的进度
        float minx=leftThumb.getMinX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH)>>1);
        // Dims the trimmed-off part before the left thumb, from its minimum position to its
        // current one, from y 0 down to the band's bottom.
        float x = leftThumb.getX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH-RangeBar.SEEK_BAR_MID_WIDTH)>>1);
        mPaint.setColor(0xA5000000);
        canvas.drawRect(minx,0, x, mY+lineHeight, mPaint);//画之前去掉的块
        //画之后去掉的块
        float maxx=rightThumb.getMaxX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH-RangeBar.SEEK_BAR_MID_WIDTH)>>1);
        // Same dimming after the right thumb, up to its maximum position.
        minx=rightThumb.getX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH)>>1);
        canvas.drawRect(minx,0,maxx,mY+lineHeight,mPaint);

        //画出框
        mPaint.setColor(0xFF373643);
        // Outer masks. The left one runs from defaultX before the left minimum to a fixed x of
        // half the thumb plus line width, whatever the thumbs' positions. The right one starts at
        // the right maximum and is that half-width wide.
        minx=leftThumb.getMinX()-defaultX;
        x = (RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH)/2f;
        maxx=rightThumb.getMaxX()+((RangeBar.SEEK_BAR_IMAGE_WIDTH-RangeBar.SEEK_BAR_MID_WIDTH)>>1);
        //left
        canvas.drawRect(minx, mY, x, mY+lineHeight, mPaint);
        //right
        canvas.drawRect(maxx, mY, maxx+((RangeBar.SEEK_BAR_IMAGE_WIDTH+RangeBar.SEEK_BAR_MID_WIDTH)>>1), mY+lineHeight, mPaint);
     
    }

}
