/*
 * Pre-order result holding the payment options and usable vouchers for one order. Both this class
 * and PayWay implement Serializable. ArrayList is itself Serializable, so the lists serialize
 * along with the order.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;
import java.util.ArrayList;

// 预下单结果：订单号、商品、金额、支付方式列表、本单可选的代金券；查询订单时 status 为 1 表示已支付
public class PreOrderInfo implements Serializable {
    private String orderNo;
    private String productName;
    private double amount;
    /**
     * Null until filled, so iterate only after a null check.
     */
    private ArrayList<PayWay> payList;
    private ArrayList<PayVoucher> vouchers;
    private String status;

    public String getOrderNo() {
        return orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public double getAmount() {
        return amount;
    }

    public ArrayList<PayWay> getPayList() {
        return payList;
    }

    public ArrayList<PayVoucher> getVouchers() {
        return vouchers;
    }

    /**
     * A string, so compare with "1".equals(status) rather than ==.
     */
    public String getStatus() {
        return status;
    }

    // 支付方式：type 为 web（网页支付）或 qr（扫码支付），url 为支付页
    public static class PayWay implements Serializable {
        private String type;
        private String name;
        private String url;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
