package com.norlatro.layout.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.dialog.afterlogin.PayLoadingDialog;
import com.norlatro.layout.dialog.afterlogin.UnusedVoucherDialog;
import com.norlatro.layout.dialog.afterlogin.VoucherSelectDialog;

import java.util.ArrayList;
import java.util.List;

/*
 *  SDK 对话框登记：显示过的对话框都记在这里，统一查询与关闭
 */
public class DialogManager {
    private static final DialogManager instance = new DialogManager();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();
    private ProgressDialog loadingDialog;
    private PayLoadingDialog payDialog;
    private UnusedVoucherDialog unusedVoucherDialog;
    private Dialog loginDialog;

    public static DialogManager getInstance() {
        return instance;
    }

    private Dialog show(Dialog dialog) {
        dialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    private void dismiss(Dialog dialog) {
        if (dialog != null) {
            dialogs.remove(dialog);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public boolean isDialogShowing() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // 关闭最近显示的对话框
    public void dismissDialog() {
        if (!dialogs.isEmpty()) {
            dismiss(dialogs.get(dialogs.size() - 1));
        }
    }

    public void dismissAllDialogs() {
        for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
            dismiss(dialog);
        }
        loadingDialog = null;
    }

    public Dialog showLoadingDialog(Context context, String message) {
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        return show(loadingDialog);
    }

    public void dismissLoadingDialog() {
        dismiss(loadingDialog);
        loadingDialog = null;
    }

    public boolean isLoginDialogShowing() {
        throw new UnsupportedOperationException("(MixSDK)login dialog: issue 7");
    }

    public void closeRealNameDialog() {
        throw new UnsupportedOperationException("(MixSDK)real-name dialog: issue 7");
    }

    public void showPayDialog(Activity activity, PayOrderInfo payOrderInfo, ActionCallBack callBack) {
        dismissPayDialog();
        payDialog = new PayLoadingDialog(activity, payOrderInfo, callBack);
        show(payDialog);
    }

    public void dismissPayDialog() {
        dismiss(payDialog);
        payDialog = null;
    }

    public void showExitDialog(Context context) {
        throw new UnsupportedOperationException("(MixSDK)exit dialog: issue 9");
    }

    public void showVoucherSelectDialog(Context context, ArrayList<PayVoucher> vouchers, double amount, SelectVoucherCallBack callBack) {
        show(new VoucherSelectDialog(context, vouchers, amount, callBack));
    }

    public void showUnusedVoucherDialog(Context context) {
        dismissUnusedVoucherDialog();
        unusedVoucherDialog = new UnusedVoucherDialog(context);
        show(unusedVoucherDialog);
    }

    public void dismissUnusedVoucherDialog() {
        dismiss(unusedVoucherDialog);
        unusedVoucherDialog = null;
    }

    // 登录对话框由 issue 7 写出（showLogin 时记入 loginDialog）
    public Dialog showLogin(Context context, boolean cancelable, int type, String userName, ActionCallBack callBack) {
        throw new UnsupportedOperationException("(MixSDK)login dialog: issue 7");
    }

    public void dismissLoginDialog() {
        dismiss(loginDialog);
        loginDialog = null;
    }

    public Dialog showBindPhone(Context context, UserInfo userInfo, boolean cancelable) {
        throw new UnsupportedOperationException("(MixSDK)bind phone dialog: issue 7");
    }

    public void onBindPhoneDismissed() {
        throw new UnsupportedOperationException("(MixSDK)bind phone dialog: issue 7");
    }
}
