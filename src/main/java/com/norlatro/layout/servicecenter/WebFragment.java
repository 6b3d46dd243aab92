/*
 * Shows a web page in a YLWebView whose title, URL, close-button flag and report source come from
 * the arguments read in onCreate. initFragment finds the views and installs the title, error,
 * loading, SSL, file-chooser and URL-override interceptors before loading the URL, so the first
 * load already goes through them. Page scripts can call reloadURL on the injected "obj" object to
 * load the URL that ErrorPageImpl returns from getReloadURL. Visible time is measured through
 * setUserVisibleHint, and onDestroy releases the helper and detaches the web view.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.launcher.ReportManager;
import com.norlatro.layout.util.AccountCleaner;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebViewHelper;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.FileChooserImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;

/**
 * 用来显示网页
 */
public class WebFragment extends BaseFragment {

    private String title;

    private String url;

    /**
     * Stays -1 when the argument is absent; only values above 0 turn on time reporting.
     */
    private int fromWhere = -1;

    private RelativeLayout webContainer;
    private ProgressBar mPbLoading;
    private YLWebView webView;
    private ErrorPageImpl errorPage;
    private WebViewHelper webHelper;

    /**
     * Host name of the URL, passed to OverrideUrlImpl.
     */
    private String mReferer;
    /**
     * Seconds since the epoch when the page became visible, then replaced by the visible duration
     * in seconds.
     */
    private long onLineTimes = 0;
    private boolean showCloseButton = false;

    public WebFragment() {
    }

    @Override
    public View getContentView() {
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common_land");
        } else {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common");
        }
    }

    @Override
    public void initFragment() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        webContainer = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_web");

        // Colour 0 is fully transparent, so the layout's background shows through the page.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //向网页注入JS方法
        webView.addJavascriptInterface(new WebJsBridge(), "obj");

        AccountCleaner.initSettings(webView.getSettings());

        webHelper = new WebViewHelper(webView);
        webHelper.init();
    }

    private void initListener() {
        if (showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }

        // A fixed title from the arguments wins; without one, the title view is handed to a
        // TitleImpl interceptor instead.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            webView.setTitleInterceptor(new TitleImpl(mTvTitle));
        }

        errorPage = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPage);
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(), mReferer));
    }

    private void initData() {
        // 加载地址 URL
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        title = bundle.getString("title");
        url = bundle.getString("url");
        fromWhere = bundle.getInt("from_where", -1);
        showCloseButton = bundle.getBoolean("is_show_close_btn", false);

        // Derived once here from the URL argument and later handed to the URL-override
        // interceptor.
        mReferer = UrlUtil.getHostName(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is released first, then the web view is cleared and removed from its
        // container; each step is skipped if its field was never set.
        if (webHelper != null) {
            webHelper.release();
            webHelper = null;
        }

        if (webView != null) {
            webView.removeAll();
        }

        if (webContainer != null) {
            webContainer.removeView(webView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onLineTimes = System.currentTimeMillis()/1000;
        } else {
            // Only fragments opened with a positive from_where report. Durations of 500000 s or
            // more are dropped and the rest are sent as event "6": visible at 1000 s and hidden at
            // 1090 s reports "90".
            if (fromWhere > 0) {
                onLineTimes = System.currentTimeMillis()/1000 - onLineTimes;
                //过滤异常时长（不少于500000秒）
                if (onLineTimes < 500000) {
                    ReportManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
                }
            }
        }
    }

    /**
     * Left empty because this screen tracks visible time in setUserVisibleHint instead.
     */
    @Override
    public void onFragmentVisible() {

    }

    @Override
    public void onFragmentInvisible() {

    }

    /**
     * Exposed to page scripts under the name "obj".
     */
    class WebJsBridge {

        @JavascriptInterface
        public void reloadURL() {
            // JavascriptInterface methods are called on a WebView background thread, so the load
            // is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }
            });
        }
    }
}
