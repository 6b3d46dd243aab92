/*
 * A voucher that may apply to a payment; the amount is numeric while the threshold and status stay
 * strings. It implements Serializable because PreOrderInfo holds a list of these, and serializing
 * that order would otherwise throw NotSerializableException.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

// 代金券：voucher_use_status 为 0 时不可用，原因见 voucher_pInfo；type_Minimum 为使用门槛（元）
public class PayVoucher implements Serializable {
    private String voucher_id;
    private String voucher_name;
    private double voucher_amount;
    private String type_Minimum;
    private String voucher_use_status;
    private String voucher_pInfo;
    /**
     * Only field with a setter, so selection is the one state changed locally.
     */
    private String isSelect;

    public String getVoucher_id() {
        return voucher_id;
    }

    public String getVoucher_name() {
        return voucher_name;
    }

    public double getVoucher_amount() {
        return voucher_amount;
    }

    public String getType_Minimum() {
        return type_Minimum;
    }

    public String getVoucher_use_status() {
        return voucher_use_status;
    }

    public String getVoucher_pInfo() {
        return voucher_pInfo;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}
