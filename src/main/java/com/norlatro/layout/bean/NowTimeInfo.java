/*
 * Holds the server's current time as a string; UserManager.setNowTimeInfo keeps it.
 */
package com.norlatro.layout.bean;

public class NowTimeInfo {
    private String nowTime1;

    public String getNowTime1() {
        return nowTime1;
    }
}
