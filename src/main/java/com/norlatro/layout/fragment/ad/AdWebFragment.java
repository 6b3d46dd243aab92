/*
 * Fragment that shows a web page inside the floating menu activity, with the title and URL read
 * from its arguments. The back button walks the WebView's history before asking the host
 * Float$TransPluginActivity to pop this child fragment. An optional right icon finishes the whole
 * activity. The WebView is destroyed when the fragment detaches.
 */
package com.norlatro.layout.fragment.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.util.AccountCleaner;

/**
 * 广告页：KEY_TITLE / KEY_URL 的网页；返回先退网页历史，KEY_SHOW_CLOSE_ALL 时右上角关闭整个菜单
 */
public class AdWebFragment extends BaseFragment2 {
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view comes from a named layout that must contain the mixsdk_h5_web WebView
        // looked up below.
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_activity_plat_gold_recharge");
        initBaseView();
        setTitleText(getArguments().getString("KEY_TITLE"));
        mWebView = (WebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_web");
        AccountCleaner.initSettings(mWebView.getSettings());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getArguments().getString("KEY_URL"));
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through page history and leaves the fragment only when none is
                // left; leaving casts the host to Float$TransPluginActivity, so the fragment must
                // live in that activity.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        });
        // A missing flag reads as false, so the icon keeps its layout visibility and gets no
        // listener.
        if (getArguments().getBoolean("KEY_SHOW_CLOSE_ALL")) {
            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        return mContentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is destroyed here, after super.onDetach, so it must not be used once the
        // fragment has detached.
        mWebView.destroy();
    }
}
