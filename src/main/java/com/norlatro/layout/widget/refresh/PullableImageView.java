/*
 * An ImageView that can always be pulled in both directions, so a pull-to-refresh container around
 * it may refresh or load more at any time.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pudding.resloader.ProxyContextImpl;

/**
 * 继承自ImageView，实现了Pullable接口，使得下拉刷新视图能处理ImageView的下拉刷新事务
 */
public class PullableImageView extends ImageView implements Pullable
{
    public PullableImageView(Context context)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
    }

    public PullableImageView(Context context, AttributeSet attrs)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
    }

    public PullableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown()
    {
        // An image has no scroll position, so pull-down is always allowed.
        return true;
    }

    @Override
    public boolean canPullUp()
    {
        // Pull-up is likewise always allowed.
        return true;
    }
}
