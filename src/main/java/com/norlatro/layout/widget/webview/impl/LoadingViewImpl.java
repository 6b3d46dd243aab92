/*
 * Copies load progress (0 to 100) into the progress bar. The bar stays visible below 100 (for
 * example at 99) and is hidden at 100.
 */
package com.norlatro.layout.widget.webview.impl;

import android.view.View;
import android.widget.ProgressBar;

/**
 * 加载进度：未加载完时显示进度条
 */
public class LoadingViewImpl {
    private final ProgressBar progressBar;

    public LoadingViewImpl(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
