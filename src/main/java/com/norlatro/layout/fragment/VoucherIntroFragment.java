/*
 * Shows a fixed voucher introduction screen inside the plugin activity, using the same layout in
 * both orientations. It inflates the layout, sets the title, and makes the back button return to
 * the previous child fragment.
 */
package com.norlatro.layout.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;

/**
 * 代金券介绍界面
 */

public class VoucherIntroFragment extends BaseFragment2 {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(this.getContext()).getLayoutView("mixsdk_dialog_voucher_introduction");
        // Must follow the assignment to mContentView, since the back button and title it sets up
        // live in that layout.
        initBaseView();

        //关闭界面
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        //设置标题
        setTitleText("代金券介绍");

        return mContentView;
    }

}
