/*
 * Lists a player's valid vouchers using the same row layout as the payment list, minus the
 * checkbox. Each row shows the name and the minimum-spend line, and setData swaps the list and
 * redraws it.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.VoucherInfo;

import java.util.ArrayList;

/**
 * 个人中心的有效代金券：名称与使用门槛（条目同支付时的代金券，无选择框）
 */
public class VoucherAdapter2 extends BaseAdapter {
    private ArrayList<VoucherInfo> vouchers;
    private final Context mContext;

    public VoucherAdapter2(ArrayList<VoucherInfo> vouchers, Context context) {
        this.vouchers = vouchers;
        this.mContext = context;
    }

    /**
     * Replaces the list reference and notifies so the list view reloads its count and rows.
     */
    public void setData(ArrayList<VoucherInfo> vouchers) {
        this.vouchers = vouchers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Object getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_pay_voucher");
            // Hidden only when the row is inflated. Recycled rows keep GONE because this adapter
            // never makes the checkbox visible again.
            ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_voucher_cb_select").setVisibility(View.GONE);
        }
        VoucherInfo voucher = vouchers.get(position);
        ((TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_voucher_tv_name")).setText(voucher.getVoucher_name());
        ((TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_voucher_tv_info")).setText("满" + voucher.getType_Minimum() + "元可用");
        return convertView;
    }
}
