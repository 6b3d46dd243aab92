/*
 * Loads one feedback item by the FEEDBACK_ID argument and fills the detail view. A loading state
 * is shown before the request and cleared in the callback on both outcomes. On failure the message
 * replaces the content through showNoData. On success four text views are filled, with a
 * placeholder when there is no reply yet.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.servicecenter.FeedbackRecordInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.servicecenter.FeedbackRequest;

/**
 * 反馈详情：按 FEEDBACK_ID 取一条反馈，显示类型、时间、内容与客服的回复
 */
public class FeedbackDetailFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_feedback_detail");
        initBaseView();
        setTitleText("反馈详情");
        // The cast means this fragment only works when hosted in Float$TransPluginActivity; any
        // other host throws ClassCastException when back is tapped.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        showLoading();
        new FeedbackRequest(getContext()).requestFeedbackDetail(getArguments().getInt("FEEDBACK_ID"), new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                hideEmptyLayout();
                if (code != 1) {
                    // A non-1 code carries the message string, so it is cast and shown as the
                    // no-data text.
                    showNoData((String) data, null);
                    return;
                }
                FeedbackRecordInfo record = (FeedbackRecordInfo) data;
                setText("mixsdk_problem_title", record.getProblemType());
                setText("mixsdk_feedback_time", record.getFeedbackTime());
                setText("mixsdk_problem_content", record.getProblemContent());
                setText("mixsdk_tv_revert", record.isRevert() ? record.getRevertContent() : "客服暂未回复，请耐心等待");
            }
        });
        return mContentView;
    }

    /**
     * Looks up the view by resource name on every call; it is used only from the callback, after
     * mContentView has been set.
     */
    private void setText(String idName, String text) {
        ((TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, idName)).setText(text);
    }
}
