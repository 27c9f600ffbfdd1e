/*
 * A FrameLayout that passes on the first finger's gesture but drops extra finger presses until all
 * fingers are lifted, and reports soft-keyboard show and hide by comparing each measured height
 * with the previous one. ACTION_DOWN clears canElseTouch and ACTION_UP sets it again, so every
 * ACTION_POINTER_DOWN in between is consumed without reaching child views. Height changes are
 * checked before the normal measuring step, while getMeasuredHeight still holds the height from
 * the previous pass.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lenovo.vcs.magicshow.common.utils.Log;

/***
 * 
 *功能描述   单点View类：page全局的touch事件在此控制
 * 
 */
public class SinglePointView extends FrameLayout {
	private static String TAG = "SinglePointView";
	/**
	 * Cleared by ACTION_DOWN and set again by ACTION_UP; while it is false, extra finger presses
	 * are swallowed.
	 */
	private boolean canElseTouch = true;// 是否可以操作其他按钮事件。

	private OnSoftKeyboardListener onSoftKeyboardListener = null;

    public SinglePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN carries no pointer-index bits, so the raw action can be compared without
        // masking.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
        	setCanElseTouch(false);
			Log.i(TAG,"record music onTouch ACTION_DOWN canElseTouch:"+canElseTouch );
			return super.dispatchTouchEvent(ev);
        }else if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
        	Log.i(TAG,"record music onTouch ACTION_POINTER_DOWN canElseTouch:"+canElseTouch );
            if(canElseTouch){
            	return super.dispatchTouchEvent(ev);
            }else{
            	// Returning true marks the event as handled, so children never see the second
            	// finger go down.
            	return true;
            }
        }else if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
        	Log.i(TAG,"record music onTouch ACTION_POINTER_UP canElseTouch:"+canElseTouch );
        	// Pointer-up events are always passed on, whatever the value of the flag.
        	return super.dispatchTouchEvent(ev);
        }else if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
        	setCanElseTouch(true);
			Log.i(TAG,"record music onTouch ACTION_UP canElseTouch:"+canElseTouch );
			return super.dispatchTouchEvent(ev);
        }else{
        	// ACTION_CANCEL lands here and leaves the flag unchanged; the next ACTION_DOWN clears
        	// it anyway.
        	return super.dispatchTouchEvent(ev);
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 这中判断可能对性能有些影响，但它可以起作用。
		if (onSoftKeyboardListener != null) {
			// Example: a previous height of 1920 and a new spec size of 1100 calls onShown; 1100
			// followed by 1920 calls onHidden; equal heights call neither.
			int newSpec = MeasureSpec.getSize(heightMeasureSpec);
			int oldSpec = getMeasuredHeight();
			Log.w("initLayout", "newSpec is " + newSpec);
			Log.w("initLayout", "oldSpec is " + oldSpec);
			// 当newSpec小于oldSpec时说明键盘弹起
			if (oldSpec > newSpec)
				onSoftKeyboardListener.onShown();
			// 当newSpec大于oldSpec时说明键盘收起
			else if (oldSpec < newSpec)
				onSoftKeyboardListener.onHidden();
		}
		// Must come after the comparison, because the measuring step overwrites the height that
		// was just compared.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		onSoftKeyboardListener = listener;
	}
	
	public interface OnSoftKeyboardListener {
		public void onShown();
		public void onHidden();
	}
	
	private void setCanElseTouch(boolean is) {
		this.canElseTouch = is;
	}
}
