package com.norlatro.layout.bean;

public class UserInfo {
    private String userName;
    private String token;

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
}
