/*
 * Singleton that records every dialog it shows in one list, and also keeps a field for each dialog
 * that callers query or close by name. All showing goes through show, which adds the dialog to the
 * list before displaying it, and all closing goes through dismiss, which takes it off the list and
 * dismisses it only if it is still showing. The named close methods then set their field to null.
 * Several show methods close their earlier copy first, so repeated calls replace a dialog rather
 * than stack copies.
 */
package com.norlatro.layout.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.AccountDialog;
import com.norlatro.layout.dialog.AgreementDialog;
import com.norlatro.layout.dialog.BindPhoneDialog;
import com.norlatro.layout.dialog.SelectBottomSheetDialog;
import com.norlatro.layout.dialog.TipDialog;
import com.norlatro.layout.dialog.a.AccountLoginView;
import com.norlatro.layout.dialog.a.PhoneLoginView;
import com.norlatro.layout.dialog.afterlogin.ExitGameDialog;
import com.norlatro.layout.dialog.afterlogin.GetPhotoDialog;
import com.norlatro.layout.dialog.afterlogin.LogoutDialog;
import com.norlatro.layout.dialog.afterlogin.MsgInputDialog;
import com.norlatro.layout.dialog.afterlogin.NoticeListDialog;

import com.norlatro.layout.dialog.afterlogin.PayLoadingDialog;
import com.norlatro.layout.dialog.afterlogin.RealNameDialog;
import com.norlatro.layout.dialog.afterlogin.UnusedVoucherDialog;
import com.norlatro.layout.dialog.afterlogin.VoucherSelectDialog;
import com.pudding.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 *  SDK 对话框登记：显示过的对话框都记在这里，统一查询与关闭
 */
