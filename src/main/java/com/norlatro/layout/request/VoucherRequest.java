/*
 * Requests one page of the player's unusable vouchers for one server. The parameters are built the
 * same way as in VoucherListLoader, but the request goes to a different endpoint and a success is
 * parsed into PayVoucherListResponse.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.response.PayVoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  无效代金券分页：回调 (1, PayVoucherListResponse)，失败 (2, msg)
 */
public class VoucherRequest extends BaseRequest {

    public VoucherRequest(Context context) {
        super(context);
    }

    public void requestVouchers(ActionCallBack callBack, String serverId, int page, int pageSize) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        params.put("server_id", serverId);
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        post("mix/voucher/unusable", params, PayVoucherListResponse.class, callBack);
    }
}
