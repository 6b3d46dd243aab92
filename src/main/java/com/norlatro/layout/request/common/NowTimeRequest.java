/*
 * Fetches the server time by posting an empty parameter map, and the reply is decoded into
 * NowTimeInfo.
 */
package com.norlatro.layout.request.common;

import android.content.Context;

import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.callback.function.ActionCallBack;

import java.util.TreeMap;

/*
 *  服务器时间：回调 (1, NowTimeInfo)
 */
public class NowTimeRequest extends BaseRequest {

    public NowTimeRequest(Context context) {
        super(context);
    }

    public void request(ActionCallBack callBack) {
        post("mix/nowTime", new TreeMap<String, String>(), NowTimeInfo.class, callBack);
    }
}
