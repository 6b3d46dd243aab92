/*
 * Loads one page of the player's feedback records. The player fields from BaseRequest.playerParams
 * are joined by the page number, page size, status filter and sort order, all sent as decimal
 * strings, and the reply is decoded into FeedbackRecordBean.
 */
package com.norlatro.layout.request.servicecenter;

import android.content.Context;

import com.norlatro.layout.bean.servicecenter.FeedbackRecordBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  反馈记录分页：status 0 全部 / 1 已回复 / 2 未回复，sort 0 时间升序 / 1 时间降序；
 *  回调 (1, FeedbackRecordBean)，失败 (2, msg)
 */
public class FeedbackRecordLoader extends BaseRequest {

    public FeedbackRecordLoader(Context context) {
        super(context);
    }

    public void requestFeedbackRecords(int page, int pageSize, int status, int sort, ActionCallBack callBack) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        // page and pageSize go out unchecked, so the caller owns their ranges.
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        params.put("status", String.valueOf(status));
        params.put("sort", String.valueOf(sort));
        post("mix/service/feedbackRecords", params, FeedbackRecordBean.class, callBack);
    }

    // 取消：进行中的请求不再回调
    public void cancelTask() {
        cancel();
    }
}
