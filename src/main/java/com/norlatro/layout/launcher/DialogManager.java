package com.norlatro.layout.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.afterlogin.GetPhotoDialog;
import com.norlatro.layout.dialog.afterlogin.MsgInputDialog;

import java.util.ArrayList;
import java.util.List;

/*
 *  SDK 对话框登记：显示过的对话框都记在这里，统一查询与关闭
 */
public class DialogManager {
    private static final DialogManager instance = new DialogManager();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();
    private ProgressDialog loadingDialog;
    private Dialog rechargeDialog;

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
        throw new UnsupportedOperationException("(MixSDK)pay dialog: issue 8");
    }

    public void dismissPayDialog() {
        throw new UnsupportedOperationException("(MixSDK)pay dialog: issue 8");
    }

    public void showExitDialog(Context context) {
        throw new UnsupportedOperationException("(MixSDK)exit dialog: issue 9");
    }

    public void logout(Context context) {
        throw new UnsupportedOperationException("(MixSDK)logout dialog: issue 9");
    }

    // 平台币充值确认：去充值回调 1，取消回调 2
    public void showRechargeDialog(Activity activity, final ActionCallBack callBack) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onActionResult(which == DialogInterface.BUTTON_POSITIVE ? 1 : 2, null);
            }
        };
        rechargeDialog = show(new AlertDialog.Builder(activity)
                .setMessage("前往" + UserManager.getPlatformConfig().getPfmCoinName() + "充值页面？")
                .setPositiveButton("去充值", listener)
                .setNegativeButton("取消", listener)
                .create());
    }

    public void dismissRechargeDialog() {
        dismiss(rechargeDialog);
        rechargeDialog = null;
    }

    public void showGetPhotoDialog(Context context, GetPhotoDialog.SelectPhoto selectPhoto) {
        show(new GetPhotoDialog(context, selectPhoto));
    }

    public void showMsgInputDialog(Context context, String value, String hint, int maxLength, int type, MsgInputDialog.MsgCallBack callBack) {
        show(new MsgInputDialog(context, value, hint, maxLength, type, callBack));
    }
}
