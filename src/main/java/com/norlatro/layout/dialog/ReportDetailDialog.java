/*
 * AlertDialog wrapper whose show(content, backFlag) sets the message, back-key cancelability and a
 * single OK button, then shows it. release only dismisses.
 */
package com.norlatro.layout.dialog;

import android.app.AlertDialog;
import android.content.Context;

// 详情（ReportManager.showReportDetailDialog）；backFlag 为 "1" 时可用返回键关闭
public class ReportDetailDialog extends AlertDialog {

    public ReportDetailDialog(Context context) {
        super(context);
    }

    public void show(String content, String backFlag) {
        setMessage(content);
        // Any backFlag other than exactly "1", including null, makes the dialog not cancelable.
        setCancelable("1".equals(backFlag));
        setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
        show();
    }

    public void release() {
        dismiss();
    }
}
