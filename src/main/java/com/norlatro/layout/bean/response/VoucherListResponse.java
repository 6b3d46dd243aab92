/*
 * Same paging shape as the other list responses, but the page sits under vouDataList instead of
 * list.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.VoucherInfo;

import java.util.ArrayList;

// 有效代金券分页：total 为总条数，vouDataList 为本页
public class VoucherListResponse {
    private int total;
    private ArrayList<VoucherInfo> vouDataList;

    public int getTotal() {
        return total;
    }

    public ArrayList<VoucherInfo> getVouDataList() {
        return vouDataList;
    }
}
