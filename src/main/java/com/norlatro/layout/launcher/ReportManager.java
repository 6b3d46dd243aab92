package com.norlatro.layout.launcher;

import android.content.Context;

import com.norlatro.layout.dialog.ReportDetailDialog;
import com.norlatro.layout.dialog.ReportTipDialog;

public class ReportManager {

    private static ReportManager instance;

    ReportTipDialog reportTipDialog;

    ReportDetailDialog reportDetailDialog;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void showReportDetailDialog(Context context, String content, String backFLag) {
        if (reportDetailDialog != null) {
            reportDetailDialog.release();
            reportDetailDialog = null;
        }
        reportDetailDialog = new ReportDetailDialog(context);
        reportDetailDialog.show(content, backFLag);
    }

    public void showReportTipDialog(Context context, String content) {
        if (reportTipDialog != null) {
            reportTipDialog.release();
            reportTipDialog = null;
        }
        reportTipDialog = new ReportTipDialog(context);
        reportTipDialog.show(content);
    }
}
