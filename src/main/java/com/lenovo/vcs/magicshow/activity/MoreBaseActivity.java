/*
 * Gives the "more" screens a common title bar: a left text that acts as back, plus optional middle
 * and right texts. The views are looked up with findViewById, so the layout must already be set.
 * Tapping the left text hides the soft keyboard and then calls onTitlebarBackPressed, which
 * finishes the activity unless a subclass overrides it.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;

public abstract class MoreBaseActivity extends BaseActivity {

    /**
     * A resource id of 0 leaves that slot's text untouched. The left text still gets the back
     * listener. For example, (0, R.string.x, 0) sets only the middle title.
     */
    public void setUpTitleBar(final int onLine1, final int onLine2,
                              final int onLine3) {
        TextView tv = (TextView) findViewById(R.id.title_bar_more_left);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInput(v);
                MoreBaseActivity.this.onTitlebarBackPressed();
            }
        });
        if (onLine1 != 0) {
            tv.setText(getResources().getString(onLine1));
        }

        if (onLine2 != 0) {
            tv = (TextView) findViewById(R.id.title_bar_more_mid);
            tv.setText(getResources().getString(onLine2));
        }

        if (onLine3 != 0) {
            tv = (TextView) findViewById(R.id.title_bar_more_right);
            tv.setText(getResources().getString(onLine3));
        }
    }

    /**
     * Same as the resource-id version, but null marks a slot to leave unchanged.
     */
    public void setUpTitleBar(final String title1, final String title2,
                              final String title3) {
        TextView tv = (TextView) findViewById(R.id.title_bar_more_left);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInput(v);
                MoreBaseActivity.this.onTitlebarBackPressed();
            }
        });
        if (title1 != null) {
            tv.setText(title1);
        }

        if (title2 != null) {
            tv = (TextView) findViewById(R.id.title_bar_more_mid);
            tv.setText(title2);
        }

        if (title3 != null) {
            tv = (TextView) findViewById(R.id.title_bar_more_right);
            tv.setText(title3);
        }
    }

    /**
     * Hides the soft keyboard through the window token of the given view; a null view is ignored.
     */
    public void closeInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Default back action for the title bar; subclasses can override it to do more before closing.
     */
    protected void onTitlebarBackPressed() {
        finish();
    }
}
