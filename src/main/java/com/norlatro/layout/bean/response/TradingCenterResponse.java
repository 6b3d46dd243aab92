/*
 * One page of transaction records. total covers the whole period, so it can exceed the list size.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.RechargesInfo;

import java.util.ArrayList;

// 交易记录分页：total 为时间段内的总条数，list 为本页
public class TradingCenterResponse {
    private int total;
    private ArrayList<RechargesInfo> list;

    public int getTotal() {
        return total;
    }

    public ArrayList<RechargesInfo> getList() {
        return list;
    }
}
