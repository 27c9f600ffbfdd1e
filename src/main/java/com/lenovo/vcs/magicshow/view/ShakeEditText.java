/*
 * An EditText that plays a horizontal shake animation loaded from resources and tells an optional
 * ShakeAnimAction when the shake starts and when it ends. A flag blocks a new shake from starting
 * until the current one has finished.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ShakeAnimAction;

public class ShakeEditText extends EditText{
	private ShakeAnimAction shakeAnimAction;
	/**
	 * Set true when a shake is started and cleared in onAnimationEnd; while it is true,
	 * startShakeX does nothing.
	 */
	private boolean animing = false;
	
	public ShakeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShakeEditText(Context context) {
        super(context);
    }

    public ShakeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isAniming() {
		return animing;
	}

	public ShakeAnimAction getShakeAnimAction() {
		return shakeAnimAction;
	}

	public void setShakeAnimAction(ShakeAnimAction shakeAnimAction) {
		this.shakeAnimAction = shakeAnimAction;
	}
	
	/**
	 * Calls made while a shake is running are ignored rather than queued or restarted.
	 */
	public synchronized void startShakeX() {
		if (!animing) {
			animing = true;
			Animation shakeAnim = AnimationUtils.loadAnimation(
					getContext(), R.anim.shake_edittest_x);
			startAnimation(shakeAnim);
			shakeAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (shakeAnimAction != null) {
						shakeAnimAction.onStart();
					}
					// The flag is already true from startShakeX; setting it again here does not
					// change it.
					animing = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (shakeAnimAction != null) {
						shakeAnimAction.onFinish();
					}
					// Clearing the flag here is the only way startShakeX becomes usable again
					// after a shake.
					animing = false;
				}
			});

		}

	}
}
