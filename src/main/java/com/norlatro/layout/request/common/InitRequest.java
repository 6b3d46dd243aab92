/*
 * Reports the channel, package, SDK version and device identifiers to the init endpoint. Every
 * value is read from GlobalConfig and MixSDK at call time, so those must be filled in before
 * request is called.
 */
package com.norlatro.layout.request.common;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.main.MixSDK;

import java.util.TreeMap;

/*
 *  初始化：上报渠道与设备信息
 */
public class InitRequest extends BaseRequest {

    public InitRequest(Context context) {
        super(context);
    }

    public void request(ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("channel_id", GlobalConfig.CHANNEL_ID);
        params.put("package_name", GlobalConfig.PACKAGE_NAME);
        params.put("sdk_version", MixSDK.getSDKVersion());
        params.put("device_id", GlobalConfig.DEVICE_ID);
        params.put("android_id", GlobalConfig.ANDROID_ID);
        params.put("model", GlobalConfig.MODEL);
        // The simulator flag is sent as its String.valueOf text.
        params.put("is_vm", String.valueOf(GlobalConfig.IS_SIMULATOR));
        post("mix/init", params, Object.class, callBack);
    }
}
