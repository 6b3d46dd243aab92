/*
 * A ListView that tells the pull-to-refresh container whether it may be pulled. Pull-down is
 * allowed when the list is empty or its first item sits at the top. Pull-up is allowed when
 * load-more is enabled and the last item's bottom is within the list's measured height.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pudding.resloader.ProxyContextImpl;

/**
 * 继承自ListView，实现了Pullable接口，使得下拉刷新视图能处理ListView的下拉刷新事务
 */
public class PullableListView extends ListView implements Pullable
{
    //能否加载更多
    private boolean isCanLoadMore = true;

    public PullableListView(Context context)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
    }

    public PullableListView(Context context, AttributeSet attrs)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown()
    {
        // An empty list can always be pulled down; otherwise position 0 must be visible and its
        // top must not be above the list's top edge.
        if (getCount() == 0)
        {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0)
        {
            // 滑到ListView的顶部了
            return true;
        } else
            return false;
    }

    @Override
    public boolean canPullUp()
    {
        //不能加载更多
        if (!isCanLoadMore)
        {
            return false;
        }
        // The last child's index is the last minus the first visible position, e.g. positions 20
        // to 26 give child 6; pull-up needs that child present and ending within the view.
        return isCanLoadMore && (getLastVisiblePosition() == (getCount() - 1) &&
                getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null &&
                getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight());
    }

    /**
     * Defaults to true; false makes canPullUp refuse in every scroll state.
     */
    public void setCanLoadMore(boolean canLoadMore)
    {
        isCanLoadMore = canLoadMore;
    }
}
