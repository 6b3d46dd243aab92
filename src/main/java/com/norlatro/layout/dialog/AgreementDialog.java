package com.norlatro.layout.dialog;

import android.app.Dialog;
import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 用户协议（issue 7 写出）
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);
        throw new UnsupportedOperationException("(MixSDK)AgreementDialog: issue 7");
    }

    public void setCallback(ActionCallBack callback) {
    }

    public void release() {
        dismiss();
    }
}
