/*
 * Shows a purchase page from the PARAM_URL intent extra in a plain WebView and decides, page by
 * page, whether it stays in the WebView or goes out to another app through a VIEW intent. The
 * inner client makes that choice on link clicks and on page starts, and a handed-off page ends the
 * activity. Page scripts reach the activity through a BuyJSInterface named "android", which calls
 * back through QuitListener to close, return to the game or step back in history.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.PayManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

public class BuyWebViewActivity extends Activity implements BuyJSInterface.QuitListener {

    private WebView webView;
    private String url;
    private Context context;
    private static String urlParamKey = "PARAM_URL";
    /**
     * False for the first 1000 ms after onCreate, then set true by a delayed main-thread task;
     * until then onBackPressed ignores the key.
     */
    private boolean backEnabled = false;
    private BuyJSInterface jsInterface;
    private boolean pageStarted;
    private boolean pageFinished;

    final class BuyWebViewClient extends WebViewClient
    {
        private BuyWebViewActivity activity;
        private BuyWebViewClient()
        {
            activity = BuyWebViewActivity.this;
        }
        /**
         * A URL with the decoded prefix is sent to another app only when canHandleView finds one,
         * and a URL without it is loaded in this same WebView. Returning true stops WebView from
         * loading the URL by itself, so a prefixed URL with no handling app goes nowhere.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            String sign = "";
            sign = new String(Base64.decode(sign, Base64.DEFAULT));
            if (url.startsWith(sign) && BuyWebViewActivity.canHandleView(context)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
            }

            if (!url.startsWith(sign)) {
                view.loadUrl(url);
            }
            return true;
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // URLs that begin with PayManager.decodedData, or do not begin with "http" (such as a
            // custom app scheme), are not rendered: they are opened by a VIEW intent, the WebView
            // is destroyed and the activity finishes.
            if (url.startsWith(PayManager.decodedData) || !url.startsWith("http")){
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                    webView.destroy();
                }catch (Throwable e){
                    e.printStackTrace();
                    StatisticsReporter.getInstance().reportException("",e,true);
                }
                activity.finish();
            }
        }

        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        public final void onReceivedError(WebView webView, int code, String description, String url) {
            super.onReceivedError(webView, code, description, url);
        }

        /**
         * Every SSL certificate error cancels the request instead of proceeding.
         */
        public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

    }


    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = SdkInfo.getInstance().getOrientation();
        setRequestedOrientation(mode);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();

        // 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView.setWebViewClient(new BuyWebViewClient());
        // Keeping the bridge in jsInterface lets setQuitInterface attach this activity below; page
        // scripts call it as window.android.
        webView.addJavascriptInterface(jsInterface = new BuyJSInterface(), "android");

        // 应用为可调试版本时，开启WebView调试
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        jsInterface.setQuitInterface(this);

        Bundle bundle = getIntent().getExtras();
        // No extras gives the empty string; extras without the key give null.
        this.url = ((bundle != null) ? bundle.getString(urlParamKey) : "");

        webView.loadUrl(url);
        setContentView(webView);
        // Set after loadUrl, but the client callbacks that read context run on the main thread, so
        // they only run after onCreate returns.
        context = BuyWebViewActivity.this;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                backEnabled = true;
            }
        }, 1000);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();

        // 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView.setWebViewClient(new BuyWebViewClient());

        jsInterface = new BuyJSInterface();
        webView.addJavascriptInterface(jsInterface, "android");

        // 应用为可调试版本时，开启WebView调试
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        jsInterface.setQuitInterface(this);
    }

    /**
     * Returns whether any installed activity resolves a VIEW intent for the decoded URI, so
     * callers can avoid ActivityNotFoundException.
     */
    public static boolean canHandleView(Context context) {

        String sign = "";
        sign = new String(Base64.decode(sign, Base64.DEFAULT));
        Uri uri = Uri.parse(sign);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Once enabled, back always closes the activity through onBack2Game rather than stepping back
     * through WebView history.
     */
    public void onBackPressed() {
        Log.i(getClass().getSimpleName() + ", onBackPressed");

        if (backEnabled) {
            onBack2Game();
        }
    }

    @Override
    public void onClose() {

        finish();
    }

    @Override
    public void onBack2Game() {
        Log.i("");

        finish();
    }

    /**
     * Can be called off the UI thread, so the history step is posted to the UI thread, where
     * WebView must be used; with no history nothing happens.
     */
    @Override
    public void backToLastPage() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i("back2LastPage");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.e("Buy onResume");
    }

    @Override
    protected void onDestroy() {

        Log.d("BuyWebViewActivity onDestroy......");

        super.onDestroy();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult......");
    }

    private Context getContext() {

        return context;
    }

}
