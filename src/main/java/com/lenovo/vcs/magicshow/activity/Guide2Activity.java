/*
 * initView inflates one view per entry of PAGE_LAYOUTS, gives them to the pager through
 * ViewListPagerAdapter, and builds a matching row of dot views whose highlight follows the
 * selected page. Both exit buttons share one listener. It writes the flag that SplashActivity
 * reads and replaces this screen with MainActivity.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.view.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: five pages in a pager with one dot per page. The button on the last page or
 * the skip button stores the flag SplashActivity reads, so the guide shows once per version, and
 * opens the home screen.
 */
public class Guide2Activity extends BaseActivity {
    /**
     * The number of pages and of dots follows this array; the last layout must contain a view with
     * id quitguide, since its click listener is set without a null check.
     */
    private static final int[] PAGE_LAYOUTS = {R.layout.viewpager_page1, R.layout.viewpager_page2,
            R.layout.viewpager_page3, R.layout.viewpager_page4, R.layout.viewpager_page5};

    private List<View> mPages;
    private ImageView[] mDots;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
        mPages = new ArrayList<View>();
        for (int layout : PAGE_LAYOUTS) {
            // The pager is passed only so the page gets matching layout params; false leaves
            // attaching to the adapter.
            mPages.add(inflater.inflate(layout, pager, false));
        }

        View.OnClickListener enter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMain();
            }
        };
        // Only the last page has the enter button; with five layouts that is index 4.
        mPages.get(mPages.size() - 1).findViewById(R.id.quitguide).setOnClickListener(enter);
        findViewById(R.id.guide_skip_button).setOnClickListener(enter);

        LinearLayout dotGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // 5 dp in pixels; at a density of 2.0 this is 10 px on each side of a dot.
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        mDots = new ImageView[mPages.size()];
        for (int i = 0; i < mPages.size(); i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dot.setLayoutParams(params);
            mDots[i] = dot;
            dotGroup.addView(dot);
        }
        // The pager starts on page 0, so the first dot is lit before any page change arrives.
        selectDot(0);

        pager.setAdapter(new ViewListPagerAdapter(mPages));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.length; i++) {
            // Exactly one dot is white, the one at position, and the others are gray; a position
            // outside the array leaves all of them gray.
            mDots[i].setBackgroundResource(i == position ? R.drawable.white_point
                    : R.drawable.gray_point);
        }
    }

    /**
     * Written under the name, mode and key SplashActivity.isFirstEnter reads.
     */
    private void enterMain() {
        SharedPreferences.Editor editor = getSharedPreferences(
                SplashActivity.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // The key is the guide key with the version appended, so after a version change no value
        // is found for the new key and the guide shows again.
        editor.putString(SplashActivity.KEY_GUIDE_ACTIVITY + SplashActivity.getVersion(), "false");
        // commit writes synchronously, so the flag is stored before the home screen starts.
        editor.commit();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Removes the guide from the back stack, so pressing back on the home screen does not
        // return here.
        finish();
    }
}
