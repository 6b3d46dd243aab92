/*
 * Shows each title the web view reports in the given TextView, replacing the previous text.
 */
package com.norlatro.layout.widget.webview.impl;

import android.widget.TextView;

/**
 * 网页标题显示到标题栏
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
