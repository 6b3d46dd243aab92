package com.norlatro.layout.activity;

import android.app.Activity;

// 扫码支付页（issue 8）
public class QRWebActivity$TransPluginActivity extends Activity {
}
