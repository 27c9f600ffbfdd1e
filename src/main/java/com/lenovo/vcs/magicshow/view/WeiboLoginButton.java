/*
 * A RelativeLayout that inflates R.layout.weibo_login as its child and handles clicks on itself,
 * forwarding each click to an external listener when one is set. Construction always ends in
 * initialize, which builds the child view and registers the click handling.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.IThreePartCallBack;

public class WeiboLoginButton extends RelativeLayout
        implements android.view.View.OnClickListener {
    private static final String TAG = "WeiboLoginButton";

    private OnClickListener mExternalOnClickListener;
    private Context mContext;
    public static final int LOGIN_ICON_STYLE_1 = 1;

    private IThreePartCallBack returncallback;

    public WeiboLoginButton(Context context) {
        this(context, null);
    }

    public WeiboLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setReturncallback(IThreePartCallBack returncallback) {
        this.returncallback = returncallback;
    }

    /**
     * Both shorter constructors chain here, so initialize runs exactly once whichever constructor
     * the layout inflater picks.
     */
    public WeiboLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);

    }

    public void setExternalOnClickListener(OnClickListener externalOnClickListener) {
        mExternalOnClickListener = externalOnClickListener;
    }

    /**
     * With no external listener set, a click is consumed and nothing else happens.
     */
    @Override
    public void onClick(View v) {
        if (mExternalOnClickListener != null) {
            mExternalOnClickListener.onClick(v);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void initialize(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Passing false for attachToRoot still resolves the child's layout params against this
        // RelativeLayout; addView then attaches it explicitly.
        View view = layoutInflater.inflate(R.layout.weibo_login, this, false);
        addView(view);

        // Registering this view as its own listener makes it clickable, so a tap anywhere on it
        // reaches onClick.
        setOnClickListener(this);
    }
}
