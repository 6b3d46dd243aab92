/*
 * Drives registration and the login steps that follow it for one login view. submitLogin validates
 * the typed input, optionally passes a verification dialog, and calls registerAccount. On a
 * successful registration the user is stored locally, and the flow continues through agreement,
 * phone binding and real-name checks before saveLoginState stores the session and reports success.
 * Each step hands off to the next from a task callback or dialog listener, so the order comes from
 * this nesting. The controller keeps the view and the in-flight register and SMS tasks, and
 * cancels a running task before starting a replacement.
 */
package com.norlatro.layout.i;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.task.RegisterTask;
import com.norlatro.layout.task.AgreementTask;
import com.norlatro.layout.task.SmsCodeTask;
import com.norlatro.layout.task.RealNameTask;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.SdkConstants;
import com.norlatro.layout.dialog.a.AccountLoginView;
import com.norlatro.layout.dialog.a.PhoneLoginView;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.data.UserDatabase;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.ValidationUtil;
import com.norlatro.layout.util.AccountCleaner;
import com.norlatro.layout.util.KeyboardUtils;

import java.util.HashMap;

/**
 * 登录协调器，统一管理登录流程
 */
public class LoginController {
    
    /**
     * Every dialog, task and preference call uses this view's context, and its runtime type picks
     * branches: AccountLoginView shows the account info dialog after registering, and
     * PhoneLoginView skips phone binding, validates a phone plus SMS code, and owns the countdown.
     */
    private BaseLoginView loginView;
    /**
     * Held so a repeated submit can cancel the earlier request before issuing a new one, leaving
     * one live registration callback.
     */
    private RegisterTask registerTask;
    /**
     * Held so cancelSmsRequest or a new code request can cancel the pending send.
     */
    private SmsCodeTask smsTask;
    
    /**
     * No task is created here; registerTask and smsTask stay null until submitLogin or
     * requestSmsCode runs.
     */
    public LoginController(BaseLoginView loginView) {
        this.loginView = loginView;
    }
    
