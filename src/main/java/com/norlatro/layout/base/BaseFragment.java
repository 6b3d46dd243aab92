/*
 * Base for main-menu pages. onCreateView builds the content, binds the title-bar widgets and then
 * calls initFragment. setUserVisibleHint turns page switches into hooks: visible calls onShowLoad,
 * and hidden calls reportOnlineTime for subclasses that report time spent on the page.
 */
package com.norlatro.layout.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*
 *  主页面基类：getContentView 给出布局，initFragment 初始化页面；
 *  可见性随 setUserVisibleHint：可见时 onShowLoad，转为不可见时 reportOnlineTime（停留时长上报）
 */
public abstract class BaseFragment extends BaseFragment2 {
    protected boolean isFragmentVisible;
    protected boolean reportOnlineTime = true;// 是否上报停留时长
    /**
     * The default is 3000 ms. Subclasses that report can use it to skip short visits.
     */
    protected long minOnlineTime = 3000;// 不足该毫秒数的停留不上报

    public abstract View getContentView();

    public abstract void initFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initBaseView must follow getContentView, because it searches mContentView, and
        // initFragment then sees a bound title bar.
        mContentView = getContentView();
        initBaseView();
        initFragment();
        return mContentView;
    }

    // 转为不可见时先回调，此时 isFragmentVisible 仍为 true
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isFragmentVisible = true;
            onFragmentVisible();
        } else {
            onFragmentInvisible();
            isFragmentVisible = false;
        }
    }

    /**
     * Called on every change to visible, not just the first one, so onShowLoad may run many times.
     */
    public void onFragmentVisible() {
        onShowLoad();
    }

    public void onFragmentInvisible() {
        reportOnlineTime();
    }

    public void onShowLoad() {
    }

    public void reportOnlineTime() {
    }
}
