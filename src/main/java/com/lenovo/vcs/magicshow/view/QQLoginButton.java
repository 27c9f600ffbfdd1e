/*
 * Puts an inflated login layout inside a clickable container and forwards each click on it to an
 * external listener, if one has been set. The view registers itself as its own click listener
 * while it is being built, so the onClick here receives the clicks for the whole container.
 */
package com.lenovo.vcs.magicshow.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.IThreePartCallBack;

public class QQLoginButton extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "QQLoginButton";
	private String mAppId;
	private String mScope;

	public static final int LOGIN_ICON_STYLE_1 = 1;

	private Activity mActivity;

	private Context mContext;
	/**
	 * When this is null, clicks on the container have no effect.
	 */
	private View.OnClickListener mExternalOnClickListener;

	public QQLoginButton(Context context) {
		super(context);

		initialize(context);
	}

	public QQLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public QQLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	private IThreePartCallBack returncallback = null;

	public void setReturncallback(IThreePartCallBack returncallback) {
		this.returncallback = returncallback;
	}

	/**
	 * Passing null stops forwarding; each new listener replaces the earlier one.
	 */
	public void setExternalOnClickListener(OnClickListener listener) {
		mExternalOnClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The clicked view passed on is this container itself, since it is the only view this
		// listener is set on.
		if (mExternalOnClickListener != null) {
			mExternalOnClickListener.onClick(v);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void initialize(Context context) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with attachToRoot false and then added explicitly, so the layout becomes the
		// only child of this container.
		View layout = inflater.inflate(R.layout.qq_login, this, false);

		addView(layout);

		// Registering this view as its own click listener makes it clickable.
		setOnClickListener(this);

	}


}
