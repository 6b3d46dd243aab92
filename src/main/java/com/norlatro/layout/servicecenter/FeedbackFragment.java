/*
 * Lets the player pick a problem type, write feedback and submit it through FeedbackRequest, and a
 * title-bar action opens the record list as a new child fragment. The spinner and edit box are
 * kept as fields because submit reads them after onCreateView has run. Empty or whitespace-only
 * text is rejected locally with a toast and never reaches the server.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.servicecenter.FeedbackRequest;

/**
 * 意见反馈：选问题类型、填写内容后提交（内容为空不提交）；右上角进入反馈记录
 */
public class FeedbackFragment extends BaseFragment2 {

    /**
     * These labels are shown in the spinner, and the chosen label itself is sent as problem_type,
     * so editing the text changes what the server receives.
     */
    private static final String[] PROBLEM_TYPES = {"账号问题", "充值问题", "游戏问题", "其他问题"};

    private Spinner typeSpinner;
    private EditText contentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getContext());
        mContentView = res.getLayoutView("mixsdk_fragment_feedback");
        initBaseView();
        setTitleText("意见反馈");
        typeSpinner = res.getWidgetView(mContentView, "mixsdk_sp_problem_type");
        // simple_spinner_dropdown_item serves both the closed spinner and its dropdown list.
        typeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, PROBLEM_TYPES));
        contentEdit = res.getWidgetView(mContentView, "mixsdk_et_feedback_content");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        setRightTextAndListener("反馈记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(new FeedbackRecordFragment());
            }
        });
        res.getWidgetView(mContentView, "mixsdk_btn_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return mContentView;
    }

    private void submit() {
        // The text is trimmed first, so input of only spaces counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("(MixSDK)请填写反馈内容");
            return;
        }
        showLoading();
        new FeedbackRequest(getContext()).submitFeedback((String) typeSpinner.getSelectedItem(), content, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Clears the loading state for both outcomes before handling the result.
                hideEmptyLayout();
                if (code == 1) {
                    // Clearing the box after success means a second tap cannot resend the same
                    // text.
                    contentEdit.setText("");
                    ToastUtils.show("(MixSDK)反馈成功，请留意反馈记录中的回复");
                } else {
                    // On failure data is the message, and it is appended to the toast prefix.
                    ToastUtils.show("(MixSDK)" + data);
                }
            }
        });
    }
}
