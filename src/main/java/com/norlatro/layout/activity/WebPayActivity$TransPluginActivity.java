package com.norlatro.layout.activity;

import android.app.Activity;

// 网页支付页（issue 8）
public class WebPayActivity$TransPluginActivity extends Activity {
}