public class DialogManager {
    private static final DialogManager instance = new DialogManager();
    /**
     * Every dialog passed to show, in display order. Entries stay here after the user closes a
     * dialog with its own buttons or the back key, until dismiss removes them.
     */
    private final List<Dialog> dialogs = new ArrayList<Dialog>();
    private ProgressDialog loadingDialog;
    private PayLoadingDialog payDialog;
    private UnusedVoucherDialog unusedVoucherDialog;
    /**
     * Handles kept so later calls can check or close the matching dialog; the next show of the
     * same kind overwrites the handle.
     */
    private Dialog loginDialog, loginProgress, accountDialog, cancellationDialog, bindPhoneDialog, realNameDialog;
    private Dialog rechargeDialog;
    private Dialog exitGameDialog, noticeDialog, verifyLoadingDialog;

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * The dialog is added before it is shown. A dialog shown twice is added twice, and List.remove
     * in dismiss then drops only one of the two entries.
     */
    private Dialog show(Dialog dialog) {
        dialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * Null is ignored, so any close method can run when nothing of that kind is open. A dialog the
     * user already closed is still taken off the list.
     */
    private void dismiss(Dialog dialog) {
        if (dialog != null) {
            dialogs.remove(dialog);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Checks isShowing on each entry instead of the list size, because the list can hold dialogs
     * the user has already closed; an empty list gives false.
     */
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
        // If the last entry was already closed by the user, this only drops it from the list and
        // closes nothing visible.
        if (!dialogs.isEmpty()) {
            dismiss(dialogs.get(dialogs.size() - 1));
        }
    }

    public void dismissAllDialogs() {
        // Iterates over a copy, because dismiss removes from dialogs and changing the live list
        // inside the loop would throw ConcurrentModificationException.
        for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
            dismiss(dialog);
        }
        // Only loadingDialog is reset here. The other fields still point at their dismissed
        // dialogs, and their showing checks return false through isShowing.
        loadingDialog = null;
    }

    public Dialog showLoadingDialog(Context context, String message) {
        // Closes the earlier loading dialog first, so loadingDialog never points at a stale one.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        return show(loadingDialog);
    }

    public void dismissLoadingDialog() {
        dismiss(loadingDialog);
        loadingDialog = null;
    }

    // 登录框（账号登录 / 手机号登录）：按返回键关闭时登录取消
    public Dialog showLogin(Context context, String account, String password) {
        return showLoginView(new AccountLoginView(context, account, password));
    }

    public Dialog showPhoneLogin(Context context) {
        return showLoginView(new PhoneLoginView(context));
    }

    /**
     * Shared by both login entry points. It closes the earlier login dialog, then reports
     * onLoginCancel to the registered login callback, if there is one. A cancel listener fires on
     * the back key or an outside touch but not on a dismiss from code, so dismissLoginDialog
     * reports no cancel.
     */
    private Dialog showLoginView(Dialog view) {
        dismissLoginDialog();
        loginDialog = view;
        view.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (CallbackManager.getInstance().getLoginCallBack() != null) {
                    CallbackManager.getInstance().getLoginCallBack().onLoginCancel();
                }
            }
        });
        return show(view);
    }

    public boolean isLoginDialogShowing() {
        return loginDialog != null && loginDialog.isShowing();
    }

    public void dismissLoginDialog() {
        dismiss(loginDialog);
        loginDialog = null;
    }

    // 登录中：显示账号，可切换账号
    public void showLoginProgress(Context context, String account, final View.OnClickListener switchListener) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(account + " 正在登录...");
        // Not cancelable, so the back key cannot close it. The only user exit is the
        // switch-account button, which also closes the dialog, as AlertDialog buttons do.
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, "切换账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes a null view, so switchListener must not rely on its argument.
                switchListener.onClick(null);
            }
        });
        loginProgress = show(progress);
    }

    public boolean isLoginProgressShowing() {
        return loginProgress != null && loginProgress.isShowing();
    }

    public Dialog showAccountInfoDialog(Context context, String account, String password) {
        AccountDialog dialog = new AccountDialog(context);
        dialog.setAccount(account, password);
        accountDialog = show(dialog);
        return dialog;
    }

    public void dismissAccountDialog() {
        dismiss(accountDialog);
        accountDialog = null;
    }

    public void showAgreementDialog(Context context, UserInfo userInfo, AgreementInfo agreementInfo, ActionCallBack callBack) {
        AgreementDialog dialog = new AgreementDialog(context);
        dialog.setAgreement(userInfo, agreementInfo);
        dialog.setCallback(callBack);
        show(dialog);
    }

    // 账号注销中：撤销注销 / 换个账号
    public void showCancellationDialog(Context context, View.OnClickListener revokeListener, View.OnClickListener switchListener) {
        // The listeners are passed switch first, then revoke, matching the order of the two button
        // labels before them.
        cancellationDialog = show(new TipDialog(context, "提示", "该账号正在申请注销，撤销注销申请后才能登录", "换个账号", "撤销注销", switchListener, revokeListener));
        // Without this the back key would close the tip and neither choice would be made.
        cancellationDialog.setCancelable(false);
    }

    public void dismissCancellationDialog() {
        dismiss(cancellationDialog);
        cancellationDialog = null;
    }

    public Dialog showBindPhone(Context context, UserInfo userInfo, boolean cancelable) {
        bindPhoneDialog = new BindPhoneDialog(context, userInfo);
        // cancelable decides whether the back key can close the bind-phone dialog.
        bindPhoneDialog.setCancelable(cancelable);
        return show(bindPhoneDialog);
    }

    public void clearBindPhoneDialog() {
        dismiss(bindPhoneDialog);
        bindPhoneDialog = null;
    }

    // 安全验证：输入显示的验证码，通过时回调 (1, 验证码)，否则 (2, null)
    public void showVerificationDialog(Context context, final ActionCallBack callBack, boolean register) {
        // nextInt(9000) gives 0 to 8999, so the code always has four digits, from 1000 to 9999; a
        // draw of 4321 gives "5321".
        final String code = String.valueOf(1000 + new Random().nextInt(9000));
        final EditText input = new EditText(context);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes the dialog off the list on either button; AlertDialog also closes itself
                // after a button click.
                DialogManager.this.dismiss((Dialog) dialog);
                // Only the positive button with the trimmed input equal to the code passes, so "
                // 5321 " matches 5321. The negative button gives (2, null) with no toast.
                boolean passed = which == DialogInterface.BUTTON_POSITIVE && code.equals(input.getText().toString().trim());
                if (which == DialogInterface.BUTTON_POSITIVE && !passed) {
                    ToastUtils.show("(MixSDK)验证码错误");
                }
                callBack.onActionResult(passed ? 1 : 2, passed ? code : null);
            }
        };
        show(new AlertDialog.Builder(context).setTitle(register ? "注册验证" : "登录验证")
                .setMessage("请输入验证码：" + code).setView(input).setCancelable(false)
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).create());
    }

    public Dialog showRealNameDialog(Context context, boolean cancelable, int type, String userName, ActionCallBack callBack) {
        // Closes any earlier real-name dialog, so a second call replaces it rather than stacking
        // another.
        closeRealNameDialog();
        realNameDialog = new RealNameDialog(context, cancelable, type, userName, callBack);
        return show(realNameDialog);
    }

    public void closeRealNameDialog() {
        dismiss(realNameDialog);
        realNameDialog = null;
    }

    public void dismissVerifyLoadingDialog() {
        dismiss(verifyLoadingDialog);
        verifyLoadingDialog = null;
    }

    public void showPayDialog(Activity activity, PayOrderInfo payOrderInfo, ActionCallBack callBack) {
        // Closes the previous pay dialog, so only one pay dialog is tracked at a time.
        dismissPayDialog();
        payDialog = new PayLoadingDialog(activity, payOrderInfo, callBack);
        show(payDialog);
    }

    public void dismissPayDialog() {
        dismiss(payDialog);
        payDialog = null;
    }

    // 退出游戏（广告、退出、继续游戏）
    public void showExitDialog(Context context) {
        dismissExitGameDialog();
        exitGameDialog = new ExitGameDialog(context);
        show(exitGameDialog);
    }

    public void dismissExitGameDialog() {
        dismiss(exitGameDialog);
        exitGameDialog = null;
    }

    // 注销确认（广告、注销、继续游戏）
    public void logout(Context context) {
        // Kept in no field, so only the user, dismissDialog or dismissAllDialogs can close it.
        show(new LogoutDialog(context));
    }

    // 登录后服务器下发的公告列表
    public void showNoticeDialog(Context context, ArrayList<NoticeInfo> notices) {
        closeNoticeDialog();
        noticeDialog = new NoticeListDialog(context, notices);
        show(noticeDialog);
    }

    public void closeNoticeDialog() {
        dismiss(noticeDialog);
        noticeDialog = null;
    }

    public void showVoucherSelectDialog(Context context, ArrayList<PayVoucher> vouchers, double amount, SelectVoucherCallBack callBack) {
        // Like the photo and input dialogs below, this one is kept only in the list, with no named
        // close method.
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

    // 确认类对话框的按钮：确定键回调 1，另一键回调 2
    private static DialogInterface.OnClickListener answer(final ActionCallBack callBack) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one, including a neutral one, maps to 2.
                callBack.onActionResult(which == DialogInterface.BUTTON_POSITIVE ? 1 : 2, null);
            }
        };
    }

    // 平台币充值确认：去充值回调 1，取消回调 2
    public void showRechargeDialog(Activity activity, ActionCallBack callBack) {
        DialogInterface.OnClickListener listener = answer(callBack);
        // The message embeds the platform coin name read from UserManager's platform config at the
        // moment the dialog is built.
        rechargeDialog = show(new AlertDialog.Builder(activity)
                .setMessage("前往" + UserManager.getPlatformConfig().getPfmCoinName() + "充值页面？")
                .setPositiveButton("去充值", listener)
                .setNegativeButton("取消", listener)
                .create());
    }

    // 权限申请（悬浮窗）：同意回调 1，拒绝回调 2；由调用方 dismissDialog 关闭
    public void showPermissionDialog(Context context, ActionCallBack callBack) {
        DialogInterface.OnClickListener listener = answer(callBack);
        // Not cancelable, so the back key cannot close it without a button choice reaching the
        // callback.
        show(new AlertDialog.Builder(context).setMessage("悬浮球需要悬浮窗权限，是否前往设置开启？").setCancelable(false)
                .setPositiveButton("去开启", listener).setNegativeButton("取消", listener).create());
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

    // 网页选择图片：拍照或相册
    public void showSelectPhotoDialog(Activity activity, boolean cancelable, SelectBottomSheetDialog.SelectPhoto selectPhoto) {
        show(new SelectBottomSheetDialog(activity, cancelable, selectPhoto));
    }
}
