package com.norlatro.layout.widget.webview.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Collections;

/**
 * 网页里的链接：http(s) 链接带上 Referer 在本页打开，其他（如拉起微信、支付宝的链接）交给系统打开对应应用
 */
public class OverrideUrlImpl {
    private final Activity activity;
    private final String referer;

    public OverrideUrlImpl(Activity activity, String referer) {
        this.activity = activity;
        this.referer = referer;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url, Collections.singletonMap("Referer", referer));
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
