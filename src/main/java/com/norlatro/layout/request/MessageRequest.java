/*
 * Requests one page of the player's messages. page and pageSize are sent as decimal strings beside
 * the username and token from playerParams, and BaseRequest parses a success into
 * BannedMessageBean and delivers it on the main thread.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.BannedMessageBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  消息中心分页：回调 (1, BannedMessageBean)，失败 (2, msg)
 */
public class MessageRequest extends BaseRequest {

    public MessageRequest(Context context) {
        super(context);
    }

    public void requestMessages(int page, int pageSize, ActionCallBack callBack) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        post("mix/messages", params, BannedMessageBean.class, callBack);
    }
}
