package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 实名认证提交（issue 7 写出）
public class RealNameVerifyRequest {

    public RealNameVerifyRequest(Context context) {
    }

    public void verify(ActionCallBack callBack, String realName, String idCard, String userName) {
        throw new UnsupportedOperationException("(MixSDK)RealNameVerifyRequest: issue 7");
    }

    public void cancel() {
    }
}
