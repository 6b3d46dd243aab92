/*
 * Posts the current player's username and token to the coins endpoint. BaseRequest signs the call,
 * parses a success into ExclusiveCoinResponse and hands the result or the failure message to the
 * callback on the main thread.
 */
package com.norlatro.layout.loader;

import android.content.Context;

import com.norlatro.layout.bean.response.ExclusiveCoinResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  专属币：回调 (1, ExclusiveCoinResponse)
 */
public class ExclusiveCoinLoader extends BaseRequest {

    public ExclusiveCoinLoader(Context context) {
        super(context);
    }

    public void load(ActionCallBack callBack) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        post("mix/float/coins", params, ExclusiveCoinResponse.class, callBack);
    }
}
