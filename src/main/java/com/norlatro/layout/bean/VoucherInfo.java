/*
 * Display-only voucher holding a name and a threshold, both strings, so parse the threshold before
 * comparing it with amounts.
 */
package com.norlatro.layout.bean;

// 个人中心的有效代金券：type_Minimum 为使用门槛（元）
public class VoucherInfo {
    private String voucher_name;
    private String type_Minimum;

    public String getVoucher_name() {
        return voucher_name;
    }

    public String getType_Minimum() {
        return type_Minimum;
    }
}
