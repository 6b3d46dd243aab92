/*
 * Shows a web page inside the floating host activity and reports how long the page stayed visible.
 * onCreate reads the title, URL, origin code and close-button flag from the arguments.
 * onCreateView inflates the layout for the current orientation and attaches title, error, loading,
 * SSL, file-chooser and URL-override handlers to the web view, then loads the URL. Page script can
 * call reloadURL on the bridge named obj to load the address kept by the error page. onDestroy
 * releases the helper and detaches the web view.
 */
package com.norlatro.layout.fragment2;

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
import com.norlatro.layout.util.WebViewHelper;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.FileChooserImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;

public class OnlineServiceFragment extends BaseFragment2 {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible stores the start time in epoch seconds. Becoming hidden turns
        // onLineTimes into the elapsed seconds and reports it under code "6"; for example, shown
        // at 1000 and hidden at 1090 reports "90". If a hide comes before any show, onLineTimes is
        // still 0, so the difference is the whole epoch-seconds clock and the 500000 limit drops
        // it.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            onLineTimes = System.currentTimeMillis()/1000;
        }else{
            if(fromWhere > 0){
                // onLineTimes now holds the visible duration in seconds
                onLineTimes = (System.currentTimeMillis()/1000) - onLineTimes;
                if(onLineTimes < 500000){
                    ReportManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
                }
            }
        }
    }

    /*标题栏*/
    private String title;
    /*url*/
    private String url;
    /*进入在线时间*/
    private long onLineTimes;

    /**
     * Read from "from_where" and stays -1 when that key is absent; any value not above 0 turns off
     * the visibility report.
     */
    private int fromWhere = -1;

    /*容器*/
    private RelativeLayout container;
    /*PB*/
    private ProgressBar mPbLoading;
    /*webview*/
    private YLWebView webView;
    /*错误提示页*/
    private ErrorPageImpl errorPage;
    private WebViewHelper webViewHelper;

    private boolean showCloseButton = false;
    private String mReferer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument bundle is used without a null check, so it must be set before the fragment
        // is created.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        url = bundle.getString("url");
        fromWhere = bundle.getInt("from_where", -1);
        showCloseButton = bundle.getBoolean("is_show_close_btn", false);
        // Host of the start URL, which is passed to OverrideUrlImpl when the handlers are
        // installed.
        mReferer = UrlUtil.getHostName(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common_land");
        }else{
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common");
        }
        // The order matters: initView finds the web view that initListener configures, and
        // initData loads the URL only after every handler is attached, so the first load already
        // goes through them.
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
        if(showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }
        // A title passed in the arguments is used as is; otherwise TitleImpl gets mTvTitle so the
        // page can fill it in.
        if(!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }else{
            webView.setTitleInterceptor(new TitleImpl(mTvTitle));
        }
        // Kept in a field because ReloadBridge asks it for the address to reload.
        errorPage = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPage);
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(), mReferer));
    }

    private void initView() {
        container = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_web");
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Page script reaches ReloadBridge under the name obj, and only methods marked
        // @JavascriptInterface are exposed to it.
        webView.addJavascriptInterface(new ReloadBridge(), "obj");
        AccountCleaner.initSettings(webView.getSettings());
        webViewHelper = new WebViewHelper(webView);
        webViewHelper.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released and cleared first, then the web view is emptied and removed from
        // its container. Each step is guarded because these fields are still null if onCreateView
        // never ran.
        if (webViewHelper != null) {
            webViewHelper.release();
            webViewHelper = null;
        }
        if(webView != null){
            webView.removeAll();
        }
        if(container != null){
            container.removeView(webView);
        }
    }

    class ReloadBridge{
        @JavascriptInterface
        public void reloadURL(){
            // Bridge calls arrive on a background thread, so the reload is posted to the UI
            // thread, where the web view has to be used.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }
            });
        }
    }
}
