/*
 * One transaction record: order number, product, amount and pay time. The time is a long in
 * seconds, so multiply by 1000 before building a java.util.Date.
 */
package com.norlatro.layout.bean;

// 交易记录：pay_time 为支付时间（秒）
public class RechargesInfo {
    private String order_no;
    private String product_name;
    private double money;
    private long pay_time;

    public String getOrder_no() {
        return order_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public double getMoney() {
        return money;
    }

    public long getPay_time() {
        return pay_time;
    }
}
