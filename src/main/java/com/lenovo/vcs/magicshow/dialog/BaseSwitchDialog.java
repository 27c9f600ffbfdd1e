/*
 * Dialog base that flips its content in and out around the vertical axis. The constructor inflates
 * a shared root layout and puts the subclass's addView() result into its frame. show() hides the
 * root, waits 400 ms, then fades and rotates it in. dismiss(boolean) runs the reverse 300 ms flip
 * before closing. Back press goes through dismiss(false) and then onBack(); OnExitOver() runs only
 * when asked for.
 */
package com.lenovo.vcs.magicshow.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;

public abstract class BaseSwitchDialog extends Dialog {

	/**
	 * Root of the inflated layout; both animations target it, so the flip covers the whole
	 * content.
	 */
	private RelativeLayout root = null;

	private FrameLayout fl_root = null;

	public BaseSwitchDialog(Activity context) {
		super(context, R.style.BaseDialog);
		// init() runs from this constructor, so a subclass's addView() is called before the
		// subclass constructor body and its field initializers have run.
		init();
	}

	/**
	 * Overloads rather than overrides Dialog.dismiss(), so a plain dismiss() closes with no
	 * animation. OnExitOver() is called only when the animation ends normally and isExitOver is
	 * true; a cancel closes without it.
	 */
	public void dismiss(final boolean isExitOver) {

		AnimatorSet set = new AnimatorSet();

		ObjectAnimator[] animators = new ObjectAnimator[2];
		animators[0] = ObjectAnimator.ofFloat(root, "rotationY", new float[] {
				0.0f, 90.0f });
		animators[0].setDuration(300);
		animators[0].setInterpolator(new LinearInterpolator());

		animators[1] = ObjectAnimator.ofFloat(root, "alpha", new float[] { 1.0f,
				0.0f });
		animators[1].setDuration(300);
		animators[1].setInterpolator(new LinearInterpolator());
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isExitOver) {
					OnExitOver();
				}
				BaseSwitchDialog.super.dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				BaseSwitchDialog.super.dismiss();
			}
		});
		set.playTogether(animators);
		set.start();
	}

	@Override
	public void show() {
		super.show();
		// Kept invisible through the 400 ms delay so the content does not appear unrotated before
		// the flip starts.
		root.setVisibility(View.INVISIBLE);
		Handler myHandler = new Handler(getContext().getMainLooper());
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startEnterAnimator();
			}
		}, 400);

	}

	@Override
	public void onBackPressed() {
		// The exit animation runs asynchronously, so onBack() is called while the dialog is still
		// on screen.
		dismiss(false);
		onBack();
	}

	private void init() {
		root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_root, null, false);
		setContentView(root);
		this.fl_root = (FrameLayout) root.findViewById(R.id.fl_root);
		this.fl_root.addView(addView());
	}

	private void startEnterAnimator() {
		final ObjectAnimator[] animators = new ObjectAnimator[2];
		animators[0] = ObjectAnimator.ofFloat(root, "rotationY", new float[] {
				-90.0f, 0.0f });
		animators[0].setDuration(300);
		animators[0].setInterpolator(new LinearInterpolator());

		animators[1] = ObjectAnimator.ofFloat(root, "alpha", new float[] { 0.0f,
				1.0f });
		animators[1].setDuration(300);
		animators[1].setInterpolator(new LinearInterpolator());
		animators[1].addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Starting the rotation here, when the fade begins, keeps both 300 ms animations
				// in step and reveals the root only once its alpha is being animated up from 0.
				animators[0].start();
				root.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animators[1].start();
	}

	/**
	 * 设置view结构
	 * 
	 * @return
	 */
	public abstract View addView();

	/**
	 * 点击back事件
	 */
	public abstract void onBack();

	/**
	 * 退出动画完成
	 */
	public abstract void OnExitOver();
}
