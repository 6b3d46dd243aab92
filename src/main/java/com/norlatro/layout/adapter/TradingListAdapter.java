/*
 * Lists recharge records as two-line TextViews built in code. The list can be swapped through
 * setDataList, which redraws it. Pay times are formatted to the minute by DateUtil.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlatro.layout.bean.RechargesInfo;
import com.norlatro.layout.util.DateUtil;

import java.util.ArrayList;

/**
 * 交易记录：商品与金额，订单号与支付时间
 */
public class TradingListAdapter extends BaseAdapter {
    private ArrayList<RechargesInfo> dataList;
    private final Context mContext;

    public TradingListAdapter(ArrayList<RechargesInfo> dataList, Context context) {
        this.dataList = dataList;
        this.mContext = context;
    }

    /**
     * Replaces the reference instead of copying it, then notifies so the list view re-reads the
     * count and rows.
     */
    public void setDataList(ArrayList<RechargesInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse relies on every row being a TextView that this adapter created.
        TextView row = convertView == null ? new TextView(mContext) : (TextView) convertView;
        row.setPadding(30, 20, 30, 20);
        RechargesInfo info = dataList.get(position);
        // A row reads, for example, "Coins  6元" on the first line and "订单号：<order no>  <pay time>"
        // on the second.
        row.setText(info.getProduct_name() + "  " + info.getMoney() + "元\n订单号：" + info.getOrder_no() + "  " + DateUtil.formatMinute(info.getPay_time()));
        return row;
    }
}
