/*
 * Modal, centered loading dialog that drives a ClockProgressBar. build() stores the animation
 * settings and wraps an optional listener. show() then starts the bar with those settings, and
 * dismiss() stops it before closing. build() should therefore be called before show(); otherwise
 * the bar gets false, 0, 0 and no listener.
 */
package com.lenovo.vcs.magicshow.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.view.ClockProgressBar;

public class LoadingDialog extends Dialog {

	private static final String tag = "LoadingDialog";
	private ClockProgressBar cpb = null;
	private boolean mIsReverse;
	private int mRepeatCount;
	private int mDuration;
	private Animator.AnimatorListener mListener;

	public LoadingDialog(Activity context) {
		super(context, R.style.LoadingDialog);
		init();
	}

	private void init() {
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.loading_dialog, null, false);
		setContentView(root);
		cpb = (ClockProgressBar) root.findViewById(R.id.cpb_loading);
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 主要目的为了设置动画参数信息
	 * 
	 * @param isReverse
	 *            动画是否反向
	 * @param repeatCount
	 *            重复
	 * @param duration
	 *            动画持续时间
	 * @param listener
	 *            设置动画监听器
	 */
	public void build(boolean isReverse, int repeatCount, int duration,
			final OnLoadingListener listener) {
		mIsReverse = isReverse;
		mRepeatCount = repeatCount;
		mDuration = duration;
		if (listener != null) {
			// Only start and end are forwarded to the listener; repeat and cancel are dropped. A
			// null listener leaves any earlier wrapper in place.
			mListener = new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					listener.OnLoadingStart();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					listener.OnLoadingStop();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			};
		}
	}

	public void showLoading() {
		cpb.autoStart(mIsReverse, mRepeatCount, mDuration, mListener);
	}

	public void stopLoading() {
		cpb.stop();
	}

	@Override
	public void dismiss() {
		// Stopped before the window closes so the bar is not left animating.
		stopLoading();
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		// Starting after super.show() restarts the bar each time the dialog is shown, using the
		// latest build() values.
		showLoading();
	}

	public interface OnLoadingListener {
		void OnLoadingStart();

		void OnLoadingStop();
	}

}
