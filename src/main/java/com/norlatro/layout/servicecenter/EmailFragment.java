/*
 * Shows the support email address passed in the arguments and, on a button tap, copies it to the
 * clipboard and confirms with a toast. Views are looked up by resource name through
 * ReflectResource rather than by R ids.
 */
package com.norlatro.layout.servicecenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseFragment2;

/**
 * 客服邮箱：显示邮箱地址（参数 email），可复制
 */
public class EmailFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_email");
        initBaseView();
        setTitleText("客服邮箱");
        // Requires arguments with an "email" entry, and the value is final so the click listener
        // below can capture it.
        final String email = getArguments().getString("email");
        ((TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_email")).setText(email);
        ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_btn_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // ClipData.newPlainText takes a label and the text, and only the email text is
                // what gets pasted.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", email));
                ToastUtils.show("(MixSDK)邮箱复制成功！");
            }
        });
        return mContentView;
    }
}
