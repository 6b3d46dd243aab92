/*
 * Contract for a tab strip bound to a ViewPager: binding, switching pages with or without
 * animation, forwarding page-change events, and rebuilding tabs. It is itself a page-change
 * listener.
 */
package com.norlatro.layout.widget.plugin.tablayout;

import android.support.v4.view.ViewPager;

/**
 * 与 ViewPager 绑定的页签指示器：随翻页选中对应页签，翻页事件转给 setOnPageChangeListener 设置的监听
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setCurrentItem(int item, boolean smoothScroll);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    // 按适配器重建页签
    void notifyDataSetChanged();
}
