/*
 * Reuses VoucherAdapter's rows for vouchers that cannot be chosen, and hides the selection
 * checkbox. Data can be swapped through setData.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.PayVoucher;

import java.util.ArrayList;

/**
 * 无效代金券：同 VoucherAdapter 的条目，不可选择
 */
public class UnusedVoucherAdapter extends VoucherAdapter {

    public UnusedVoucherAdapter(ArrayList<PayVoucher> vouchers, Context context) {
        super(vouchers, context);
    }

    public void setData(ArrayList<PayVoucher> vouchers) {
        // Writes the protected list inherited from VoucherAdapter, so the parent's getCount and
        // getView see the new data.
        this.vouchers = vouchers;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The checkbox is hidden on every call because the parent may hand back a recycled row.
        ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_voucher_cb_select").setVisibility(View.GONE);
        return view;
    }
}
