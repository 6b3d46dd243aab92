/*
 * An ExpandableListView that tells the pull-to-refresh container whether it may be pulled.
 * Pull-down is allowed when the list is empty or scrolled fully to the top, and pull-up is allowed
 * when the last item is fully on screen, unless load-more has been turned off.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.pudding.resloader.ProxyContextImpl;

/**
 * 继承自ExpandableListView，实现了Pullable接口，使得下拉刷新视图能处理ExpandableListView的下拉刷新事务
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable
{
    //能否加载更多
    private boolean isCanLoadMore = true;

    public PullableExpandableListView(Context context)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown()
    {
        // An empty list can always be pulled down; otherwise the first item must be visible with
        // its top not above the list's top edge.
        if (getCount() == 0)
        {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)
        {
            // 滑到ListView的顶部了
            return true;
        }
        return false;
    }

    @Override
    public boolean canPullUp()
    {
        //不能加载更多
        if (!isCanLoadMore)
        {
            // When load-more is on, the last item must be visible; its child index is the last
            // minus the first visible position, e.g. positions 10 to 14 give child 4, and its
            // bottom must lie within the measured height.
            return false;
        } else if (getLastVisiblePosition() == (getCount() - 1) &&
                getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null &&
                getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight())
        {
            // 滑到底部了
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * On by default; turning it off blocks pull-up in every scroll state.
     */
    public void setCanLoadMore(boolean canLoadMore)
    {
        isCanLoadMore = canLoadMore;
    }
}
