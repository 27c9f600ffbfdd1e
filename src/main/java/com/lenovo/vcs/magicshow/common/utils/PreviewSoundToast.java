/*
 * Centered toast that shows a text resource and an image. Its layout is inflated once and reused
 * on later calls. show(int, int) fills the view and then calls show(), which attaches the view,
 * sets a 2000 duration and displays it.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vcs.magicshow.R;

public class PreviewSoundToast extends Toast {
	private View mView;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	public PreviewSoundToast(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Call this before the plain show(), since mView is inflated only here.
	 */
	public void show(int textID,int drawId){
		if(mView == null)
		mView = mLayoutInflater.inflate(R.layout.preview_sound_toast_bar, null);
		TextView tv = (TextView) mView.findViewById(R.id.preview_sound_toast_text);
		tv.setText(mContext.getResources().getString(textID));
		ImageView iv = (ImageView)mView.findViewById(R.id.preview_sound_toast_image);
		iv.setImageResource(drawId);
		setGravity(Gravity.CENTER, 0, 0);
		show();
	}
	@Override
	public void show() {
	    setView(mView);
	    setDuration(2000);
		super.show();
	}

}
