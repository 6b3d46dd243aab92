/*
 * Account record used by login, local storage and the profile page. The two-argument constructor
 * starts a session record, and UserDatabase stores the whole object as Gson JSON keyed by account.
 * The copy constructor builds detached copies that skip verification and profile data.
 */
package com.norlatro.layout.bean;

public class UserInfo {
    /**
     * UserDatabase round-trips this object through Gson by field name, so renaming a field makes
     * previously stored rows read that field as null.
     */
    private String userName;
    private String token;
    /**
     * A string code, so compare with equals. The copy constructor does not copy it, so copies read
     * null.
     */
    private String isIdVerified;// 实名状态：1 已实名，0/3 需实名，其他未通过
    // 登录应答中的账号状态
    private String bindingPhone;
    private String agreePrivacy;// 1 已同意用户协议
    private String cancellationStatus;// 1 注销申请中
    // 本地账号记录
    private String account;
    /**
     * The copy constructor can drop it, and UserDatabase.saveTokenUser restores it from the stored
     * row for token logins.
     */
    private String password;
    private String boxToken;
    private String lastLoginTime;
    /**
     * Stored with the record so a direct login can replay the token login with the same type.
     */
    private int loginType;// 1 密码 3 盒子 4 token

    public UserInfo() {
    }
    // 个人中心的用户信息（服务器 userInfo 字段）
    private String nikeName;
    private String birthday;
    private String avatarPicture;
    private String gameName;
    private String giftNum;
    private String voucherNum;
    private String bannedStatus;
    private ZSB ZSB;// 专属币
    private PTB PTB;// 平台币

    /**
     * Sets only name and token; every other field keeps its default.
     */
    public UserInfo(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    // 复制一份交给游戏；withPassword 为 false 时不带密码
    public UserInfo(UserInfo info, boolean withPassword) {
        // Copies the login-status and local-record fields after calling the two-argument
        // constructor. isIdVerified and every profile field stay null, and a null info throws
        // NullPointerException.
        this(info.userName, info.token);
        bindingPhone = info.bindingPhone;
        agreePrivacy = info.agreePrivacy;
        cancellationStatus = info.cancellationStatus;
        account = info.account;
        password = withPassword ? info.password : null;
        boxToken = info.boxToken;
        lastLoginTime = info.lastLoginTime;
        loginType = info.loginType;
    }

    // 聚合用户：没有时为 null
    public static UserInfo getUserInfoByJH(UserInfo info) {
        // Always strips the password: a stored user with password "x" yields a copy whose
        // getPassword() is null.
        return info == null ? null : new UserInfo(info, false);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getIsIdVerified() {
        return isIdVerified;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBindingPhone() {
        return bindingPhone;
    }

    public String getAgreePrivacy() {
        return agreePrivacy;
    }

    public String getCancellationStatus() {
        return cancellationStatus;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBoxToken(String boxToken) {
        this.boxToken = boxToken;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatarPicture() {
        return avatarPicture;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public String getBannedStatus() {
        return bannedStatus;
    }

    public void setBannedStatus(String bannedStatus) {
        this.bannedStatus = bannedStatus;
    }

    public ZSB getZSB() {
        return ZSB;
    }

    public PTB getPTB() {
        return PTB;
    }

    /**
     * Nested coin object; getZSB() is null when absent, so check before calling getZSBNum().
     */
    public static class ZSB {
        private int ZSBNum;

        public int getZSBNum() {
            return ZSBNum;
        }
    }

    /**
     * Same shape as ZSB; getPTB() is null when absent.
     */
    public static class PTB {
        private int PTBNum;

        public int getPTBNum() {
            return PTBNum;
        }
    }
}
