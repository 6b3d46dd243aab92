/*
 * Submits new feedback and fetches a single feedback item by ID. Both requests start from the
 * player fields of BaseRequest.playerParams. submitFeedback adds the problem type and text and
 * decodes the reply as a plain Object. requestFeedbackDetail adds the numeric ID and decodes the
 * reply into FeedbackRecordInfo.
 */
package com.norlatro.layout.request.servicecenter;

import android.content.Context;

import com.norlatro.layout.bean.servicecenter.FeedbackRecordInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  意见反馈：提交（问题类型与内容）回调 (1, null)；单条反馈详情（含回复）回调 (1, FeedbackRecordInfo)；失败 (2, msg)
 */
public class FeedbackRequest extends BaseRequest {

    public FeedbackRequest(Context context) {
        super(context);
    }

    public void submitFeedback(String problemType, String content, ActionCallBack callBack) {
        TreeMap<String, String> params = userParams();
        // FeedbackFragment passes the selected type label itself here, not an index.
        params.put("problem_type", problemType);
        params.put("content", content);
        post("mix/service/feedback", params, Object.class, callBack);
    }

    public void requestFeedbackDetail(int feedbackId, ActionCallBack callBack) {
        TreeMap<String, String> params = userParams();
        params.put("feedback_id", String.valueOf(feedbackId));
        post("mix/service/feedbackDetail", params, FeedbackRecordInfo.class, callBack);
    }

    private TreeMap<String, String> userParams() {
        return BaseRequest.playerParams();
    }
}
