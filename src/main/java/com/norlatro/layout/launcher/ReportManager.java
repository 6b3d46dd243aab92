/*
 * Shows report dialogs, each replacing the previous one of its kind, and posts page stay durations
 * for the current user to the server.
 */
package com.norlatro.layout.launcher;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.ReportDetailDialog;
import com.norlatro.layout.dialog.ReportTipDialog;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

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

    /**
     * Any previous detail dialog is released first, so at most one is live; the tip dialog below
     * follows the same rule.
     */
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

    // 停留时长上报：type 为页面类型（"4" 个人中心、"6" 客服），value 为秒数
    public void report(Context context, String type, String value) {
        // Requires a logged-in user because the username is read directly; the TreeMap keeps the
        // keys sorted.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("username", UserManager.getUserInfo().getUserName());
        params.put("type", type);
        params.put("duration", value);
        // The reply is ignored, so a failed report is neither retried nor reported to any caller.
        new BaseRequest(context).post("mix/report/stay", params, Object.class, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
            }
        });
    }
}
