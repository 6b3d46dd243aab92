/*
 * Two player requests, for the notice list and the top message. Each call builds a fresh
 * credential map through player(). That matters because BaseRequest.post writes pid, time and sign
 * into the map it is given.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.TopContentInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  登录后的公告与顶部消息（当前登录用户）：公告回调 (1, NoticeInfo[])，顶部消息回调 (1, TopContentInfo)，失败 (2, msg)
 */
public class NoticeRequest extends BaseRequest {

    public NoticeRequest(Context context) {
        super(context);
    }

    public void requestNotices(ActionCallBack callBack) {
        // NoticeInfo[].class has BaseRequest parse the data as an array of notices.
        post("mix/notice/list", player(), NoticeInfo[].class, callBack);
    }

    public void requestTopMessage(ActionCallBack callBack) {
        post("mix/notice/top", player(), TopContentInfo.class, callBack);
    }

    private TreeMap<String, String> player() {
        return BaseRequest.playerParams();
    }
}
