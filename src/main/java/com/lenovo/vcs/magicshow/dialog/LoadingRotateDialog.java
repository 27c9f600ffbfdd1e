/*
 * Modal, centered progress dialog with a caption: it inflates a layout holding a ProgressBar and a
 * TextView. build() sets the caption and setDrawable() swaps the bar's indeterminate image.
 * Outside touches do not cancel it; back press, show and dismiss keep the standard Dialog
 * behavior.
 */
package com.lenovo.vcs.magicshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;

public class LoadingRotateDialog extends Dialog {

	private TextView tvTitle = null;
	private ProgressBar pb = null;
	private static final String tag = "LoadingRotateDialog";

	public LoadingRotateDialog(Activity context) {
		super(context, R.style.LoadingDialog);
		init();
	}

	private void init() {
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.handler_loading, null, false);
		setContentView(root);
		pb = (ProgressBar) root.findViewById(R.id.pb_loading);
		tvTitle = (TextView) root.findViewById(R.id.tv_handle_text);
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 设置提示文字
	 * 
	 * @param text
	 *            显示的文字
	 */
	public void build(String text) {
		// Can be called before or after show(); the views exist from the constructor on.
		tvTitle.setText(text);
	}

	public void setDrawable(Drawable drawable) {
		pb.setIndeterminateDrawable(drawable);

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

}
