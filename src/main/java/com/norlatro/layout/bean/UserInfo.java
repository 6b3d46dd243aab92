package com.norlatro.layout.bean;

public class UserInfo {
    private String userName;
    private String token;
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

    public ZSB getZSB() {
        return ZSB;
    }

    public PTB getPTB() {
        return PTB;
    }

    public static class ZSB {
        private int ZSBNum;

        public int getZSBNum() {
            return ZSBNum;
        }
    }

    public static class PTB {
        private int PTBNum;

        public int getPTBNum() {
            return PTBNum;
        }
    }
}
