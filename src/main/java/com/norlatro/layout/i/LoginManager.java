/*
 * Drives a user login from the request through to the reported result. Each of the three public
 * login entry points builds a request task and a callback that saves the account through
 * UserDatabase, then hands both to runVerification. runVerification shows a progress dialog and
 * starts the task two seconds later. On success the returned channel and aggregate records pass
 * through checkAgreement, then showAgreement when privacy consent is missing, then checkRealName,
 * and end in finishLogin, which records the user and notifies the registered login callback. The
 * cancelled flag and pendingTask are shared between the progress dialog's cancel button and the
 * delayed request, and a separate AdvertLoader backs the advert dialog.
 */
package com.norlatro.layout.i;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.task.AdvertLoader;
import com.norlatro.layout.task.AgreementTask;
import com.norlatro.layout.task.BoxTokenLoginTask;
import com.norlatro.layout.task.CancelAccountTask;
import com.norlatro.layout.task.PasswordLoginTask;
import com.norlatro.layout.task.RealNameTask;
import com.norlatro.layout.task.TokenLoginTask;
import com.norlatro.layout.task.VerifyTask;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.SdkConstants;
import com.norlatro.layout.dialog.advert.AdvertDialog;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.UserDatabase;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.AccountCleaner;
import com.norlatro.layout.util.KeyboardUtils;

import java.util.HashMap;

public class LoginManager {
    /**
     * Current advert request, kept so that dismissAdvert or the next showAdvert can cancel it
     * before it delivers.
     */
    private AdvertLoader advertLoader;
    /**
     * Login request in flight, set when the delayed request starts and cancelled and cleared when
     * the user cancels or a newer request replaces it.
     */
    private VerifyTask pendingTask;
    /**
     * Set by the progress dialog's cancel button and reset at the start of each runVerification.
     * It is checked both before the delayed request starts and when its result arrives, so a
     * cancelled login goes no further.
     */
    private boolean cancelled = false;

    /**
     * Post-login setup: shows the floating logo, refreshes the user, config and message caches
     * with no callbacks, starts cache sync, and starts the real-name monitor when real-name is
     * required. finishLogin calls it when initialOnFinish is true, and showLogoutConfirm calls it
     * after its dialog resolves.
     */
    private void initSdkAfterLogin(Context context){
        // On API 23+ with a target SDK of 23 or higher, overlay permission is granted at runtime,
        // so the float view appears only if canDrawOverlays is true. Older devices or targets get
        // it unconditionally, and an exception from the check is printed and skips the float view.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                if (Settings.canDrawOverlays(context)) {
                    FloatViewManager.getInstance().showLogoFloatView(context);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            FloatViewManager.getInstance().showLogoFloatView(context);
        }

        CacheManager.getInstance().refreshUserCache(context,null);
        CacheManager.getInstance().refreshConfigCache(context, null);
        CacheManager.getInstance().refreshMessageCache(context, null);
        CacheManager.getInstance().startSync(context);

