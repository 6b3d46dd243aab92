package com.norlatro.layout.activity;

// 扫码支付页：支付页显示二维码，界面与网页支付页相同
public class QRWebActivity$TransPluginActivity extends WebPayActivity$TransPluginActivity {
}
