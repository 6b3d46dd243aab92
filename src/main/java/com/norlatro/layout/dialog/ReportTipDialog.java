/*
 * AlertDialog wrapper whose show(content) sets the message and a single button, then shows it.
 * release only dismisses.
 */
package com.norlatro.layout.dialog;

import android.app.AlertDialog;
import android.content.Context;

// 提示（ReportManager.showReportTipDialog）
public class ReportTipDialog extends AlertDialog {

    public ReportTipDialog(Context context) {
        super(context);
    }

    public void show(String content) {
        setMessage(content);
        // With a null listener the button does nothing but close the dialog.
        setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
        show();
    }

    public void release() {
        dismiss();
    }
}
