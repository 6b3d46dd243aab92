/*
 * Shows one web page in a WebView under a title bar, taking the title, URL and flags from the
 * launching intent.
 */
package com.norlatro.layout.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.pudding.resloader.ReflectResource;

/*
 *  H5 页面（广告链接等）：标题 KEY_TITLE，WebView 打开 KEY_URL。
 *  KEY_SHOW_CLOSE_ALL 为 true 时显示关闭键，返回键先在网页历史里后退；否则返回键直接关闭页面。
 *  KEY_PORT 为 true 时竖屏，否则随游戏的屏幕方向
 */
public class H5Activity$TransPluginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait unless KEY_PORT is false and the game is SCREEN_LAND, e.g. a landscape game
        // opening a page without KEY_PORT gets sensor landscape.
        setRequestedOrientation(getIntent().getBooleanExtra("KEY_PORT", false) || GlobalConfig.screenType != ScreenType.SCREEN_LAND
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        final boolean showClose = getIntent().getBooleanExtra("KEY_SHOW_CLOSE_ALL", false);
        ReflectResource res = ReflectResource.getInstance(this);
        View content = res.getLayoutView("mixsdk_activity_h5");
        setContentView(content);
        ((TextView) res.getWidgetView(content, "mixsdk_h5_tv_title")).setText(getIntent().getStringExtra("KEY_TITLE"));
        final WebView webView = (WebView) res.getWidgetView(content, "mixsdk_h5_web");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
        res.getWidgetView(content, "mixsdk_h5_iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the close button, back never steps through web history, even when the
                // page could go back.
                if (showClose && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        View close = res.getWidgetView(content, "mixsdk_h5_iv_close");
        // GONE rather than INVISIBLE, so the hidden button takes no space in the title bar.
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
