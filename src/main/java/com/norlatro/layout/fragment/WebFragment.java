/*
 * Hosts a YLWebView that opens the url and title passed in the fragment arguments. onCreate reads
 * those arguments and derives a referer host from the url. onCreateView then configures the web
 * view and installs interceptors for errors, SSL, progress, file choosing, URL overrides and page
 * titles, and finally loads the url. A JavaScript bridge lets page script reload the error page's
 * reload URL. Visibility changes measure seconds on screen for a report.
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

public class WebFragment extends BaseFragment2 {

    private String url;
    private String title;
    private YLWebView webView;
    private ProgressBar mPbLoading;
    private ErrorPageImpl errorPage;
    private String mReferer;
    private RelativeLayout commonLayout;
    /**
     * -1 by default; the time report is sent only for positive values.
     */
    private int fromWhere = -1;


    private long onLineTimes = 0;

    public WebFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a missing "title" gives null and
        // a missing "from_where" gives -1.
        Bundle args = getArguments();
        title = args.getString("title");
        url = args.getString("url");
        fromWhere = args.getInt("from_where", -1);
        // The host of url is passed to OverrideUrlImpl.
        mReferer = UrlUtil.getHostName(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView(
                    "mixsdk_fragment_common_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView(
                    "mixsdk_fragment_common");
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
        if (webView != null) {
            // Clears the web view before detaching it from its parent layout.
            webView.removeAll();
        }
        if (commonLayout != null) {
            commonLayout.removeView(webView);
        }
    }

    private void initView() {
        commonLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_common_web");
        // Background colour 0 makes the web view transparent over the layout.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Page scripts reach JsBridge under the name "obj"; only its @JavascriptInterface methods
        // are callable.
        webView.addJavascriptInterface(new JsBridge(), "obj");
        AccountCleaner.initSettings(webView.getSettings());
    }

    private void initData() {
        webView.loadUrl(url);
    }

    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first walks the web history and leaves the fragment only when no history
                // remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        });


        setTitleText(title);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        // Kept in a field because JsBridge reads its reload URL later.
        errorPage = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPage);
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(), mReferer));
        // Page titles reported by the web view are written into the header's title view.
        webView.setTitleInterceptor(new TitleImpl(mTvTitle));
    }

    // APP中的HTML调用的接口
    class JsBridge {

        /**
         * Called by page script off the UI thread, so the load is posted to the UI thread, where
         * WebView must be used.
         */
        @JavascriptInterface
        public void reloadURL() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }
            });
        }

    }


    /**
     * onLineTimes holds the start time in seconds while visible and is replaced by the elapsed
     * seconds when hidden; shown at 1000 and hidden at 1090 gives 90, reported under type "6".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onLineTimes = System.currentTimeMillis() / 1000;
        } else {
            if (fromWhere > 0) {
                onLineTimes = (System.currentTimeMillis() / 1000) - onLineTimes;
                // If no visible call came first, onLineTimes is still 0 and the difference equals
                // the whole epoch-seconds clock; this bound drops such values.
                if (onLineTimes < 500000) {
                    ReportManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
                }
            }
        }
    }
}
