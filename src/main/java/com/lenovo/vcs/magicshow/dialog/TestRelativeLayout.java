/*
 * RelativeLayout that writes a debug log line whenever its Y rotation is set, it draws itself, or
 * it dispatches drawing to its children, then runs the standard RelativeLayout behavior unchanged.
 */
package com.lenovo.vcs.magicshow.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.common.utils.Log;

public class TestRelativeLayout extends RelativeLayout {

	public TestRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRotationY(float rotationY) {
		Log.d("TestRelativeLayout", "setRotationY");
		super.setRotationY(rotationY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("TestRelativeLayout", "onDraw");
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Log.d("TestRelativeLayout", "dispatchDraw");
		super.dispatchDraw(canvas);
	}
}
