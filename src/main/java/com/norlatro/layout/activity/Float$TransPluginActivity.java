package com.norlatro.layout.activity;

import android.app.Activity;

// 悬浮球菜单（issue 10）
public class Float$TransPluginActivity extends Activity {
}
