package com.norlatro.layout.dialog;

import android.app.Dialog;
import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 提示框（issue 7 写出）
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        throw new UnsupportedOperationException("(MixSDK)TipDialog: issue 7");
    }

    public void setCallback(ActionCallBack callback) {
    }

    public void release() {
        dismiss();
    }
}
