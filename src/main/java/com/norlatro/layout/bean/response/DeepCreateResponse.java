/*
 * Carries only the order id string returned when the order is created.
 */
package com.norlatro.layout.bean.response;

// 聚合下单结果
public class DeepCreateResponse {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }
}
