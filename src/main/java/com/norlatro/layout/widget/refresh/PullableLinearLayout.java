/*
 * A LinearLayout that switches among a header plus a list, an empty-data view and an error view,
 * and can be pulled down but never up. On its first layout it takes child 0 as the header and
 * child 1 as the list, which must be a NoScrollListView. It then appends the no-data and error
 * views loaded by name through ReflectResource, starting with the data shown. The show methods
 * swap visibility between these groups; before the first layout their fields are null.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pudding.resloader.ProxyContextImpl;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.widget.NoScrollListView;

/**
 * 继承自LinearLayout，实现了Pullable接口，使得下拉刷新视图能处理PullableLinearLayout的下拉刷新事务
 */
public class PullableLinearLayout extends LinearLayout implements Pullable
{
    /**
     * Assigned during the first onLayout; mTopDataView and mDataView come from the inflated
     * children, the other two from initView.
     */
    private View mTopDataView, mNoDataView, mErrView;
    private ListView mDataView;
    /**
     * Ensures the children are captured and the extra views added only once, since onLayout runs
     * many times.
     */
    private boolean isLayout = false;

    public PullableLinearLayout(Context context)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
    }

    public PullableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
    }

    public PullableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr);
    }

    public PullableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context)
    {
        // Both layouts are looked up by name as resources, not inflated from this view's XML.
        mNoDataView = ReflectResource.getInstance(context).getLayoutView("mixsdk_view_no_data");
        mErrView = ReflectResource.getInstance(context).getLayoutView("mixsdk_view_err_data");

        // Both extra views fill the parent; LinearLayout converts these params into its own type
        // when the views are added.
        RelativeLayout.LayoutParams noDataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams errParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        addView(mNoDataView, noDataParams);
        addView(mErrView, errParams);

        // Starts with the header and list visible and both placeholder views hidden.
        mTopDataView.setVisibility(VISIBLE);
        mDataView.setVisibility(VISIBLE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }

    @Override
    public boolean canPullDown()
    {
        return true;
    }

    @Override
    public boolean canPullUp()
    {
        // Pull-up is never allowed, so this layout cannot trigger load-more.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (!isLayout)
        {
            mTopDataView = getChildAt(0);
            try
            {
                // A second child that is not a NoScrollListView fails the cast and is reported as
                // an IllegalArgumentException.
                mDataView = (NoScrollListView) getChildAt(1);
            } catch (Exception e)
            {
                e.printStackTrace();
                throw new IllegalArgumentException("The child control (mDataView) of PullableRelativeLayout must inherit from Pullable!!!");
            }
            isLayout = true;
            // Adds the placeholder views inside the first layout pass, before super.onLayout
            // positions the children.
            initView(getContext());
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 显示列表
     */
    public void showDataView()
    {
        // Shows the header and list and hides both placeholders.
        mTopDataView.setVisibility(VISIBLE);
        mDataView.setVisibility(VISIBLE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }

    /**
     * 显示错误页面
     */
    public void showErrDataView()
    {
        // Only the error view stays visible; the header is hidden too.
        mTopDataView.setVisibility(GONE);
        mDataView.setVisibility(GONE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(VISIBLE);
    }

    /**
     * 显示无数据页
     */
    public void showNoDataView()
    {
        // Only the no-data view stays visible; the header and list are hidden.
        mTopDataView.setVisibility(GONE);
        mDataView.setVisibility(GONE);
        mNoDataView.setVisibility(VISIBLE);
        mErrView.setVisibility(GONE);
    }
}
