/*
 * Vertical layout of a centered title above a WebView showing one page. The URL is stored at
 * construction and loaded only on the first setPageSelected(true), so a page that is never
 * selected never loads. Later selections resume the WebView and deselection pauses it.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatro.layout.util.ScreenUtils2;

/**
 * 一页公告：标题和显示公告页（url）的 WebView。页面第一次被选中时才加载，选中时恢复、离开时暂停
 */
public class H5SimpleView extends LinearLayout {
    private WebView webView;
    private String url;
    /**
     * Set once on first selection, so selecting the page again does not reload it.
     */
    private boolean loaded;

    public H5SimpleView(Context context, String title, String url, String noticeId) {
        super(context);
        this.url = url;
        setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#FF333333"));
        int padding = ScreenUtils2.dip2px(context, 8);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageSelected(boolean selected) {
        if (selected) {
            if (!loaded) {
                loaded = true;
                webView.loadUrl(url);
            }
            // Runs on every selection, including the first, after loadUrl.
            webView.onResume();
        } else {
            webView.onPause();
        }
    }
}
