/*
 * A LinearLayout that reports soft-keyboard show and hide from measured height changes, the same
 * way SinglePointView does. On devices whose model string contains a fixed marker, a taller
 * measure counts as hidden only when the window's visible frame also shows that most of the screen
 * is uncovered. That check needs the public activity field to be set by the caller.
 */
package com.lenovo.vcs.magicshow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class SoftKeyBoardListener extends LinearLayout{

	private OnSoftKeyboardListener onSoftKeyboardListener;

	/**
	 * Read only by isHide; if it is null, onHidden is never sent on the marked model.
	 */
	public Activity activity;

	public SoftKeyBoardListener(Context context) {
		super(context);
	}

	public SoftKeyBoardListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (onSoftKeyboardListener != null) {
			int newSpec = MeasureSpec.getSize(heightMeasureSpec);
			int oldSpec = getMeasuredHeight();
			Log.w("initLayout", "newSpec is " + newSpec);
			Log.w("initLayout", "oldSpec is " + oldSpec);
			// A smaller new height than the previous one means the keyboard took space; equal
			// heights report nothing.
			if (oldSpec > newSpec)
				onSoftKeyboardListener.onShown();
			else if (oldSpec < newSpec) {
				// On the marked model, a growing height alone is not enough to report hidden.
				if (isSamsungN9008()) {
					if (isHide())
						onSoftKeyboardListener.onHidden();
				} else {
					onSoftKeyboardListener.onHidden();
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		onSoftKeyboardListener = listener;
	}

	/**
	 * Tests whether Build.MODEL contains the marker substring; a null model gives false.
	 */
	public static final boolean isSamsungN9008() {
		String str = Build.MODEL;
		if (str != null && str.indexOf("N9008") >= 0) {// samsung N9008
			return true;
		}
		return false;
	}

	private boolean isHide() {
		if (activity != null) {
			Rect r = new Rect();
			activity.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(r);
			int screenHeight = activity.getWindow().getDecorView()
					.getRootView().getHeight();
			// Example: screen height 1920 and visible frame 0..1800 give a difference of 120,
			// which is below 640, so the keyboard counts as hidden; a frame of 0..1200 gives 720
			// and counts as still shown.
			int heightDifference = screenHeight - (r.bottom - r.top);
			if (heightDifference < screenHeight / 3) {
				return true;
			}
			return false;
		} else
		return false;
	}

	public interface OnSoftKeyboardListener {
		public void onShown();

		public void onHidden();
	}
}
