/*
 * Mutable form for a profile edit. Every field has a getter and setter and starts null, so fields
 * the user leaves untouched stay null unless the caller copies the current values in first.
 */
package com.norlatro.layout.bean;

// 个人信息编辑：提交保存的昵称、生日、邮箱、地址、头像地址
public class UserMsgEditInfo {
    private String nickname;
    /**
     * Birthday kept as a string; no date format is enforced here.
     */
    private String birthday;
    private String email;
    private String address;
    private String image;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
