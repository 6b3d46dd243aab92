/*
 * Shows a small loading dialog that checks the user's real-name verification before a payment goes
 * on, and reports the outcome to the callback passed in. Once the dialog is attached to its
 * window, checkRealName runs and either passes straight through or fetches user info through
 * LoginFlow and branches on the verification status. Unverified users get a TipDialog; some
 * are then stopped, others are sent to requestVerify, which opens the real-name dialog. The
 * callback receives 1 when the payment may continue and 3 on every refused, failed or cancelled
 * path, and on most of those paths this dialog is dismissed through DialogManager.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.TipDialog;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.request.LoginFlow;
import com.norlatro.layout.util.ScreenUtils2;

public class VerifyLoadingDialog extends BaseLoginView implements DialogInterface.OnCancelListener {
    private View loadingView;
    private TextView loadingText;
    /**
     * Outcome receiver: 1 lets the caller continue, and 3 is sent on every refused, failed or
     * cancelled path.
     */
    private ActionCallBack callback;
    /**
     * The user-info request in flight, kept so onCancel can cancel it.
     */
    private LoginFlow realNameTask;
    /**
     * Dialog size in dp, converted to pixels in show().
     */
    private final int dialogWidth = 260;
    private final int dialogHeight = 80;

    public VerifyLoadingDialog(Context context, ActionCallBack callback) {
        super(context);
        // The back key and outside touches cannot cancel, so onCancel runs only when cancel() is
        // called on the dialog directly.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(this);
        this.mContext = context;
        this.callback = callback;
    }

    private void checkRealName() {
        // Verification is skipped and 1 is returned at once if either the login or the payment
        // real-name switch is off; both must be on for the check to run.
        if((!UserManager.isRealNameRequired()) || (!UserManager.isPayRealNameCheckOn())){
            this.callback.onActionResult(1, null);
            return;
        } else {
            this.realNameTask = new LoginFlow(this.mContext);
            this.realNameTask.requestUserInfo(null, new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    boolean isVerify = false;

                    //如果返回实名校验成功，给页面提示继续，否则，弹出实名窗口
                    if (resultCode == 1) {
                        final UserInfo userInfo = (UserInfo) data;

                        // Status 1 counts as verified. Statuses 0 and 3 lead on to the
                        // verification dialog, and any other value, including null, is refused
                        // outright below.
                        if("1".equals(userInfo.getIsIdVerified())){
                            isVerify = true;
                        }else if("0".equals(userInfo.getIsIdVerified()) || "3".equals(userInfo.getIsIdVerified())){
                            isVerify = false;
                        }
                        if (isVerify) {
                            // A verified user gets AccountHelper started if it is not already
                            // running and the login real-name switch is on.
                            if(!AccountHelper.isRunning()){
                                if (UserManager.isRealNameRequired()){
                                    AccountHelper.startRealNameMonitor(MixSDK.getContext());
                                }
                            }
                            callback.onActionResult(1, null);
                        } else {
                            // Any status other than 0 or 3 stops AccountHelper, shows a notice and
                            // reports 3 when the notice's button is pressed.
                            if(!"0".equals(userInfo.getIsIdVerified()) && !"3".equals(userInfo.getIsIdVerified())){
                                if(AccountHelper.isRunning()){
                                    AccountHelper.clearCache(MixSDK.getContext());
                                }
                                // The one-element array lets the click listener reach the
                                // TipDialog created in the same statement, since an anonymous
                                // class can only use effectively final locals.
                                final TipDialog[] dialogHolder =  {null};
                                dialogHolder[0] = new TipDialog(VerifyLoadingDialog.this.mContext, "提示", "您当前实名认证尚未通过，无法发起支付", "", "知道了", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogHolder[0].dismiss();
                                        callback.onActionResult(3, null);
                                    }
                                });
                                dialogHolder[0].setCancelable(false);
                                dialogHolder[0].show();
                            }else{
                                // Statuses 0 and 3 also stop AccountHelper, but here the notice's
                                // button leads on to requestVerify.
                                if(AccountHelper.isRunning()){
                                    AccountHelper.clearCache(MixSDK.getContext());
                                }
                                final TipDialog[] dialogHolder =  {null};
                                dialogHolder[0] = new TipDialog(VerifyLoadingDialog.this.mContext, "提示", "您需要完成实名认证才可以继续支付", "", "知道了", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogHolder[0].dismiss();
                                        requestVerify();
                                    }
                                });
                                dialogHolder[0].setCancelable(false);
                                dialogHolder[0].show();
                            }
                        }
                    } else {
                        // A failed user-info request goes straight to the verification dialog
                        // without a notice.
                        requestVerify();
                    }
                }
            });
        }
    }

    private void requestVerify() {
        // The loading content is hidden while the real-name dialog is on top; this dialog itself
        // stays open.
        this.loadingView.setVisibility(View.INVISIBLE);
        DialogManager.getInstance().showRealNameDialog(this.mContext, true, 7, null, new ActionCallBack() {
            public void onActionResult(int resultCode, Object data) {
                // Success reports 1 without dismissing this dialog. Any other result, or
                // cancelling the real-name dialog, dismisses it and reports 3.
                if (resultCode == 1) {
                    VerifyLoadingDialog.this.callback.onActionResult(1, null);
                } else {
                    DialogManager.getInstance().dismissVerifyLoadingDialog();
                    VerifyLoadingDialog.this.callback.onActionResult(3, null);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dlg) {
                DialogManager.getInstance().dismissVerifyLoadingDialog();
                VerifyLoadingDialog.this.callback.onActionResult(3, null);
            }
        });
    }

    private void initView() {
        this.loadingView = ReflectResource.getInstance(this.mContext).getWidgetView(this.mContentView, "mixsdk_laoding_content");
        this.loadingText = ((TextView) ReflectResource.getInstance(this.mContext).getWidgetView(this.mContentView, "mixsdk_loading_tv_msg"));
        this.loadingText.setText("数据加载中...");
    }

    @Override
    public void initContent() {
        initView();
        CacheManager.getInstance().init(this.mContext);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(this.mContext).getLayoutView("mixsdk_dialog_loading");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check starts on attach rather than in initContent, so it runs once the dialog is on
        // screen.
        checkRealName();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A pending user-info request is cancelled and dropped before the dialog is dismissed and
        // 3 is reported.
        if (this.realNameTask != null) {
            this.realNameTask.cancel();
            this.realNameTask = null;
        }
        DialogManager.getInstance().dismissVerifyLoadingDialog();
        callback.onActionResult(3, null);
    }

    /**
     * 显示loading窗口
     */
    public void show() {
        super.show();
        // Size and gravity are set after super.show(), once the window exists. The 260 by 80 dp
        // constants are turned into pixels with ScreenUtils2.dip2px and the dialog is centred.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils2.dip2px(mContext, dialogWidth);
            params.height = ScreenUtils2.dip2px(mContext, dialogHeight);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
