/*
 * Lists vouchers for payment as rows inflated from "mixsdk_item_pay_voucher", with a name, an info
 * line and a checkbox. Widgets are looked up by name through ReflectResource. Every field is
 * rewritten on each call so that recycled rows show current data.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.PayVoucher;

import java.util.ArrayList;

/**
 * 支付时可选的代金券：名称、使用条件（不可用时为原因）、是否选中
 */
public class VoucherAdapter extends BaseAdapter {
    /**
     * Protected so that UnusedVoucherAdapter can replace the list and reuse getView.
     */
    protected ArrayList<PayVoucher> vouchers;
    protected Context mContext;

    public VoucherAdapter(ArrayList<PayVoucher> vouchers, Context context) {
        this.vouchers = vouchers;
        this.mContext = context;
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
            // A row is inflated only when there is nothing to recycle. Otherwise the old row is
            // refilled below.
            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_pay_voucher");
        }
        PayVoucher voucher = vouchers.get(position);
        ((TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_voucher_tv_name")).setText(voucher.getVoucher_name());
        ((TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_voucher_tv_info"))
                .setText("0".equals(voucher.getVoucher_use_status()) ? voucher.getVoucher_pInfo() : "满" + voucher.getType_Minimum() + "元可用");
        ((CheckBox) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_voucher_cb_select")).setChecked("1".equals(voucher.getIsSelect()));
        return convertView;
    }
}
