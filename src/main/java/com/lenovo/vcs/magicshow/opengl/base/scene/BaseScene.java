/*
 * A GLSurfaceView using an OpenGL ES 2 context that owns an ordered list of layers and routes
 * drawing and touch input to them. On each frame it first gives every layer the scene, then builds
 * shaders and textures once, then draws the layers in list order. Touches go through a
 * GestureDetector and a VelocityTracker. Taps and scrolls stop at the first layer that handles
 * them. A finger lift reaches every layer with the release velocity. Pausing and resuming are
 * passed to each layer, and resuming forces shaders and textures to be built again.
 */
package com.lenovo.vcs.magicshow.opengl.base.scene;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.lenovo.vcs.magicshow.opengl.base.gesture.SceneOnGestureListener;
import com.lenovo.vcs.magicshow.opengl.base.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScene extends GLSurfaceView {

	public Context mContext = null;
	/**
	 * List order is both drawing order, first drawn at the back, and priority for taps and
	 * scrolls.
	 */
	public List<BaseLayer> mChildLayerLst = new ArrayList<BaseLayer>();
	private boolean needInitScene = true;
	private boolean needInitShaderFlag = true;
	private boolean needInitTextureFlag = true;
	private SceneOnGestureListener mSimpleOnGestureListener = null;
	private GestureDetector mGestureDetector = null;
	private VelocityTracker mVelocityTracker = null;
	private float mMaximumFlingVelocity = 0;

	public BaseScene(Context context) {
		super(context);
		mContext = context;
		initES2();
		initGestureDetector();
	}

	public BaseScene(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initES2();
		initGestureDetector();
	}
	
	public BaseScene(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		initES2();
		initGestureDetector();
	}

	private void initES2() {
		// An ES 2 context has to be requested before a renderer is set on the view, so this runs
		// from every constructor.
		setEGLContextClientVersion(2);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public abstract void initUI();

	/**
	 * Runs only on the first frame, and onResume does not reset it, so layers added later never
	 * receive the scene reference.
	 */
	private void initLayerSceneView() {
		if (needInitScene) {
			for (int i = 0; i < mChildLayerLst.size(); i++) {
				BaseLayer view = mChildLayerLst.get(i);
				view.initScene(this);
			}
			needInitScene = false;
		}
	}

	public void initShader() {
		// Runs once, on the GL thread from drawSelf, and again after onResume; layers added in
		// between are not initialised.
		if (needInitShaderFlag) {
			for (int i = 0; i < mChildLayerLst.size(); i++) {
				BaseLayer view = mChildLayerLst.get(i);
				view.initShader();
			}
			needInitShaderFlag = false;
		}
	}

	public void initTexture() {
		if (needInitTextureFlag) {
			for (int i = 0; i < mChildLayerLst.size(); i++) {
				BaseLayer view = mChildLayerLst.get(i);
				view.initTexture();
			}
			needInitTextureFlag = false;
		}
	}

	public void addChildLayer(BaseLayer view) {
		mChildLayerLst.add(view);
	}

	public void removeChildLayer(BaseLayer view) {
		mChildLayerLst.remove(view);
	}

	/**
	 * Called by the renderer on the GL thread; scene references, shaders and textures are prepared
	 * before any layer draws.
	 */
	public void drawSelf(long drawTime) {
		initLayerSceneView();
		initShader();
		initTexture();
		for (int i = 0; i < mChildLayerLst.size(); i++) {
			BaseLayer view = mChildLayerLst.get(i);
			view.drawSelf(drawTime);
		}
	}

	private void initGestureDetector() {
		mSimpleOnGestureListener = new SceneOnGestureListener(mContext, this);
		mGestureDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
		// Caps the fling speed computed in onUp at the platform's scaled maximum.
		mMaximumFlingVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// A tracker is obtained at the start of each gesture and released in onUp, so it only
		// holds the current gesture's movements.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// The lift is handled before the detector sees the event, so layers receive onUp before
		// any tap callback for the same touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mSimpleOnGestureListener.onUp(event);
		}
		return  mGestureDetector.onTouchEvent(event);
	}
	
	public void onUp(MotionEvent e) {
		VelocityTracker velocityTracker = mVelocityTracker;
		// Units of 1000 give velocities in pixels per second.
		velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
		float velocityX = velocityTracker.getXVelocity();
		float velocityY = velocityTracker.getYVelocity();
		mVelocityTracker.recycle();
		// Cleared after recycling so the next touch obtains a fresh tracker.
		mVelocityTracker = null;
		for (int i = 0; i < mChildLayerLst.size(); i++) {
			BaseLayer view = mChildLayerLst.get(i);
			view.onUp(e, velocityX, velocityY);
		}
	}
	
	/**
	 * Returns true as soon as one layer consumes the tap; later layers are not asked.
	 */
	public boolean onClick(MotionEvent e) {
		for (int i = 0; i < mChildLayerLst.size(); i++) {
			BaseLayer view = mChildLayerLst.get(i);
			if (view.onClick(e)) {
				return true;
			}
		}
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		for (int i = 0; i < mChildLayerLst.size(); i++) {
			BaseLayer view = mChildLayerLst.get(i);
			if (view.onScroll(e1, e2, distanceX, distanceY)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		// The EGL context released on pause comes back new, so the layers build their shaders and
		// textures again at the next frame.
		needInitShaderFlag = true;
		needInitTextureFlag = true;
		super.onResume();
		for (int i = 0; i < mChildLayerLst.size(); i++) {
			BaseLayer view = mChildLayerLst.get(i);
			view.onResume();
		}
	}
	
	@Override
	public void onPause() {
		// The base view pauses the GL thread first, then each layer is told.
		super.onPause();
		for (int i = 0; i < mChildLayerLst.size(); i++) {
			BaseLayer view = mChildLayerLst.get(i);
			view.onPause();
		}
	}
}
