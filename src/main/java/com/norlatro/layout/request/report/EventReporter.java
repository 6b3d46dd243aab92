/*
 * Sends one named event, together with the device ID, to the event endpoint, and the reply is
 * decoded as a plain Object.
 */
package com.norlatro.layout.request.report;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 事件上报（如 9 注销弹窗广告点击、10 退出弹窗广告点击），callBack 可为 null
public class EventReporter extends BaseRequest {

    public EventReporter(Context context) {
        super(context);
    }

    public void report(ActionCallBack callBack, String event) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // event is sent as given, with no check against known codes, and DEVICE_ID is read from
        // GlobalConfig at the moment of the call.
        params.put("event", event);
        params.put("device_id", GlobalConfig.DEVICE_ID);
        post("mix/event", params, Object.class, callBack);
    }
}
