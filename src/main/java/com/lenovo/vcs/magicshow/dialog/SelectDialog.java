/*
 * Centered two-button confirmation dialog. build() sets the title, optionally the button labels,
 * and the OnDialogClick listener. The button handlers set in initView() read that listener at
 * click time, so it can be replaced between shows.
 */
package com.lenovo.vcs.magicshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;

public class SelectDialog extends Dialog {

	private RelativeLayout root = null;

	private OnDialogClick mListener = null;

	private Button btnOk = null;

	private Button btnCancel = null;

	private TextView tv_title = null;

	public SelectDialog(Activity context) {
		super(context, R.style.BaseDialog);
		initView();
	}

	private void initView() {
		root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.select_dialog, null, false);
		setContentView(root);
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER);
		btnOk = (Button) root.findViewById(R.id.btn_ok);
		btnCancel = (Button) root.findViewById(R.id.btn_cancel);
		tv_title = (TextView) root.findViewById(R.id.select_dialog_title);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK only notifies the listener and leaves the dialog open; the caller must
				// dismiss it.
				if (mListener != null) {
					mListener.OnOkClicked();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnCancelClicked();
				}
				// Cancel closes the dialog even with no listener set, after notifying any
				// listener.
				dismiss();
			}
		});

	}

	/**
	 * Leaves the button labels as the layout defines them, or as an earlier four-argument build()
	 * set them.
	 */
	public void build(String title,OnDialogClick listener) {
		this.mListener = listener;
		tv_title.setText(title);
	}
	public void build(String title,String ok,String cancel,OnDialogClick listener) {
		this.mListener = listener;
		tv_title.setText(title);
		btnOk.setText(ok);
		btnCancel.setText(cancel);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();

	}

	public interface OnDialogClick {
		void OnOkClicked();

		void OnCancelClicked();
	}

}
