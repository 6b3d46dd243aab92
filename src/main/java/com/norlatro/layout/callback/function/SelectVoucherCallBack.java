/*
 * Single callback that hands back the voucher the user picked.
 */
package com.norlatro.layout.callback.function;

import com.norlatro.layout.bean.PayVoucher;

// 选择代金券：null 表示不用代金券（平台币）
public interface SelectVoucherCallBack {
    void onSelectDataResult(PayVoucher voucher);
}
