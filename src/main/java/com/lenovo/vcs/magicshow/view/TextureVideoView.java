/*
 * A TextureView for video that scales its content with a transform matrix according to the video
 * size, and lets a one-finger drag pan the content within the area that overflows the view.
 * setVideoSize stores the dimensions and posts updateTextureViewSize, which sets the scale around
 * a pivot chosen by ScaleType and works out the maximum pan on each axis. Touches go through a
 * GestureDetector whose scroll callback calls postTranslate; that method drops steps that would go
 * past those limits and keeps a running total of the offset. Panning needs setCanScroll(true) and
 * is paused while a second finger is down, and single taps are passed to TextureViewInterface.
 */
package com.lenovo.vcs.magicshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lenovo.vcs.magicshow.common.utils.Log;

public class TextureVideoView extends TextureView {

	public static final boolean LOG_ON = true;
	private static final String TAG = TextureVideoView.class.getName();
	private TextureViewInterface ti;
	/**
	 * Scale factors applied to the content as the view draws it, where 1.0 means the content fills
	 * the view exactly on that axis.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float mVideoWidth;
	private float mVideoHeight;
	/**
	 * Running total of the pan applied through postTranslate, used to keep further steps within
	 * the max offsets.
	 */
	private float translateX = 0;
	private float translateY = 0;
	/**
	 * Half the amount by which the scaled content overflows the view on each axis; zero means no
	 * pan on that axis.
	 */
	private float maxTranslateX = 0;
	private float maxTranslateY = 0;
	private ScaleType mScaleType;
	/**
	 * Set only by setCanScroll and false by default, so panning is off until a caller enables it.
	 */
	private boolean flagCanScroll = false;
	private Matrix matrix = new Matrix();
	/**
	 * Cleared when a second finger goes down and set again on ACTION_UP; it decides whether
	 * touches reach the gesture detector.
	 */
	private boolean canScroll =true;

	public void setTi(TextureViewInterface ti) {
		this.ti = ti;
	}
	public TextureVideoView(Context context) {
		super(context);
		initView();
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		this.setScaleType(ScaleType.CENTER_CROP);
		initGesture();
	}

	public void setScaleType(ScaleType scaleType) {
		this.mScaleType = scaleType;
	}

	public void setCanScroll(boolean canScroll) {
		this.flagCanScroll = canScroll;
	}

	private void updateTextureViewSize() {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		// Example: a 1080x1920 view showing 1920x1080 video gives scaleX 1.78 and scaleY 0.56, so
		// the else branch runs and sets scaleX to 1920/1080 = 1.78 and scaleY to 1.
		scaleX = mVideoWidth / viewWidth;
		scaleY = mVideoHeight / viewHeight;

		// current video height is wider,
		// and then,scale by horizontal is the smallest zooming facot.
		if (scaleX < scaleY) {
			// Video that is taller relative to the view keeps its width and stretches vertically
			// by the video's height-to-width ratio.
			scaleY = mVideoHeight / mVideoWidth;
			scaleX = 1.0f;
		} else {
			// current video width is wider,
			// and then,scale by vertical is the smallest zooming facot.
			scaleX = mVideoWidth / mVideoHeight;
			scaleY = 1.0f;
		}

		log("updateTextureViewSize scaleX:" + scaleX + " scaleY:" + scaleY
				+ " viewWidth:" + viewWidth + " viewHeight:" + viewHeight
				+ " videoWidth:" + mVideoWidth + " videoHeight:" + mVideoHeight);

		int pivotPointX;
		int pivotPointY;

		// TOP pivots at the top-left corner, so the content grows right and down; BOTTOM pivots at
		// the bottom-right corner; CENTER_CROP and any other value pivot at the centre.
		switch (mScaleType) {
		case TOP:
			pivotPointX = 0;
			pivotPointY = 0;
			break;
		case BOTTOM:
			pivotPointX = (int) (viewWidth);
			pivotPointY = (int) (viewHeight);
			break;
		case CENTER_CROP:
			pivotPointX = (int) (viewWidth / 2f);
			pivotPointY = (int) (viewHeight / 2f);
			break;
		default:
			pivotPointX = (int) (viewWidth / 2f);
			pivotPointY = (int) (viewHeight / 2f);
			break;
		}

		// setScale replaces the whole matrix, so any pan added to it earlier is dropped from the
		// transform.
		matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
		setTransform(matrix);
		// calculate the max offset of X and Y
		maxTranslateX = Math.abs((scaleX * viewWidth - viewWidth) / 2);
		maxTranslateY = Math.abs((scaleY * viewHeight - viewHeight) / 2);

	}

