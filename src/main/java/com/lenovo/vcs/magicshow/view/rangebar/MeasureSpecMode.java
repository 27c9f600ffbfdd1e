/*
 * Wraps the three View.MeasureSpec mode constants as enum values, so a raw measure spec can be
 * turned into a named mode.
 */
package com.lenovo.vcs.magicshow.view.rangebar;

import android.view.View;

public enum MeasureSpecMode {

	AT_MOST(View.MeasureSpec.AT_MOST),

	EXACTLY(View.MeasureSpec.EXACTLY),

	UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

	private final int mModeValue;

	private MeasureSpecMode(int modeValue) {
		mModeValue = modeValue;
	}

	public int getModeValue() {
		return mModeValue;
	}

	/**
	 * Scans values() for the mode bits of measureSpec; returns null if none of the three matches.
	 */
	public static MeasureSpecMode getMode(int measureSpec) {
		MeasureSpecMode result = null;
		int modeValue = View.MeasureSpec.getMode(measureSpec);
		for (MeasureSpecMode mode : MeasureSpecMode.values()) {
			if (mode.getModeValue() == modeValue) {
				result = mode;
				break;
			}
		}
		return result;
	}
}
