/*
 * Animates one sprite's alpha and scale as a straight line from a start value to an end value over
 * a fixed duration, measured against the frame times passed to runAnimation. After
 * setAlpha/setScale, setDuration and setImage, startAnimation arms the clock and each frame's
 * runAnimation updates currentAlpha and currentScale for the renderer to read. When time runs out
 * it detaches itself from the sprite and calls the listener.
 */
package com.lenovo.vcs.magicshow.opengl.base.animation;

import com.lenovo.vcs.magicshow.opengl.base.sprite.BaseSprite;

public class SpriteAnimation {

	// animation object
	private BaseSprite mRect;

	public boolean isEnd = true;

	// animation time
	public int mDuration = 1000;

	// animation start time
	public long mStartTime = 0;

	// animation listener
	public interface GlAnimationListener {
		void onStart();

		void onFinish();
	}

	// alpha animation
	public boolean isAlpha = false;
	private float fromAlpha = 1.0f;
	private float toAlpha = 1.0f;
	public float currentAlpha = 1.0f;

	// scale animation
	public boolean isScale = false;
	private float fromScale = 1.0f;
	private float toScale = 1.0f;
	public float currentScale = 1.0f;

	private GlAnimationListener mListener = null;

	// set animation listener
	public void setAnimationListener(GlAnimationListener listener) {
		mListener = listener;
	}

	// set alpha animation
	public void setAlpha(float from, float to) {
		isAlpha = true;
		fromAlpha = from;
		toAlpha = to;
	}

	// set scale animation
	public void setScale(float from, float to) {
		isScale = true;
		fromScale = from;
		toScale = to;
	}

	// set animation time
	public void setDuration(int time) {
		mDuration = time;
	}

	// set animation object
	public void setImage(BaseSprite mView) {
		mRect = mView;
	}
	
	public BaseSprite getImage() {
		return mRect;
	}
	
	public void startAnimation() {
		// -1 marks "not started yet", so the next runAnimation takes its own drawTime as the start
		// and the animation begins from 0 on that frame.
		mStartTime = -1;
	}

	// execute animation
	public void runAnimation(long drawTime) {
		if (mStartTime == -1) {
			mStartTime = drawTime;
		}
		long runTime = drawTime - mStartTime;
		// Fraction of the duration elapsed, for example 250 ms into a 1000 ms animation gives
		// 0.25, and an alpha from 1.0 to 0.0 then yields 0.75.
		float percent = (float) runTime / mDuration;
		if (percent >= 1.0) {
			percent = 1.0f;
			// Once the duration is reached, the value is clamped to exactly the end value, and
			// clearing the sprite's anim reference ends further updates from it.
			mRect.anim = null;
			if (mListener != null) {
				mListener.onFinish();
			}
		}
		if (isAlpha) {
			currentAlpha = fromAlpha + (toAlpha - fromAlpha) * percent;
		}
		if (isScale) {
			currentScale = fromScale + (toScale - fromScale) * percent;
		}
	}
}
