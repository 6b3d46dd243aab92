package com.norlatro.layout.callback;

// 红点显示/隐藏（visibility 取 View.VISIBLE / GONE）
public interface PointVisibilityCallBack {
    void onShow(int visibility);
}
