/*
 * Serves a fixed list of already-built views to a ViewPager. instantiateItem attaches the view at
 * a position and returns the view itself as the page key, isViewFromObject matches by identity,
 * and destroyItem detaches it again. The list keeps the views, so a page always comes back as the
 * same instance.
 */
package com.lenovo.vcs.magicshow.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of ready-made page views (the guide's pages, the banner's images).
 */
public class ViewListPagerAdapter extends PagerAdapter {

    /**
     * Held as given, not copied; a change to the list must be reported through
     * notifyDataSetChanged.
     */
    private final List<? extends View> mPages;

    public ViewListPagerAdapter(List<? extends View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A view can have only one parent, so destroyItem must have removed a page before it is
        // added here again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
