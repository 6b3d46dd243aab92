/*
 * TipDialog with cancel and confirm buttons whose title, content and callback are set on each call
 * to show; showExit only delegates to show.
 */
package com.norlatro.layout.dialog.quit;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.dialog.TipDialog;

// 退出确认：确定回调 1，取消回调 2
public class QuitDialog extends TipDialog {

    public QuitDialog(Context context) {
        super(context, "", "", "取消", "确定", null, null);
    }

    public void show(String title, String content, ActionCallBack callback) {
        // Fields are assigned before show so onPrepare copies the new text into the views.
        this.title = title;
        this.content = content;
        setCallback(callback);
        show();
    }

    public void showExit(String title, String content, ActionCallBack callback) {
        show(title, content, callback);
    }
}
