/*
 * Asks the server whether a hot update is available, sending the channel ID, both version strings
 * and the numeric type as form fields. The reply is decoded as a plain Object and handed to the
 * callback unchanged.
 */
package com.norlatro.layout.request.common;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;

import java.util.TreeMap;

/*
 *  热更检查：回调 (1, {update, sdk_version, url, md5})
 */
public class HotUpdateRequest extends BaseRequest {

    public HotUpdateRequest(Context context) {
        super(context);
    }

    public void request(ActionCallBack callBack, String superVersion, String sdkVersion, int type) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("channel_id", GlobalConfig.CHANNEL_ID);
        params.put("super_version", superVersion);
        params.put("sdk_version", sdkVersion);
        params.put("type", String.valueOf(type));
        post("mix/hotUpdate", params, Object.class, callBack);
    }
}
