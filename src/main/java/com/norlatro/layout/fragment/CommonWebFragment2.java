/*
 * Shows a general H5 page in a YLWebView, which passes error pages, progress, SSL errors, file
 * picking, link handling and titles to pluggable handlers. onCreate reads the title, URL and
 * source from the arguments and works out the referer. onCreateView inflates a layout for the
 * screen orientation, finds the views, installs the handlers and loads the URL last, so every
 * handler is in place before the first request. setUserVisibleHint times how long the page is
 * visible in seconds and reports the time when fromWhere is positive. Page script can reload the
 * URL held by the error page through CommonJsBridge.
 */
package com.norlatro.layout.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.launcher.ReportManager;
import com.norlatro.layout.util.AccountCleaner;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.FileChooserImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;

public class CommonWebFragment2 extends BaseFragment2 {
    private String pageTitle;
    private String pageUrl;
    private String mReferer;
    private RelativeLayout rootLayout;
    private ProgressBar mPbLoading;

    /**
     * The default of -1, also used when the argument is missing, turns off the visibility report.
     */
    private int fromWhere = -1;
    /**
     * While the page is visible this holds the start time in seconds; when it is hidden it is
     * overwritten with the elapsed time.
     */
    private long onLineTimes = 0; // 上线时间戳
    private YLWebView webView;
    private ErrorPageImpl errorPage;

    private void initData() {
        webView.loadUrl(pageUrl);
    }

    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first walks the page history, and only leaves the fragment when none is
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        });

        setTitleText(pageTitle);

        if (!TextUtils.isEmpty(pageTitle)) {
            setTitleText(pageTitle);
        }

        // 设置错误页面
        errorPage = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPage);

        // 设置进度加载
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));

        // 设置安全证书
        webView.setErrorSslInterceptor(new ErrorSslImpl());

        // 设置H5上传文件的接口
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));

        // 设置H5跳转的接口
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(), mReferer));

        // 设置标题
        webView.setTitleInterceptor(new TitleImpl(mTvTitle));
    }

    private void initView() {
        rootLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_common_web");

        // Sets a transparent background and software rendering, then exposes the bridge as "obj",
        // the same name RechargeWebFragment uses.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.addJavascriptInterface(new CommonJsBridge(), "obj");

        AccountCleaner.initSettings(webView.getSettings());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // These argument keys are "title", "url" and "from_where", unlike the KEY_ names
        // RechargeWebFragment reads; getArguments must be non-null.
        pageTitle = bundle.getString("title");
        pageUrl = bundle.getString("url");
        fromWhere = bundle.getInt("from_where", -1);

        mReferer= UrlUtil.getHostName(pageUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common");
        }

        initBaseView();
        initView();
        initListener();
        initData();

        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the web view's contents, then detaches it from the root layout.
        if (webView != null) {
            webView.removeAll();
        }

        if (rootLayout != null) {
            rootLayout.removeView(webView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Example: shown at 1000 s and hidden at 1090 s gives 90, reported as event "6"; a
            // hide with no earlier show subtracts 0, gives the full epoch seconds, and is dropped
            // by the 500000 limit.
            onLineTimes = System.currentTimeMillis() / 1000;
        } else {
            if (fromWhere > 0) {
                onLineTimes = System.currentTimeMillis() / 1000 - onLineTimes;

                if (onLineTimes < 500 * 1000) { // 去除特别异常的数据
                    ReportManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
                }
            }
        }
    }

    class CommonJsBridge {

        CommonJsBridge() {

        }

        // 重新加载之前的网络连接
        @JavascriptInterface
        public void reloadURL() {
            // Bridge calls arrive off the UI thread, so the load is posted to it; errorPage is set
            // in initListener, so this relies on the view already being created.
            CommonWebFragment2.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }

            });
        }
    }
}