        if (UserManager.isRealNameRequired()){
            AccountHelper.startRealNameMonitor(context);
        }

    }

    /**
     * First step after a successful login request. When cancellationStatus is "1", a dialog offers
     * to revoke the pending cancellation, which resumes the chain on success, or to go to the
     * account login page. Otherwise the agreement dialog runs when agreePrivacy is anything but
     * "1", null included, and the real-name check runs when it is "1".
     */
    private void checkAgreement(final Context context, final UserInfo userInfo, final UserInfo juheInfo) {
        // Closes whatever dialog the login flow was showing before the next one opens.
        DialogManager.getInstance().dismissDialog();

        if ("1".equals(userInfo.getCancellationStatus())) {
            DialogManager.getInstance().showCancellationDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.getInstance().showLoadingDialog(context, "正在撤销你的注销申请");
                    CancelAccountTask accountTask = new CancelAccountTask(context);
                    accountTask.requestRevoke(new ActionCallBack() {
                        @Override
                        public void onActionResult(int resultCode, Object obj) {
                            DialogManager.getInstance().dismissLoadingDialog();
                            // Revoke succeeded: both dialogs close and the same privacy or
                            // real-name branch as the non-cancelled path runs.
                            if (resultCode == 1) {
                                DialogManager.getInstance().dismissDialog();
                                DialogManager.getInstance().dismissCancellationDialog();
                                if (!"1".equals(userInfo.getAgreePrivacy())) {
                                    showAgreement(context, userInfo, juheInfo);
                                } else {
                                    checkRealName(context, userInfo, juheInfo);
                                }
                            } else {
                                // On failure the cancellation dialog stays open for a retry; a
                                // String result is shown as the message, and any other result gets
                                // the default text.
                                ToastUtils.show((null != obj && obj instanceof String) ? String.valueOf(obj) : "(MixSDK)注销申请撤销失败,请稍后重试");
                            }
                        }
                    }, userInfo.getUserName(), userInfo.getToken());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.getInstance().dismissCancellationDialog();
                    openAccountPage(context, userInfo.getAccount());
                }
            });
        } else {
            if (!"1".equals(userInfo.getAgreePrivacy())) {
                showAgreement(context, userInfo, juheInfo);
            } else {
                checkRealName(context, userInfo, juheInfo);
            }
        }
    }

    /**
     * Real-name prompt shown before the login completes; the dialog mode is 2 when forced and 1
     * otherwise. When forced, both confirming and dismissing finish the login with full SDK setup.
     * When not forced, only result 1 finishes it, and any other result or a cancel returns to the
     * login screen.
     */
    private void showLoginConfirm(final Context context,  final UserInfo userInfo, final UserInfo juheInfo, final boolean forced) {
        DialogManager.getInstance().showRealNameDialog(context, true, forced ? 2 : 1, userInfo.getUserName(), new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                if (resultCode == 1 || forced) {
                    finishLogin(context, userInfo, juheInfo, true);
                } else {
                    UserManager.returnToLogin(context);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (forced) {
                    finishLogin(context,  userInfo, juheInfo, true);
                } else {
                    UserManager.returnToLogin(context);
                }
            }
        });
    }

    /**
     * When real-name is not required, finishLogin runs at once. Otherwise the status query
     * finishes the login when isIdVerified is "1" or "2". A failed query, a result of another type
     * or any other status falls through to one of the two confirm dialogs.
     */
    private void checkRealName(final Context context, final UserInfo userInfo, final UserInfo juheInfo) {
        if (UserManager.isRealNameRequired()) {
            DialogManager.getInstance().showLoadingDialog(context, "加载中...");
            final RealNameTask realNameTask = new RealNameTask(context);
            realNameTask.queryRealNameStatus(new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object obj) {
                    DialogManager.getInstance().dismissLoadingDialog();
                    if (resultCode == 1 && obj instanceof RealNameVerifiedInfo) {
                        RealNameVerifiedInfo verifiedInfo = (RealNameVerifiedInfo) obj;
                        if ("1".equals(verifiedInfo.getIsIdVerified())
                                || "2".equals(verifiedInfo.getIsIdVerified())) {
                            finishLogin(context, userInfo, juheInfo, true);
                            return;
                        }
                    }
                    // True unless the config exists and has certification status "1"; a null
                    // config, for example, gives true. This value is passed as the forced argument
                    // to both dialogs.
                    boolean cancelAble = !(null != UserManager.getConfig() && "1".equals(UserManager.getConfig().getCertificationsStatus()));
                    // Chooses between finishing the login first and prompting afterwards
                    // (showLogoutConfirm) or prompting before login (showLoginConfirm).
                    if (UserManager.isLoginBeforeRealName()) {
                        showLogoutConfirm(context, userInfo, juheInfo, cancelAble);
                    } else {
                        showLoginConfirm(context, userInfo, juheInfo, cancelAble);
                    }
                }
            }, userInfo.getUserName());
        } else {
            finishLogin(context, userInfo, juheInfo, true);
        }
    }

    /**
     * Commits a login: closes dialogs and clears the refresh token. It records the account in
     * preferences, sets the current user and any non-null aggregate user in UserManager, and runs
     * initSdkAfterLogin when asked. Finally it reports a user name and token to the registered
     * login callback, if one is set.
     */
    private void finishLogin(Context context, UserInfo userInfo, UserInfo juheInfo, boolean initialOnFinish) {
        DialogManager.getInstance().dismissDialog();
        DialogManager.getInstance().dismissLoadingDialog();
        UserManager.setRefreshToken(null);

        String prefAccount = PreferenceHelper.getInstance(context).loadKey(PreferenceHelper.KEY_LAST_ACCOUNT);
        // An account that differs from the last one saved triggers AccountCleaner.clear. With no
        // saved account the comparison also fails, so it runs on the first login too. The
        // preference is written after this check so that the check still sees the old value.
        if (!userInfo.getAccount().equals(prefAccount)) {
            AccountCleaner.clear(context, null);
        }

        PreferenceHelper.getInstance(context).saveKey(PreferenceHelper.KEY_LAST_ACCOUNT, userInfo.getAccount());
        PreferenceHelper.getInstance(context).saveBooleanKey(PreferenceHelper.KEY_HAS_LOGIN, true);

        UserManager.setUserInfo(new UserInfo(userInfo, false));
        if (null != juheInfo) {
            UserManager.setJuheUserInfo(juheInfo);
        }

        if (initialOnFinish) {
            initSdkAfterLogin(context);
        }

        if (null != CallbackManager.getInstance().getLoginCallBack()) {
            UserInfo returnInfo = new UserInfo();
            String token;
            // SdkConstants.USE_JUHE_USER picks the reported record: the aggregate one when set,
            // otherwise the channel one. Only the user name and token are copied into a fresh
            // UserInfo.
            if (SdkConstants.USE_JUHE_USER) {
                returnInfo.setUserName(juheInfo.getUserName());
                token = juheInfo.getToken();
            } else {
                returnInfo.setUserName(userInfo.getUserName());
                token = userInfo.getToken();
            }
            returnInfo.setToken(token);
            CallbackManager.getInstance().getLoginCallBack().onLoginSuccess(returnInfo);
        }
    }

    /**
     * Used when a successful login response is not the expected map: closes dialogs and reports a
     * cancel to the registered login callback, if any.
     */
    private void notifyLoginCancel() {
        DialogManager.getInstance().dismissDialog();
        DialogManager.getInstance().dismissLoadingDialog();
        if (null != CallbackManager.getInstance().getLoginCallBack()) {
            CallbackManager.getInstance().getLoginCallBack().onLoginCancel();
        }
    }

    /**
     * Fallback for failed requests and refusals: closes all login dialogs and shows the account
     * login page for the given account.
     */
    private void openAccountPage(Context context, String account) {
        DialogManager.getInstance().dismissDialog();
        DialogManager.getInstance().dismissLoadingDialog();
        UserManager.showAccountLogin(context, account, "");
    }

    /**
     * Shared driver for every login type; validate and scene are null on the first attempt and
     * carry the entered code on a retry. On success with a map result, the channel record goes to
     * loginCallback, and a copy carrying the caller's account, plus the converted aggregate
     * record, enters checkAgreement.
     */
    private void runVerification(final Context context, final String account, final VerifyTask verifyTask, final ActionCallBack loginCallback, String validate, String scene) {
        // The cancel button marks the flow cancelled, cancels any in-flight request and returns to
        // the login screen.
        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelled = true;
                if (null != pendingTask) {
                    pendingTask.cancel();
                    pendingTask = null;
                }
                DialogManager.getInstance().dismissDialog();
                UserManager.returnToLogin(context);
            }
        };
        // All dialogs are closed before the progress dialog opens, so a retry after verification
        // starts from a clean state.
        DialogManager.getInstance().dismissAllDialogs();
        DialogManager.getInstance().showLoginProgress(context, account, cancelClickListener);

        // Reset before scheduling, so a cancel from an earlier attempt does not block this one.
        cancelled = false;
        // The request starts after a two second delay, unless the user cancelled meanwhile
        (new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The request is also skipped if the progress dialog was closed during the delay
                // by something other than the cancel button.
                if (!cancelled && DialogManager.getInstance().isLoginProgressShowing()) {
                    // Only one request is kept in flight; an earlier one still pending is
                    // cancelled before this task replaces it.
                    if (null != pendingTask) {
                        pendingTask.cancel();
                        pendingTask = null;
                    }
                    pendingTask = verifyTask;
                    pendingTask.request(new ActionCallBack() {
                        @Override
                        public void onActionResult(int resultCode, Object obj) {
                            if (resultCode == 1) {
                                // A success that arrives after a cancel, or after the progress
                                // dialog has closed, is ignored.
                                if (!cancelled && DialogManager.getInstance().isLoginProgressShowing()) {
                                    if (obj instanceof HashMap) {
                                        HashMap<String, UserInfo> infoMap = ((HashMap<String, UserInfo>) obj);
                                        UserInfo channelInfo = infoMap.get("KEY_CHANNEL");
                                        UserInfo juheInfo = infoMap.get("KEY_JUHE");
                                        // loginCallback gets the channel record before the
                                        // agreement and real-name steps, so the account is saved
                                        // even if those steps are later refused.
                                        loginCallback.onActionResult(1, channelInfo);
                                        // The copy carries the account string the caller supplied,
                                        // which finishLogin compares with, and then saves as, the
                                        // last account.
                                        UserInfo loginUser = new UserInfo(channelInfo, false);
                                        loginUser.setAccount(account);
                                        UserInfo newJuheInfo = UserInfo.getUserInfoByJH(juheInfo);
                                        checkAgreement(context, loginUser, newJuheInfo);
                                    } else {
                                        notifyLoginCancel();
                                    }
                                }
                            } else {
                                // A failure carrying a ResultWrapper whose inLimit is "1" opens a
                                // verification dialog. An entered code reruns runVerification with
                                // that code and the configured scene, while any other dialog
                                // result opens the account login page; all other failures open it
                                // directly.
                                if (obj instanceof ResultWrapper && "1".equals(((ResultWrapper) obj).getInLimit())) {
                                    ActionCallBack actionCallBack = new ActionCallBack() {
                                        @Override
                                        public void onActionResult(int resultCode, Object obj) {
                                            if (1 == resultCode) {
                                                String validateCode = (String) obj;
                                                runVerification(context, account, verifyTask, loginCallback, validateCode, UserManager.getConfig().getScene());
                                            } else {
                                                openAccountPage(context, account);
                                            }
                                        }
                                    };
                                    DialogManager.getInstance().showVerificationDialog(context, actionCallBack, false);
                                } else {
                                    openAccountPage(context, account);
                                }
                            }
                        }
                    }, validate, scene);
                }
            }
        }).sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Fetches the agreement with type 3 behind a loading dialog, then shows it. Accepting
     * continues to checkRealName, while declining, a failed request or a null result opens the
     * account login page.
     */
    private void showAgreement(final Context context, final UserInfo userInfo, final UserInfo juheInfo) {
        DialogManager.getInstance().showLoadingDialog(context, "加载中...");
        AgreementTask agreementTask = new AgreementTask(context);
        agreementTask.requestAgreement(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                if (resultCode == 1 && obj != null) {
                    DialogManager.getInstance().dismissDialog();
                    AgreementInfo agreementInfo = (AgreementInfo) obj;
                    ActionCallBack agreeCallBack = new ActionCallBack() {
                        @Override
                        public void onActionResult(int resultCode, Object data) {
                            if (resultCode == 1) {
                                checkRealName(context, userInfo, juheInfo);
                            } else {
                                openAccountPage(context, userInfo.getAccount());
                            }
                        }
                    };
                    DialogManager.getInstance().showAgreementDialog(context, userInfo, agreementInfo, agreeCallBack);
                } else {
                    openAccountPage(context, userInfo.getAccount());
                }
            }
        }, 3);
    }

    /**
     * Used when login may precede real-name: the login is finished first without SDK setup, then
     * the dialog decides whether setup runs or the account is logged out again. As in
     * showLoginConfirm, when forced both confirming and cancelling run the setup.
     */
    private void showLogoutConfirm(final Context context, final UserInfo userInfo, final UserInfo juheInfo, final boolean forced) {
        finishLogin(context, userInfo, juheInfo, false);
        DialogManager.getInstance().showRealNameDialog(context, false, forced ? 2 : 1, userInfo.getUserName(), new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                if (resultCode == 1 || forced) {
                    initSdkAfterLogin(context);
                } else {
                    MixSDK.logoutAccount();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (forced) {
                    initSdkAfterLogin(context);
                } else {
                    MixSDK.logoutAccount();
                }
            }
        });
    }

    /**
     * The refresh token is stored before the request and cleared again in finishLogin. On success
     * the record is saved as a token user under the given user name; a loginType of 0 is stored as
     * 4, and any other value is stored as given.
     */
    public void loginWithToken(final Context context, String uId, String refreshToken, String token, final String userName, final int loginType) {
        UserManager.setRefreshToken(refreshToken);
        TokenLoginTask task = new TokenLoginTask(context, token, userName);
        ActionCallBack loginCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                UserInfo userInfo = (UserInfo) obj;
                UserDatabase userDatabase = new UserDatabase(context);
                UserInfo localUser = new UserInfo(userInfo, false);
                localUser.setAccount(userName);
                localUser.setLoginType(loginType == 0 ? 4 : loginType);
                // Last login time is stored as the current millisecond timestamp in string form.
                localUser.setLastLoginTime("" + System.currentTimeMillis());
                userDatabase.saveTokenUser(localUser);
                userDatabase.close();
            }
        };
        runVerification(context, userName, task, loginCallback, null, null);
    }

    /**
     * Hides the keyboard using the context's window, or the SDK login activity's window when the
     * context is not an Activity, ignoring any failure. A null or empty account or password shows
     * a toast and stops before any request. On success the account, password and login type 1 are
     * saved.
     */
    public void loginWithPassword(final Context context, final String account, final String password) {
        try {
            View decorView;
            if (context instanceof Activity) {
                decorView = ((Activity) context).getWindow().getDecorView();
                KeyboardUtils.hideKeyboard(context, decorView);
            } else if (null != MixSDK.getLoginActivity()) {
                decorView = MixSDK.getLoginActivity().getWindow().getDecorView();
                KeyboardUtils.hideKeyboard(context, decorView);
            }
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(account)) {
            ToastUtils.show("(MixSDK)请输入手机号/账号");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("(MixSDK)请输入密码");
            return;
        }

        PasswordLoginTask loginTask = new PasswordLoginTask(context, account, password);
        ActionCallBack loginCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                UserInfo userInfo = (UserInfo) obj;
                UserDatabase userDatabase = new UserDatabase(context);
                UserInfo localUser = new UserInfo(userInfo, false);
                localUser.setAccount(account);
                localUser.setPassword(password);
                localUser.setLastLoginTime("" + System.currentTimeMillis());
                localUser.setLoginType(1);
                userDatabase.saveUser(localUser);
                userDatabase.close();
            }
        };
        runVerification(context, account, loginTask, loginCallback, null, null);
    }

    /**
     * On success the record is saved with the box token, the given user name and login type 3;
     * unlike password login there are no input checks before the request.
     */
    public void loginWithBoxToken(final Context context, final String boxToken,final String userName){
        ActionCallBack loginCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                UserInfo userInfo = (UserInfo) obj;
                UserDatabase userDatabase = new UserDatabase(context);
                UserInfo localUser = new UserInfo(userInfo, false);
                localUser.setAccount(userName);
                localUser.setBoxToken(boxToken);
                localUser.setLastLoginTime("" + System.currentTimeMillis());
                localUser.setLoginType(3);
                userDatabase.saveUser(localUser);
                userDatabase.close();
            }
        };
        runVerification(context, userName,new BoxTokenLoginTask(context,boxToken,userName),loginCallback,null,null);
    }

    /**
     * Cancels any earlier advert request, then requests one of type 3 using the dialog's base
     * context. Only result code 1 shows the advert; other results leave the dialog unchanged.
     */
    public void showAdvert(final AdvertDialog advertDialog){
        dismissAdvert();
        advertLoader = new AdvertLoader(advertDialog.getBaseContext());
        ActionCallBack actionCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                if(resultCode == 1) {
                    advertDialog.showAdvert((AdvertInfo)obj);
                }
            }
        };
        advertLoader.requestAdvert(actionCallBack,3);
    }

    /**
     * Cancels and forgets the current advert request; when none is held it does nothing.
     */
    public void dismissAdvert(){
        if(null != advertLoader){
            advertLoader.cancel();
            advertLoader = null;
        }
    }
}
