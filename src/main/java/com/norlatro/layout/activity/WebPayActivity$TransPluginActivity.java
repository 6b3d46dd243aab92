/*
 * Shows a title, a close button and a JavaScript-enabled WebView that loads the intent's KEY_URL.
 * It can optionally go full screen first. Closing it simply finishes, which returns to whichever
 * screen started it.
 */
package com.norlatro.layout.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;

/*
 *  网页支付页：标题、关闭按钮和打开 KEY_URL 的 WebView；KEY_PORT 为 true 时全屏。
 *  关闭后回到支付中心，由它查询订单
 */
public class WebPayActivity$TransPluginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is added before setContentView, and KEY_PORT defaults to false when the extra
        // is absent.
        if (getIntent().getBooleanExtra("KEY_PORT", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ReflectResource res = ReflectResource.getInstance(this);
        View content = res.getLayoutView("mixsdk_activity_web_pay");
        setContentView(content);
        ((TextView) res.getWidgetView(content, "mixsdk_web_tv_title")).setText(getIntent().getStringExtra("KEY_TITLE"));
        res.getWidgetView(content, "mixsdk_web_iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) res.getWidgetView(content, "mixsdk_web_webview");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
    }
}
