/*
 * ViewPager that pages vertically. A page transformer cancels the horizontal offset ViewPager
 * gives each page and moves the page down by the same number of pages. Touch events are rescaled
 * and swapped so vertical drags reach ViewPager as horizontal ones.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向翻页的 ViewPager：页面按纵向排列，触摸事件的横纵坐标对调后交给 ViewPager
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off edge glow on over-scroll.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // At position 1 a page is shifted one width back to the left and one height down,
                // stacking pages vertically.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        // On a 200×400 view, a touch at (100, 100) becomes (50, 200): each coordinate is scaled to
        // the other axis before the swap.
        float x = ev.getX() / getWidth() * getHeight();
        float y = ev.getY() / getHeight() * getWidth();
        ev.setLocation(y, x);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping again restores the original coordinates, so children that get the event see it
        // unchanged.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
