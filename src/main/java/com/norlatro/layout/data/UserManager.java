package com.norlatro.layout.data;

import android.app.Activity;

import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.PlatformConfig;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;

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

    public static void loginWithDialog(Activity activity) {
        throw new UnsupportedOperationException("(MixSDK)login: issue 7");
    }

    public static void loginDirect(Activity activity) {
        throw new UnsupportedOperationException("(MixSDK)login: issue 7");
    }

    public static boolean needsRealNameVerify() {
        throw new UnsupportedOperationException("(MixSDK)real name: issue 7");
    }

    public static PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public static void setPlatformConfig(PlatformConfig config) {
        platformConfig = config;
    }
}