    /**
     * 执行注册
     */
    private void registerAccount(String account, String password, String smsCode) {
        // The loading dialog is made non-cancelable so it cannot be dismissed while the request is
        // pending. Later steps or failure branches close it.
        DialogManager.getInstance().showLoadingDialog(loginView.getBaseContext(), "注册中...").setCancelable(false);
        
        // Any earlier registration is cancelled and dropped first, so a double submit leaves only
        // the newest task's callback.
        if (registerTask != null) {
            registerTask.cancel();
            registerTask = null;
        }
        
        registerTask = new RegisterTask(loginView.getBaseContext());
        // Throughout this class a resultCode of 1 means success. On success the data is expected
        // to be a HashMap holding the channel user under KEY_CHANNEL and the aggregated user under
        // KEY_JUHE.
        registerTask.register(account, password, smsCode, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                if (resultCode == 1) {
                    // Success data that is not a map ends the flow as a cancellation, which closes
                    // the dialogs and calls onLoginCancel on the registered callback.
                    if (!(data instanceof HashMap)) {
                        notifyLoginCancel();
                        return;
                    }
                    HashMap resultMap = (HashMap) data;
                    UserInfo channelInfo = (UserInfo) resultMap.get("KEY_CHANNEL");
                    UserInfo juheInfo = (UserInfo) resultMap.get("KEY_JUHE");
                    UserDatabase userDatabase = new UserDatabase(loginView.getBaseContext());
                    // Without a channel user the flow stops after closing the loading dialog, and
                    // no login callback is invoked on this path.
                    if (null == channelInfo) {
                        DialogManager.getInstance().dismissLoadingDialog();
                        return;
                    }
                    // A new UserInfo is built from the returned user, then stamped with the typed
                    // account and password, login type 1, and the current epoch milliseconds as a
                    // string. It is saved to the local user database, which is closed immediately
                    // after.
                    channelInfo = new UserInfo(channelInfo, false);
                    channelInfo.setAccount(account);
                    channelInfo.setPassword(password);
                    channelInfo.setLastLoginTime(System.currentTimeMillis() + "");
                    channelInfo.setLoginType(1);
                    userDatabase.saveUser(channelInfo);
                    userDatabase.close();

                    // The aggregated user is passed through getUserInfoByJH before being carried
                    // into the later steps.
                    juheInfo = UserInfo.getUserInfoByJH(juheInfo);
                    
                    // 账号注册时先显示账号信息弹窗，关闭后再拉取协议
                    if (loginView instanceof AccountLoginView) {
                        // The login and loading dialogs are closed so the account info dialog
                        // appears alone. For this view type, fetching the agreement waits until
                        // that dialog is dismissed.
                        DialogManager.getInstance().dismissLoginDialog();
                        DialogManager.getInstance().dismissLoadingDialog();
                        final UserInfo finalChannelInfo = channelInfo;
                        final UserInfo finalJuheInfo = juheInfo;
                        
                        DialogManager.getInstance().showAccountInfoDialog(loginView.getBaseContext(),
                                channelInfo.getAccount(), channelInfo.getPassword())
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // By the time the info dialog is dismissed, the login
                                        // activity may be gone. In that case the flow reports
                                        // cancellation instead of opening more dialogs against a
                                        // finished or destroyed activity.
                                        if (MixSDK.getLoginActivity() != null &&
                                                !MixSDK.getLoginActivity().isFinishing() &&
                                                !MixSDK.getLoginActivity().isDestroyed()) {
                                            fetchAgreement(finalChannelInfo, finalJuheInfo);
                                        } else {
                                            notifyLoginCancel();
                                        }
                                    }
                                });
                    } else {
                        // Other view types skip the info dialog and request the agreement straight
                        // away with the converted users.
                        fetchAgreement(channelInfo, juheInfo);
                    }
                } else {
                    // A failed registration only closes the loading dialog, which leaves the login
                    // dialog open so the input can be corrected and resubmitted.
                    DialogManager.getInstance().dismissLoadingDialog();
                }
            }
        });
    }
    
    
    /**
     * 跳转到账号登录界面
     */
    private void jumpToAccountPage(Context context, String prefillAccount) {
        // The loading, login and account dialogs are closed before UserManager opens the account
        // login screen. That screen is prefilled with the given account and receives an empty
        // string as its third argument.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().dismissAccountDialog();
        UserManager.showAccountLogin(context, prefillAccount, "");
    }
    
    /**
     * 监测是否需要绑定手机号
     * @param channelUser 渠道用户信息
     * @param juheUser 聚合用户信息
     */
    private void checkBindingPhone(final UserInfo channelUser, final UserInfo juheUser) {
        // 如果是手机号登录，跳过绑定手机号检查
        if (!(loginView instanceof PhoneLoginView) && TextUtils.isEmpty(channelUser.getBindingPhone())) {
            // 未绑定手机号，显示绑定手机号弹窗
            DialogManager.getInstance().showBindPhone(loginView.getBaseContext(), channelUser, false).
                    setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // The stored bind-phone dialog is cleared before continuing. checkRealName
                        // runs on every dismissal, whether or not a phone was actually bound.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DialogManager.getInstance().clearBindPhoneDialog();
                            
                            // 弹窗关闭后继续后续流程
                            checkRealName(channelUser, juheUser);
                        }
                    });
        } else {
            // 已绑定手机号，继续后续流程
            checkRealName(channelUser, juheUser);
        }
    }
    
    /**
     * 监测实名认证
     * @param channelUser 渠道用户信息
     * @param juheUser 聚合用户信息
     */
    private void checkRealName(final UserInfo channelUser, final UserInfo juheUser) {
        // When real-name checking is enabled, a loading dialog is shown and the status is queried
        // by the channel user name. Otherwise the login is saved and finished directly.
        if (UserManager.isRealNameRequired()) {
            // 开启实名认证
            DialogManager.getInstance().showLoadingDialog(loginView.getBaseContext(), "加载中...");
            new RealNameTask(loginView.getBaseContext()).queryRealNameStatus(new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    // This initial value is never read, because every path past the early return
                    // reassigns isCancel.
                    boolean isCancel = true;
                    if (resultCode == 1 && data instanceof RealNameVerifiedInfo) {
                        RealNameVerifiedInfo verifiedInfo = (RealNameVerifiedInfo) data;
                        // Only an IdVerified value of "1" counts as verified. Any other value, a
                        // failed query or an unexpected data type falls through to the dialog
                        // branch below.
                        if ("1".equals(verifiedInfo.getIsIdVerified())) {
                            // 已实名认证
                            saveLoginState(channelUser, juheUser, true);
                            return;
                        }

                    }
                    // 未实名认证，显示实名认证弹窗
                    isCancel = (UserManager.getConfig() != null && "1".equals(UserManager.getConfig().getCertificationsStatus())) ? false : true;
                    // In login-before-real-name mode, the session is saved first and the prompt is
                    // shown afterwards. Otherwise the verify dialog must be resolved before
                    // anything is saved.
                    if (UserManager.isLoginBeforeRealName()) {
                        showPromptThenFinish(channelUser, juheUser, isCancel);
                    } else {
                        showVerifyDialog(channelUser, juheUser, isCancel);
                    }
                }
            }, channelUser.getUserName());
        } else {
            // 未开启实名，直接登录
            saveLoginState(channelUser, juheUser, true);
        }
    }
    
    /**
     * 拉协议
     */
    private void fetchAgreement(final UserInfo channelUser, final UserInfo juheUser) {
        // The loading dialog opened here stays up until the agreement arrives or a fallback path
        // closes it.
        DialogManager.getInstance().showLoadingDialog(loginView.getBaseContext(), "加载中...");
        new AgreementTask(loginView.getBaseContext()).requestAgreement(new ActionCallBack() {
            @Override
            public void onActionResult(final int resultCode, Object data) {
                // Success requires non-null data, which is cast to AgreementInfo. Any failure
                // sends the user to the account login page prefilled with the channel account.
                if (resultCode == 1 && null != data) {
                    DialogManager.getInstance().dismissLoadingDialog();
                    // 成功拉取协议，显示协议弹窗
                    final AgreementInfo agreementModel = (AgreementInfo) data;
                    DialogManager.getInstance().showAgreementDialog(loginView.getBaseContext(), channelUser, agreementModel, new ActionCallBack() {
                        @Override
                        public void onActionResult(int resultCode, Object data) {
                            // Agreeing (result 1) continues to phone binding. Declining returns to
                            // the account login page, so registration is complete but login is
                            // not.
                            if (resultCode == 1) {
                                // 同意协议，继续后续流程
                                checkBindingPhone(channelUser, juheUser);
                            } else {
                                // 跳转账号登录界面
                                jumpToAccountPage(loginView.getBaseContext(), channelUser.getAccount());
                            }
                        }
                    });
                } else {
                    // 拉取协议失败，进入账号登录
                    jumpToAccountPage(loginView.getBaseContext(), channelUser.getAccount());
                }
            }
        }, 3);
    }
    
    
    /**
     * 显示提示后完成登录
     * @param channelUser
     * @param juheUser
     * @param isCancel 是否可取消
     */
    private void showPromptThenFinish(final UserInfo channelUser, final UserInfo juheUser, final boolean isCancel) {
        // The three dialogs are closed and the login is saved with finishNow false before the
        // prompt appears. This means onLoginSuccess has already fired, while finishLogin waits for
        // the prompt's outcome.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().dismissAccountDialog();
        saveLoginState(channelUser, juheUser, false);
        // 显示实名认证提示
        DialogManager.getInstance().showRealNameDialog(loginView.getBaseContext(), false, 
                isCancel ? 6 : 5, 
                channelUser.getUserName(),
                new ActionCallBack() {
                    @Override
                    public void onActionResult(int resultCode, final Object data) {
                        // A result of 1, or any result when cancelling is allowed, finishes the
                        // login. In mandatory mode any other result logs the already-saved account
                        // out.
                        if (resultCode == 1 || isCancel) {
                            finishLogin();
                        } else {
                            // 用户取消操作，登出账号
                            MixSDK.logoutAccount();
                        }
                    }}).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling with back or outside follows the same rule as the
                            // callback: finish when cancellable, otherwise log out.
                            if (isCancel) {
                                finishLogin();
                            } else {
                                MixSDK.logoutAccount();
                            }
                        }        
        });
    }
    
    /**
     * 显示认证弹窗
     * @param channelUser
     * @param juheUser
     * @param isCancel 是否可取消
     */
    private void showVerifyDialog(final UserInfo channelUser, final UserInfo juheUser, final boolean isCancel) {
        // Unlike showPromptThenFinish, nothing is saved before this dialog. Its outcome decides
        // whether saveLoginState runs at all.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().dismissAccountDialog();
        DialogManager.getInstance().showRealNameDialog(loginView.getBaseContext(), true, isCancel ? 6 : 5, channelUser.getUserName(),
                new ActionCallBack() {
                    @Override
                    public void onActionResult(int resultCode, Object data) {
                        // In mandatory mode, a result other than 1 returns to the login screen
                        // without saving the session.
                        if (resultCode == 1 || isCancel) {
                            // 同意或允许取消，继续登录
                            saveLoginState(channelUser, juheUser, true);
                        } else {
                            // 不同意登录
                            UserManager.returnToLogin(loginView.getBaseContext());
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 点击返回，如果允许取消，则继续登录，否则需要重新登录
                        if (isCancel) {
                            saveLoginState(channelUser, juheUser, true);
                        } else {
                            UserManager.returnToLogin(loginView.getBaseContext());
                        }
                    }
                });
    }
    
    /**
     * 完成登录
     */
    private void finishLogin() {
        // On Android 6+ with a target SDK of at least 23, the floating logo is shown only if
        // overlay permission is granted, and any exception from the check is printed and ignored.
        // Older runtimes or targets show it without a permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && loginView.getBaseContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                if (Settings.canDrawOverlays(loginView.getBaseContext())) {
                    FloatViewManager.getInstance().showLogoFloatView(loginView.getBaseContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FloatViewManager.getInstance().showLogoFloatView(loginView.getBaseContext());
        }
        // The user, config and message caches are refreshed with null callbacks, so their results
        // are not awaited here.
        CacheManager.getInstance().refreshUserCache(loginView.getBaseContext(), null);
        CacheManager.getInstance().refreshConfigCache(loginView.getBaseContext(), null);
        CacheManager.getInstance().refreshMessageCache(loginView.getBaseContext(), null);

        // The real-name monitor is started only when real-name checking is required, so it is
        // skipped whenever that setting is off.
        if (UserManager.isRealNameRequired()) {
            AccountHelper.startRealNameMonitor(loginView.getBaseContext());
        }

    }
    
    /**
     * 通知登录取消
     */
    private void notifyLoginCancel() {
        // The loading, login and account dialogs are closed before the host is told, and the
        // cancel notification is skipped when no login callback is registered.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().dismissAccountDialog();
        if (CallbackManager.getInstance().getLoginCallBack() != null) {
            CallbackManager.getInstance().getLoginCallBack().onLoginCancel();
        }
    }
    
    /**
     * 保存登录状态
     * @param channelUser 渠道用户信息
     * @param juheUser 聚合用户信息
     * @param finishNow 是否立即完成登录
     */
    private void saveLoginState(UserInfo channelUser, UserInfo juheUser, boolean finishNow){
       // Every open login-flow dialog is closed first, because this can be reached from several
       // dialogs and task callbacks.
       DialogManager.getInstance().dismissLoadingDialog();
       DialogManager.getInstance().dismissLoginDialog();
       DialogManager.getInstance().dismissAccountDialog();

        // If the channel account differs from the last stored account, AccountCleaner clears local
        // data before the new account is recorded. channelUser.getAccount() must be non-null here,
        // because equals is called on it.
        String account = PreferenceHelper.getInstance(loginView.getBaseContext()).loadKey(PreferenceHelper.KEY_LAST_ACCOUNT);
        if(!channelUser.getAccount().equals(account)){
            AccountCleaner.clear(this.loginView.getBaseContext(), null);
        }
        
        // The last account and the has-login flag are written after the comparison above, so the
        // next login compares against this account.
        PreferenceHelper.getInstance(loginView.getBaseContext()).saveKey(PreferenceHelper.KEY_LAST_ACCOUNT, channelUser.getAccount());
        PreferenceHelper.getInstance(loginView.getBaseContext()).saveBooleanKey(PreferenceHelper.KEY_HAS_LOGIN, true);
        
        // 保存用户信息到本地
        UserManager.setUserInfo(new UserInfo(channelUser, false));
        // The aggregated user is stored only when present, so a null juheUser leaves any earlier
        // value in UserManager untouched.
        if (null != juheUser) {
            UserManager.setJuheUserInfo(juheUser);
        }
        
        // 完成登录
        if (finishNow) {
            // finishLogin runs before the success callback when finishNow is true. The prompt path
            // passes false and finishes later.
            finishLogin();
        }
        // The host receives a fresh UserInfo that carries only the user name and token from
        // whichever user SdkConstants selects.
        if (null != CallbackManager.getInstance().getLoginCallBack()) {
            UserInfo loginUser = new UserInfo();
            // 是否使用聚合用户的token，否则使用渠道token
            if (SdkConstants.USE_JUHE_USER) {
                // With USE_JUHE_USER set, juheUser must be non-null on reaching this line, because
                // its fields are read without the check used above.
                loginUser.setUserName(juheUser.getUserName());
                loginUser.setToken(juheUser.getToken());
            } else {
                loginUser.setUserName(channelUser.getUserName());
                loginUser.setToken(channelUser.getToken());
            }
            CallbackManager.getInstance().getLoginCallBack().onLoginSuccess(loginUser);
        }
    }
    
    /**
     * 取消验证码请求
     */
    public void cancelSmsRequest() {
        // The pending code request is cancelled and the reference cleared, so a later
        // requestSmsCode starts a fresh task.
        if (smsTask != null) {
            smsTask.cancel();
            smsTask = null;
        }
    }
    
    /**
     * 提交注册并登录
     */
    public void submitLogin(final String account, final String password, final String smsCode, boolean isChecked) {
        // 关闭键盘
        try {
            // The keyboard is hidden using the decor view of the context's activity, else of the
            // SDK login activity, else the view's own content view. Any exception is swallowed so
            // that failing to hide the keyboard never blocks the submit.
            View contentView;
            if (loginView.getBaseContext() instanceof Activity) {
                contentView = ((Activity) loginView.getBaseContext()).getWindow().getDecorView();
                KeyboardUtils.hideKeyboard(loginView.getBaseContext(), contentView);
            } else {
                if (MixSDK.getLoginActivity() != null) {
                    contentView = MixSDK.getLoginActivity().getWindow().getDecorView();
                    KeyboardUtils.hideKeyboard(loginView.getBaseContext(), contentView);
                } else {
                    contentView = loginView.mContentView;
                    KeyboardUtils.hideKeyboard(loginView.getBaseContext(), contentView);
                }
            }
        } catch (Exception e) {}

        
        // 校验是否同意用户协议
        if (!isChecked) {
            // The agreement checkbox is checked before any field, so an unchecked box reports only
            // this message.
            ToastUtils.show("(MixSDK)请先阅读并同意用户协议和隐私政策");
            return;
        }
        
        // Phone views check, in order, an empty phone, the phone format and an empty SMS code.
        // Only the first failure is shown as a toast.
        if (loginView instanceof PhoneLoginView) {
            // 手机号校验
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show("(MixSDK)请输入手机号");
                return;
            } else if (!ValidationUtil.isPhoneNumber(account)) {
                ToastUtils.show("(MixSDK)请输入正确的手机号");
                return;
            } else if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show("(MixSDK)请输入验证码");
                return;
            }
        } else {
            // 账号格式校验
            String msg = ValidationUtil.checkAccount(account);
            // An empty message from checkAccount means the account passed. Otherwise that message
            // is shown as the toast.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(msg);
                return;
            }
        }

        // 密码格式校验
        String msg = ValidationUtil.checkPassword(password);
        // The password rule applies to both view types, including phone registration.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
            return;
        }
        
        // 开启验证时先完成验证再注册
        if (UserManager.getConfig() != null && "1".equals(UserManager.getConfig().getVerificationStatus())) {
            // When the verification status is "1", registration waits for the verification dialog.
            // Any result other than 1 drops the submit silently.
            DialogManager.getInstance().showVerificationDialog(loginView.getBaseContext(), new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    if (1 == resultCode) {
                        // On success, registration is posted 100 ms later on the content view
                        // instead of being called directly from the callback.
                        loginView.mContentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                registerAccount(account, password, smsCode);
                            }
                        }, 100);
                    }
                }
            }, true);
        } else {
            // Without verification enabled, registration starts at once with the inputs that were
            // just validated.
            registerAccount(account, password, smsCode);
        }
    }
    
    /**
     * 请求验证码
     */
    public void requestSmsCode(String phone) {
        // 关闭键盘
        try {
            // The keyboard is hidden with the same fallback order as in submitLogin, and
            // exceptions are swallowed.
            View contentView;
            if (loginView.getBaseContext() instanceof Activity) {
                contentView = ((Activity) loginView.getBaseContext()).getWindow().getDecorView();
                KeyboardUtils.hideKeyboard(loginView.getBaseContext(), contentView);
            } else {
                if (MixSDK.getLoginActivity() != null) {
                    contentView = MixSDK.getLoginActivity().getWindow().getDecorView();
                    KeyboardUtils.hideKeyboard(loginView.getBaseContext(), contentView);
                } else {
                    contentView = loginView.mContentView;
                    KeyboardUtils.hideKeyboard(loginView.getBaseContext(), contentView);
                }
            }
        } catch (Exception e) {}
        
        // An empty phone is rejected before the format check, so each case gets its own message.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        }
        
        // 手机号校验
        if (!ValidationUtil.isPhoneNumber(phone)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        }
        
        // The countdown starts before the request is sent, so it runs while the code request is in
        // flight.
        if (loginView instanceof PhoneLoginView) {
            ((PhoneLoginView) loginView).startCountDown();
        }
        
        // 请求验证码
        if (smsTask != null) {
            // Any earlier code request is cancelled first, so only the newest request can stop the
            // countdown.
            smsTask.cancel();
            smsTask = null;
        }
        smsTask = new SmsCodeTask(loginView.getBaseContext());
        smsTask.sendCode(phone, false, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // Any result other than 1 stops the countdown started above, which reopens code
                // requests. This branch casts to PhoneLoginView, so it requires the view to be of
                // that type.
                if (resultCode != 1) {
                    ((PhoneLoginView) loginView).stopCountDown();
                }
            }
        });
    }
}
