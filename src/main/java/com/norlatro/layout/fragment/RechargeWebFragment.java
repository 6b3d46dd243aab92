/*
 * Shows a recharge H5 page in a WebView inside the plugin activity, using the URL, title and
 * close-button flag passed in the fragment arguments. onCreateView picks a layout by screen
 * orientation, then calls initData, initView and initListener in that order, because initView
 * needs title and url and initListener needs isShowClose. Navigation goes through
 * RechargeWebViewClient, which hands WeChat and Alipay payment links to outside apps and reloads
 * every other link with a Referer header taken from mReferer. Page script reaches the fragment as
 * "obj" through RechargeJsBridge, which can change the referer, open an ad page, or reload the
 * last failed URL through the main-thread handler.
 */
package com.norlatro.layout.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.fragment.ad.AdWebFragment;
import com.norlatro.layout.util.AccountCleaner;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebViewHelper;

import java.util.HashMap;

/**
 * 声明：充值界面的H5
 */
public class RechargeWebFragment extends BaseFragment2 {

    /** 标题 */
    private String title;
    /**
     * errorUrl is written only by onReceivedError and read by the reload message, so it stays null
     * until a load has failed; mReferer starts as the host name of url and page script can replace
     * it.
     */
    private String url, errorUrl, mReferer;
    private boolean isShowClose;
    private WebView mWebView;
    private WebViewHelper webHelper;
    ProgressBar progressBar;

    /**
     * The handler is bound to the main looper so that bridge calls, which run off the UI thread,
     * can still drive the WebView; message 2 reloads the URL that last failed.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    mWebView.loadUrl(errorUrl);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * getArguments must be non-null here; when the close flag is absent it defaults to false.
     */
    private void initData() {
        url = getArguments().getString("KEY_URL");
        title = getArguments().getString("KEY_TITLE");
        isShowClose = getArguments().getBoolean("KEY_SHOW_CLOSE_ALL", false);
        mReferer= UrlUtil.getHostName(url);
    }

    private void initListener() {
        // 返回键
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button steps through WebView history only when the close button is
                // shown; otherwise it leaves the fragment at once, even if the page has history.
                if (isShowClose && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        });
        // 关闭键
        if (isShowClose) {
            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        } else {
            mIvRight.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Views are found by resource name through ReflectResource, so these strings must match
        // the ids in the layout chosen in onCreateView.
        mWebView = (WebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_web");
        progressBar = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_h5_progressBar");

        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        AccountCleaner.initSettings(mWebView.getSettings());
        mWebView.addJavascriptInterface(new RechargeJsBridge(), "obj");
        mWebView.setWebViewClient(new RechargeWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle (WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A non-empty page title replaces the header; an empty one falls back to the title
                // from the arguments.
                setTitleText(!TextUtils.isEmpty(pageTitle) ? pageTitle : title);
            }
        });
        mWebView.loadUrl(url);

        webHelper=new WebViewHelper(mWebView);
        webHelper.init();
    }

    /**
     * h5 支付宝的适配
     */
    private boolean parseScheme(String url) {
        if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > 23) {
            if (url.toLowerCase().contains("platformapi")
                    && url.toLowerCase().contains("startapp")) {
                return true;
            }
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext())
                .getLayoutView("mixsdk_activity_plat_gold_recharge_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext())
                .getLayoutView("mixsdk_activity_plat_gold_recharge");
        }
        initBaseView();
        initData();
        initView();
        initListener();

        return mContentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Assumes onCreateView has run, because mWebView is used without a null check; the helper
        // is nulled after release so a repeat call skips it.
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.removeAllViews();
        mWebView.destroy();

        if(webHelper!=null){
            webHelper.release();
            webHelper=null;
        }
    }

    public void setReferer(String mReferer) {
        this.mReferer = mReferer;
    }

    /**
     * Registered under the name "obj"; its methods are called on a WebView background thread, not
     * the UI thread.
     */
    class RechargeJsBridge {
        @JavascriptInterface
        public void callbackReferer(String referer) {
            Logger.v("callbackReferer referer为："+referer);
            setReferer(referer);
        }

        @JavascriptInterface
        public void openADpage(String title, String url) {
            // Only URLs beginning with "http" (which covers https) are opened; the new
            // AdWebFragment gets from_where -1 and its close button turned on.
            if (url != null && url.startsWith("http")) {
                AdWebFragment adFragment = new AdWebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_TITLE", title);
                bundle.putString("KEY_URL", url);
                bundle.putInt("KEY_FROM_WHERE", -1);
                bundle.putBoolean("KEY_SHOW_CLOSE_ALL", true);
                bundle.putBoolean("KEY_PORT", false);

                adFragment.setArguments(bundle);
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(adFragment);
            }
        }

        // 重新加载之前的网络连接
        @JavascriptInterface
        public void reloadURL() {
            // Hands the reload to the main-thread handler instead of calling the WebView directly
            // from this background thread.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    class RechargeWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.v("onPageStarted url为：" + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The referer is filled in from the first link the user follows, and only while it is
            // still empty.
            if (TextUtils.isEmpty(mReferer)){
                mReferer=UrlUtil.getHostName(url);
                Logger.v("mReferer:" + mReferer);
            }
            Logger.v("即将跳转url为：" + url);
            // Returns true on both success and failure, so the WebView never tries to load the
            // payment scheme itself; a failure to start the activity shows an install prompt.
            if (url.contains("weixin://wap/pay?")) {
                Logger.i("即将跳转微信支付url为：" + url);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("(MIXSDK)请先安装微信");
                }
                return true;
            }else if (parseScheme(url)) {
                try {
                    // The component and selector are cleared so the intent resolves only by
                    // action, data and the BROWSABLE category, not by a target class named inside
                    // the URL.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("(MIXSDK)请先安装支付宝");
                }
                return true;
            }else {
                // 带上Referer头在当前WebView中加载
                HashMap<String, String> extraHeaders = new HashMap<>();
                // Returning true cancels the WebView's own load, so this load with the Referer
                // header is the only one made for the link.
                extraHeaders.put("Referer", mReferer);
                mWebView.loadUrl(url, extraHeaders);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; it never proceeds.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.v("onReceivedError url为：" + failingUrl);
            // Remembers the failing URL for reloadURL, then swaps in the error page bundled in
            // assets.
            errorUrl= failingUrl;
            view.loadUrl(ReflectResource.getInstance(getContext()).getAssetsFilePath("NorlaTroWebError.html"));
        }
    }

}
