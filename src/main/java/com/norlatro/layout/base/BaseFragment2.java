/*
 * Base for menu pages that include the shared title bar. initBaseView binds the back button,
 * title, right icon and text, loading spinner and state text from mContentView. The show/hide
 * helpers then toggle those widgets, so mContentView must be set before initBaseView runs.
 */
package com.norlatro.layout.base;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.util.KeyboardUtils;

/*
 *  菜单页面基类：布局 include 标题栏 mixsdk_view_title_bar（返回、标题、右侧图标/文字、加载圈、状态文字），
 *  子类在 onCreateView 中设好 mContentView 后调用 initBaseView
 */
public class BaseFragment2 extends Fragment {
    protected View mContentView;
    protected TextView mTvTitle;
    protected ImageView mIvRight;
    private View mIvBack;
    private TextView mTvRight;
    private TextView mTvState;
    private ProgressBar mPbLoading;

    /**
     * Must run after mContentView is assigned. Every later helper uses the fields bound here.
     */
    protected void initBaseView() {
        ReflectResource res = ReflectResource.getInstance(getContext());
        mIvBack = res.getWidgetView(mContentView, "mixsdk_iv_back");
        mTvTitle = (TextView) res.getWidgetView(mContentView, "mixsdk_tv_title");
        mIvRight = (ImageView) res.getWidgetView(mContentView, "mixsdk_iv_right");
        mTvRight = (TextView) res.getWidgetView(mContentView, "mixsdk_tv_right");
        mTvState = (TextView) res.getWidgetView(mContentView, "mixsdk_tv_state");
        mPbLoading = (ProgressBar) res.getWidgetView(mContentView, "mixsdk_pb_loading");
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    // 设置后才显示返回键
    public void setBackOnClickListener(View.OnClickListener listener) {
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(listener);
    }

    public void setRightTextAndListener(String text, View.OnClickListener listener) {
        mTvRight.setText(text);
        // Made visible when the text is set, just as the back button is.
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(listener);
    }

    public void showLoading() {
        showLoading(null);
    }

    // 视图创建前（页面提前拉取数据时）不显示
    public void showLoading(String message) {
        if (mPbLoading != null) {
            mPbLoading.setVisibility(View.VISIBLE);
            if (message != null) {
                showState(message, null);
            }
        }
    }

    // 收起加载圈与状态文字
    public void hideEmptyLayout() {
        // Unlike showLoading, this has no null check, so it needs the view to have been created
        // already.
        mPbLoading.setVisibility(View.GONE);
        mTvState.setVisibility(View.GONE);
    }

    public void showNoData(String text, Drawable drawable) {
        showState(text, drawable);
    }

    public void showNetError() {
        // Shows a fixed network-error message with no icon.
        showState("网络异常，请稍后再试", null);
    }

    private void showState(String text, Drawable drawable) {
        mTvState.setText(text);
        // The drawable goes above the text. A null drawable clears any previous icon.
        mTvState.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        mTvState.setVisibility(View.VISIBLE);
    }

    // 页面关闭时收起键盘，子类再清空输入框
    public void clearInput() {
        // Hides the keyboard for mContentView's window. Subclasses override this to also empty
        // their fields.
        KeyboardUtils.hideKeyboard(getContext(), mContentView);
    }
}
