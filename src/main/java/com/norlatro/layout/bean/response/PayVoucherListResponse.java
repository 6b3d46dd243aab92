/*
 * One page of vouchers; compare the list size with total to tell whether more pages remain.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.PayVoucher;

import java.util.ArrayList;

// 代金券分页：total 为总条数，list 为本页
public class PayVoucherListResponse {
    private int total;
    private ArrayList<PayVoucher> list;

    public int getTotal() {
        return total;
    }

    public ArrayList<PayVoucher> getList() {
        return list;
    }
}
