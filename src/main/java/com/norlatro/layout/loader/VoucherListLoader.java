/*
 * Requests one page of the player's vouchers for one server. Page and page size are sent as
 * decimal strings beside the username and token, and BaseRequest adds pid, time and sign, then
 * parses a success into VoucherListResponse.
 */
package com.norlatro.layout.loader;

import android.content.Context;

import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  有效代金券分页：回调 (1, VoucherListResponse)，失败 (2, msg)
 */
public class VoucherListLoader extends BaseRequest {

    public VoucherListLoader(Context context) {
        super(context);
    }

    public void load(ActionCallBack callBack, String serverId, int page, int pageSize) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        params.put("server_id", serverId);
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        post("mix/voucher/list", params, VoucherListResponse.class, callBack);
    }
}
