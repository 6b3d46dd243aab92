package com.norlatro.layout.dialog;

import android.app.Dialog;
import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 账号信息（issue 7 写出）
public class AccountDialog extends Dialog {

    public AccountDialog(Context context) {
        super(context);
        throw new UnsupportedOperationException("(MixSDK)AccountDialog: issue 7");
    }

    public void setCallback(ActionCallBack callback) {
    }

    public void release() {
        dismiss();
    }
}
