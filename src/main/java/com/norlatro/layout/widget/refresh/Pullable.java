/*
 * Two boolean checks that say whether the content view allows each pull direction.
 */
package com.norlatro.layout.widget.refresh;

/**
 * PullToRefreshLayout 包住的内容视图：能否下拉刷新、上拉加载
 */
public interface Pullable
{
    boolean canPullDown();

    boolean canPullUp();
}
