package com.norlatro.layout.bean;

public class UserInfo {
    private String userName;
    private String token;
    private String isIdVerified;// 实名状态：1 已实名，0/3 需实名，其他未通过
    private String bindingPhone;

    public UserInfo(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    // 复制一份交给游戏
    public UserInfo(UserInfo info, boolean withPassword) {
        this(info.userName, info.token);
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getIsIdVerified() {
        return isIdVerified;
    }

    public String getBindingPhone() {
        return bindingPhone;
    }
}