	/**
	 * Sets the layout size to the full display in pixels; getLayoutParams must be non-null, so the
	 * view needs to be in a parent first.
	 */
	private void reCalculateViewSize() {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager mWm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(metric);

		int width = metric.widthPixels;
		int height = metric.heightPixels;

		ViewGroup.LayoutParams ly = getLayoutParams();
		ly.width = width;
		ly.height = height;
		setLayoutParams(ly);

	}

	static void log(String message) {
		// LOG_ON is a compile-time constant, so turning it off removes every debug line that goes
		// through this method.
		if (LOG_ON)
			Log.d(TAG, message);
	}

	@SuppressLint("NewApi")
	public void postTranslate(float dx, float dy) {
		// Without setCanScroll(true) a drag changes nothing, not even the running totals.
		if (!flagCanScroll) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		float tmpX = getX();
		float tmpY = getY();
		log("postTranslate viewWidth:" + width + " viewHeight:" + height
				+ " tmpX:" + tmpX + " tmpY:" + tmpY + " videoWidth:"
				+ mVideoWidth + " videoHeight:" + mVideoHeight);
		log("postTranslate before dx:" + dx + " translateX:" + translateX
				+ " maxTranslateX:" + maxTranslateX + " dy:" + dy
				+ " translateY:" + translateY + " maxTranslateY:"
				+ maxTranslateY);
		// if move to right direction . then dx>0,
		// but the last dx is moved to left direction, dx<0,
		// and so on.
		if (dx >= 0 && translateX >= 0) {
			// if moved out the view from horizontal , can't move.
			if (translateX + dx > maxTranslateX) {
				// A step that would pass the limit is dropped whole rather than cut short: with
				// max 420, total 400 and dx 30, 430 > 420, so dx becomes 0 and the total stays
				// 400.
				dx = 0;
			}
		} else if (dx <= 0 && translateX <= 0) {
			// if moved out the view from horizontal , can't move.
			if (Math.abs(translateX + dx) > maxTranslateX) {
				dx = 0;
			}
		}
		// A step whose sign is opposite to the current offset moves back toward centre and is
		// never clamped.
		if (dy >= 0 && translateY >= 0) {
			// if moved out the view from vertical, can't move.
			if (translateY + dy > maxTranslateY) {
				dy = 0;
			}
		} else if (dy <= 0 && translateY <= 0) {
			// if moved out the view from vertical, can't move.
			if (Math.abs(translateY + dy) > maxTranslateY) {
				dy = 0;
			}
		}

		log("postTranslate after dx:" + dx + " translateX:" + translateX
				+ " dy:" + dy + " translateY:" + translateY);
		// Added after the scale, so the shift is in view pixels rather than in scaled content
		// units.
		matrix.postTranslate(dx, dy);
		setTransform(matrix);
		postInvalidate();

		// The totals are updated only by the amount actually applied, which keeps them equal to
		// the offset added through this method.
		translateX += dx;
		translateY += dy;



	}

	private void initGesture() {
		TextureVideoViewGestureListener listener = new TextureVideoViewGestureListener(this);
		final GestureDetector detector = new GestureDetector(getContext(),
				listener, null, false);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a second finger stops scrolling until the gesture ends
				if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
					canScroll = false;
				}else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					canScroll = true;
				}
				// While canScroll is false, events do not reach the detector at all, so it sees no
				// movement during a multi-finger touch.
				if(canScroll){
					detector.onTouchEvent(event);
				}
				// Always consuming the event keeps this view receiving the rest of each gesture,
				// whether or not the detector got it.
				return true;
			}

		});

	}

	class TextureVideoViewGestureListener implements GestureDetector.OnGestureListener {
		private TextureVideoView view;

		public TextureVideoViewGestureListener(TextureVideoView view) {
			super();
			this.view = view;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			// The value returned here does not affect dispatch, because onTouch returns true
			// regardless.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// With no TextureViewInterface set, taps are ignored.
			if(ti!=null)
				ti.onSingleTapUp();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			// The detector reports the previous position minus the current one, so negating gives
			// the direction the finger moved.
			view.postTranslate(-distanceX, -distanceY);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

	}

	public void setVideoSize(int width, int height) {
		log("onVideoSizeChanged width:" + width + " height:" + height);
		mVideoWidth = width;
		mVideoHeight = height;
		// Posting defers the matrix update to the view's message queue, so it reads the view's
		// width and height when the Runnable runs, not at call time.
		post(new Runnable() {
			@Override
			public void run() {
				updateTextureViewSize();
			}
		});
	}

	/**
	 * Chooses only the pivot of the scale; the scale factors are the same for every value.
	 */
	public enum ScaleType {
		CENTER_CROP, TOP, BOTTOM
	}

	public interface TextureViewInterface {
		void onSingleTapUp();
	}
}
