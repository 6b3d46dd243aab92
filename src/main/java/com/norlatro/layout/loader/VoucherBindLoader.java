/*
 * Sends the player's credentials and the entered activation code to the voucher bind endpoint. The
 * data is requested as Object.class instead of a response bean, and BaseRequest signs the call and
 * delivers the result.
 */
package com.norlatro.layout.loader;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  激活码兑换代金券：回调 (1, data)，失败 (2, msg)
 */
public class VoucherBindLoader extends BaseRequest {

    public VoucherBindLoader(Context context) {
        super(context);
    }

    public void bind(ActionCallBack callBack, String code) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        // The code is sent as given; if it is null, BaseRequest signs it as an empty value.
        params.put("code", code);
        post("mix/voucher/bind", params, Object.class, callBack);
    }
}
