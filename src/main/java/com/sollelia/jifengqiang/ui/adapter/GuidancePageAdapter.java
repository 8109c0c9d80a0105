/*
 * Shows a fixed list of ready-made views in a ViewPager, one view per page.
 */
package com.sollelia.jifengqiang.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 功能引导页适配器: one page per view of the list.
 */
public class GuidancePageAdapter extends PagerAdapter {

    private List<View> pages;

    public GuidancePageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the right match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same object be added again when the pager comes back to its
        // position; a view can have only one parent.
        container.removeView((View) object);
    }
}
