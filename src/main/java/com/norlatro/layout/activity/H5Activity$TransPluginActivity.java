package com.norlatro.layout.activity;

import android.app.Activity;

// H5 页面（issue 9）
public class H5Activity$TransPluginActivity extends Activity {
}
