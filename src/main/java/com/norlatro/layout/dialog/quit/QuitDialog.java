package com.norlatro.layout.dialog.quit;

import android.app.Dialog;
import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 退出确认（issue 7 写出）
public class QuitDialog extends Dialog {

    public QuitDialog(Context context) {
        super(context);
        throw new UnsupportedOperationException("(MixSDK)QuitDialog: issue 7");
    }

    public void show(String title, String content, ActionCallBack callback) {
    }

    public void showExit(String title, String content, ActionCallBack callback) {
    }

    public void release() {
        dismiss();
    }
}
