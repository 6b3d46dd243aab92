/*
 * Carries only the real-name verification flag, as a string.
 */
package com.norlatro.layout.bean;

// 实名状态：isIdVerified 1 已实名
public class RealNameVerifiedInfo {
    private String isIdVerified;

    public String getIsIdVerified() {
        return isIdVerified;
    }
}
