/*
 * Shows a web page inside the plugin activity, taking the URL, an optional title, a source code
 * and a close-button flag from the fragment arguments. onCreateView inflates the portrait or
 * landscape layout, finds the views, attaches the web view's interceptors and only then loads the
 * URL. That order matters because each step uses what the one before it set up. A JavaScript
 * object lets the page reload the URL held by the error page. Visibility changes are timed so the
 * time spent on screen can be reported.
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

/**
 * 普通的web界面
 *
 */
public class CommonWebFragment extends BaseFragment2 {

    private String title;
    private String url;
    private String mReferer;
    private ErrorPageImpl errorPage;

    private RelativeLayout rootLayout;
    private ProgressBar mPbLoading;
    private YLWebView webView;
    /**
     * Defaults to -1 when the argument is absent; only values above 0 turn on the time report in
     * setUserVisibleHint.
     */
    private int fromWhere = -1;
    private boolean showCloseButton = false;

    /**
     * Holds the second at which the fragment became visible, then is overwritten with the elapsed
     * seconds when it is hidden.
     */
    private long onLineTimes = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        url = args.getString("url");
        fromWhere = args.getInt("from_where", -1);
        showCloseButton = args.getBoolean("is_show_close_btn", false);
        // Host of the URL, handed to the URL-override interceptor in initListener.
        mReferer = UrlUtil.getHostName(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mContentView = GlobalConfig.screenType == ScreenType.SCREEN_LAND ? ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common_land") : ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common");
        initBaseView();
        initView();
        initListener();
        initData();
        return mContentView;
    }

    private void initData() {
        webView.loadUrl(url);
    }

    private void initListener() {

        if (showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }

        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else { //若无传入标题，则使用webview获取到的
            webView.setTitleInterceptor(new TitleImpl(mTvTitle));
        }
        // The error page is kept in a field because JsBridge.reloadURL asks it for the URL to load
        // again.
        errorPage = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPage);
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(), mReferer));
    }

    private void initView() {
        rootLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_web");
        // 0 is a fully transparent colour, so whatever is behind the web view shows until the page
        // draws.
        webView.setBackgroundColor(0); // 设置背景色
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //切换为软件渲染
        // Pages can call window.obj.reloadURL(); only methods marked @JavascriptInterface are
        // reachable from script.
        webView.addJavascriptInterface(new JsBridge(), "obj");
        AccountCleaner.initSettings(webView.getSettings());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAll();
        }
        // The web view is detached from its parent only after its own cleanup has run.
        if (rootLayout != null) {
            rootLayout.removeView(webView);
        }
    }

    class JsBridge {

        @JavascriptInterface
        public void reloadURL() {
            // Bridge calls arrive on a WebView background thread, so the load is posted to the UI
            // thread, where WebView methods must run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Kept in seconds, not milliseconds, so the later difference is also in seconds.
            onLineTimes = System.currentTimeMillis() / 1000l;

        } else if (fromWhere > 0) {

            onLineTimes = (System.currentTimeMillis() / 1000l) - onLineTimes;

            // Differences of 500000 seconds or more are not reported; for example, visible at
            // 1,000 s and hidden at 1,090 s reports "90".
            if (onLineTimes < 500000) {

                ReportManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
            }

        }
    }


}
