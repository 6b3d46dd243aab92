/*
 * Callbacks PullToRefreshLayout makes when a pull is released past its threshold; each handler
 * must end with refreshFinish or loadmoreFinish.
 */
package com.norlatro.layout.widget.refresh;

/**
 * 下拉刷新、上拉加载的监听
 */
public interface OnRefreshListener
{
    void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
