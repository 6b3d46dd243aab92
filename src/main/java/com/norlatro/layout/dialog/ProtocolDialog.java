package com.norlatro.layout.dialog;

import android.app.Dialog;
import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 协议（issue 7 写出）
public class ProtocolDialog extends Dialog {

    public ProtocolDialog(Context context) {
        super(context);
        throw new UnsupportedOperationException("(MixSDK)ProtocolDialog: issue 7");
    }

    public void setCallback(ActionCallBack callback) {
    }

    public void release() {
        dismiss();
    }
}
