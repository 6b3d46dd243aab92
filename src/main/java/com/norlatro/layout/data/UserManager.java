/*
 * Static holder for session state: current and aggregated users, role, server time, floating-ball
 * data, login config and refresh token. Login starts with a config refresh from CacheManager. On
 * success it either replays a token login with the newest stored account or opens the account
 * dialog prefilled from UserDatabase. On failure it shows a toast and calls the registered
 * callback's onLoginFail. The config flag helpers read the cached LoginConfigInfo and return false
 * when none is set.
 */
package com.norlatro.layout.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norlatro.layout.bean.LoginConfigInfo;
import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.PlatformConfig;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.i.LoginManager;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.pudding.toast.ToastUtils;

/*
 *  当前用户、角色与服务器时间
 */
public class UserManager {
    private static UserInfo userInfo;
    private static UserInfo loginUserInfo;// 聚合渠道的登录用户
    private static UserInfo lastUserInfo;
    private static RoleInfo roleInfo;
    private static NowTimeInfo nowTimeInfo;
    private static FloatInfoResponse floatInfo;
    private static LoginConfigInfo config;
    private static String refreshToken;// token 登录期间的 refresh token
    private static PlatformConfig platformConfig;

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    public static void setLastUserInfo(UserInfo info) {
        lastUserInfo = info;
    }

    public static void setRoleInfo(RoleInfo info) {
        roleInfo = info;
    }

    public static void setNowTimeInfo(NowTimeInfo info) {
        nowTimeInfo = info;
    }

    public static FloatInfoResponse getFloatInfo() {
        return floatInfo;
    }

    public static void setFloatInfo(FloatInfoResponse info) {
        floatInfo = info;
    }

    // 登录框登录：打开账号登录框（填上次的账号密码）
    public static void loginWithDialog(Activity activity) {
        login(activity, false);
    }

    // 直接登录：有保存的 token 且未登出过时自动登录，否则打开登录框
    public static void loginDirect(Activity activity) {
        login(activity, true);
    }

    // 先取登录配置，取不到时登录失败
    private static void login(final Activity activity, final boolean direct) {
        // Nothing else happens until CacheManager reports back; both branches run inside its
        // callback.
        CacheManager.getInstance().refreshConfigCache(activity, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // Any result other than 1 counts as failure, so login stops here without showing a
                // dialog.
                if (resultCode != 1) {
                    ToastUtils.show("(MixSDK)登录配置获取失败，请稍后重试");
                    CallbackManager.getInstance().getLoginCallBack().onLoginFail();
                    return;
                }
                UserInfo last = getLastUser(activity);
                // Auto-login needs all four conditions: direct mode, a stored user, a non-empty
                // token, and the auto_login preference, which defaults to true when never saved.
                // For example, loginWithDialog passes direct false and always reaches
                // returnToLogin.
                if (direct && last != null && !TextUtils.isEmpty(last.getToken())
                        && PreferenceHelper.getInstance(activity).loadBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, true)) {
                    // Replays a token login with the stored token, account and login type.
                    new LoginManager().loginWithToken(activity, null, null, last.getToken(), last.getAccount(), last.getLoginType());
                } else {
                    returnToLogin(activity);
                }
            }
        });
    }

    private static UserInfo getLastUser(Context context) {
        // Opens and closes a helper for each lookup, so no database handle outlives the call.
        UserDatabase userDatabase = new UserDatabase(context);
        UserInfo last = userDatabase.getLastUser();
        userDatabase.close();
        return last;
    }

    // 回到登录框
    public static void returnToLogin(Context context) {
        UserInfo last = getLastUser(context);
        // With no stored user the dialog gets empty strings instead of null; a stored user whose
        // password was dropped passes null.
        showAccountLogin(context, last == null ? "" : last.getAccount(), last == null ? "" : last.getPassword());
    }

    public static void showAccountLogin(Context context, String account, String password) {
        DialogManager.getInstance().showLogin(context, account, password);
    }

    public static void setJuheUserInfo(UserInfo info) {
        loginUserInfo = info;
    }

    public static LoginConfigInfo getConfig() {
        return config;
    }

    public static void setConfig(LoginConfigInfo info) {
        config = info;
    }

    public static void setRefreshToken(String token) {
        refreshToken = token;
    }

    // 登录时实名
    public static boolean isRealNameRequired() {
        // "1".equals is null-safe, so a config with a null switch reads as off, the same as having
        // no config.
        return config != null && "1".equals(config.getRealNameStatus());
    }

    // 支付前实名校验
    public static boolean isPayRealNameCheckOn() {
        return config != null && "1".equals(config.getPayRealNameStatus());
    }

    // 先登录，再实名
    public static boolean isLoginBeforeRealName() {
        return config != null && "1".equals(config.getLoginBeforeRealName());
    }

    public static boolean isLoggedIn() {
        // Only checks for a user object; isSessionValid also requires a non-empty token.
        return userInfo != null;
    }

    // 当前用户持有会话 token
    public static boolean isSessionValid() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }

    // 游戏上报的当前角色（区服等）；未上报时为空角色（无区服）
    public static RoleInfo getCurrentUser() {
        // Returns a new empty RoleInfo on each call when none is set, so writes to it are not
        // kept.
        return roleInfo == null ? new RoleInfo() : roleInfo;
    }

    public static PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public static void setPlatformConfig(PlatformConfig config) {
        platformConfig = config;
    }
}
