/*
 * Login switches, each kept as a string. UserManager compares them with "1".equals, so any other
 * value, including null, counts as off.
 */
package com.norlatro.layout.bean;

// 登录配置：各开关 1 为开
public class LoginConfigInfo {
    private String realNameStatus;// 登录时实名
    private String payRealNameStatus;// 支付时实名
    private String certificationsStatus;// 实名不可跳过
    private String loginBeforeRealName;// 先登录后实名
    private String verificationStatus;// 注册前安全验证
    /**
     * Kept as a plain string; this class does not check its values.
     */
    private String scene;// 安全验证场景

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public String getPayRealNameStatus() {
        return payRealNameStatus;
    }

    public String getCertificationsStatus() {
        return certificationsStatus;
    }

    public String getLoginBeforeRealName() {
        return loginBeforeRealName;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public String getScene() {
        return scene;
    }
}
