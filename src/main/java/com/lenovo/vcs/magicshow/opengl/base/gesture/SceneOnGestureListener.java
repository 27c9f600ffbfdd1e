/*
 * Feeds gestures from a GestureDetector to a BaseScene, turning taps into onClick and drags into
 * onScroll; the scene passes a finger lift in through onUp.
 */
package com.lenovo.vcs.magicshow.opengl.base.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lenovo.vcs.magicshow.opengl.base.scene.BaseScene;

public class SceneOnGestureListener extends GestureDetector.SimpleOnGestureListener {
	private BaseScene mGLSurfaceView;
	
	public SceneOnGestureListener(Context c, BaseScene glSurfaceView) {
		mGLSurfaceView = glSurfaceView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event makes the detector's onTouchEvent return true, so the view keeps
		// receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return mGLSurfaceView.onClick(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return mGLSurfaceView.onScroll(e1, e2, distanceX, distanceY);
	}
	
	/**
	 * Not a detector callback; BaseScene.onTouchEvent calls it on ACTION_UP.
	 */
	public void onUp(MotionEvent e) {
		mGLSurfaceView.onUp(e);
	}
}
