package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.callback.function.ActionCallBack;

// 角色上报（issue 9 写出）
public class RoleReporter {

    public RoleReporter(Context context) {
    }

    public void report(ActionCallBack callBack, RoleInfo roleInfo) {
        throw new UnsupportedOperationException("(MixSDK)RoleReporter: issue 9");
    }
}
