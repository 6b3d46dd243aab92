/*
 * Read-only pair of strings exposed through getters; either stays null when not filled.
 */
package com.norlatro.layout.bean;

// 个人信息中的邮箱与地址
public class UserOtherInfo {
    private String other_email;
    private String other_address;

    public String getOther_email() {
        return other_email;
    }

    public String getOther_address() {
        return other_address;
    }
}
