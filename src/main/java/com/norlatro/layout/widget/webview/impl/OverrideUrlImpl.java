package com.norlatro.layout.widget.webview.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.util.UrlUtil;

import java.util.HashMap;

/**
 * 链接跳转：微信、支付宝链接交给对应 App（未安装时提示），其他链接带 Referer 头在当前网页中加载
 */
public class OverrideUrlImpl {
    private final Activity activity;
    private final String referer;

    public OverrideUrlImpl(Activity activity, String referer) {
        this.activity = activity;
        this.referer = referer;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("weixin://")) {
            try {
                // Any exception from starting the Intent, including the case where no activity
                // handles it, ends in the catch below.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                ToastUtils.show("(MIXSDK)请先安装微信");
            }
        } else if (UrlUtil.isStartAppUrl(url)) {
            try {
                // 只按 action、data 与 BROWSABLE 解析，不用链接里指定的组件
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show("(MIXSDK)请先安装支付宝");
            }
        } else {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", referer);
            view.loadUrl(url, headers);
        }
        // This returns true for every URL, so WebView never navigates by itself; the else branch
        // has already started the load.
        return true;
    }
}
