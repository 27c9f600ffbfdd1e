/*
 * Inflates the handler_loading layout and adds it as this view's child, sized to wrap its content
 * in both directions.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;

/**
 * 加载提示视图
 * 
 *
 */
public class LoadingView extends RelativeLayout {

    /**
     * @param context
     * @param attrs
     */
    public LoadingView(Context context, AttributeSet attrs) {
        // Only the attribute constructor exists, so this view is meant to be created from XML.
        super(context, attrs);
        
        this.initView();
    }

    private void initView(){
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the main layout
        ViewGroup root = (ViewGroup) li.inflate(R.layout.handler_loading, null, false);
        // Inflating with no parent usually leaves the root without layout params, so the null
        // branch supplies them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
        // inflating without a parent leaves the view without layout params
        if (params == null) {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        
        // Both sizes are forced to wrap content, even when the inflated root already had params.
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        
        // RelativeLayout converts params it does not accept, keeping the width and height set
        // above.
        this.addView(root, params);
    }
}
