/*
 * Base for one drawable layer held in a BaseScene's child list. The scene hands over itself
 * through initScene, calls initShader and initTexture, draws each frame through drawSelf and
 * forwards touch events. The default handlers do nothing or return false, so events pass on to
 * later layers.
 */
package com.lenovo.vcs.magicshow.opengl.base.layer;

import android.view.MotionEvent;

import com.lenovo.vcs.magicshow.opengl.base.scene.BaseScene;

public abstract class BaseLayer {

	public boolean isShow = false;

	public abstract void initShader();

	public abstract void initTexture();

	private BaseScene scene = null;

	public BaseScene getSceneView() {
		return scene;
	}

	public void initScene(BaseScene s) {
		scene = s;
	}

	public void bindTexture() {
	}

	public boolean isTextureReady() {
		return true;
	}

	public void clearTexture() {

	}
	
	public void onUp(MotionEvent e, float velocityX, float velocityY) {
		
	}
	
	/**
	 * Returning true stops the scene from offering the tap to the layers after this one.
	 */
	public boolean onClick(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}

	/**
	 * Skipped entirely while isShow is false, so a hidden layer draws nothing.
	 */
	public void drawSelf(long drawTime) {
		if (isShow) {
			bindTexture();
			isTextureReady();
			clearTexture();
		}
	}
	
}
