/*
 * Template for screens. onCreate registers the activity, lets the subclass build its content and
 * title bar, then wires title_left when it exists, and onDestroy unregisters the activity.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lenovo.vcs.magicshow.R;

/**
 * Base of the app's screens. onCreate calls initView, which sets the content, then initTitleBar.
 * A screen whose content holds title_left gets that view's clicks in clickLeftTitle. Each screen
 * is kept in ActivityManager from onCreate to onDestroy.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the screen is in the list while its views are built.
        ActivityManager.getScreenManager().pushActivity(this);
        // Must run before initTitleBar, since title-bar code looks up views that this content
        // provides.
        initView();
        initTitleBar();
        // A screen that sets its content after super.onCreate has no window content yet; its
        // views are left alone here.
        if (getWindow().peekDecorView() != null) {
            View left = findViewById(R.id.title_left);
            if (left != null) {
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickLeftTitle();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    protected abstract void initView();

    protected void initTitleBar() {
    }

    protected void clickLeftTitle() {
        // Default back action; a subclass overrides clickLeftTitle to do something else on
        // title_left.
        onBackPressed();
    }
}
