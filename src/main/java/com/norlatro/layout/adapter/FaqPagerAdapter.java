/*
 * Pages the FAQ fragments in a ViewPager, with a title per page taken from a parallel list. Both
 * lists come from setData, which must run before the pager asks for a count.
 */
package com.norlatro.layout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/*
 *  客服中心 FAQ：每个分类一页（FaqListFragment），页标题为分类名
 */
public class FaqPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public FaqPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The lists are index-aligned: titles.get(i) is the tab title for fragments.get(i).
     */
    public void setData(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments only, so titles must be at least as long or getPageTitle
        // will go out of range.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
