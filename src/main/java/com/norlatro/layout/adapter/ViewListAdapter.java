/*
 * Pages a fixed list of ready-made Views. A View is added to the container when the pager needs it
 * and removed when it is dropped.
 */
package com.norlatro.layout.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的页面适配器：每页是列表里的一个 View
 */
public class ViewListAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public ViewListAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the View itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is re-added every time. It must not still have a parent, which
        // destroyItem ensures by removing it.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
