package com.norlatro.layout.callback;

// CallbackRegistry 登记的回调（各页面按需实现）
public interface WebPicSelectCallBack {
}
