package com.norlatro.layout.widget.webview.impl;

import android.widget.TextView;

/**
 * 标题栏显示网页自己的标题
 */
public class TitleImpl {
    private final TextView titleView;

    public TitleImpl(TextView titleView) {
        this.titleView = titleView;
    }

    public void onReceivedTitle(String title) {
        titleView.setText(title);
    }
}
