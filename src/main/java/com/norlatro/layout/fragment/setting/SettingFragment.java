/*
 * Builds the settings screen in code: a vertical layout holding a title bar loaded by resource
 * name and one checkbox bound to the stored auto-login preference. The box is filled from the
 * preference when the view is created, and every toggle is written straight back. The back button
 * casts the host activity to Float$TransPluginActivity, so the fragment must be hosted by that
 * activity.
 */
package com.norlatro.layout.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.data.PreferenceHelper;

/**
 * 设置：自动登录开关
 */
public class SettingFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_title_bar"));
        CheckBox autoLogin = new CheckBox(getContext());
        autoLogin.setText("自动登录");
        // Defaults to true, so auto-login shows as on until the user has unchecked it once.
        autoLogin.setChecked(PreferenceHelper.getInstance(getContext()).loadBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, true));
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance(getContext()).saveBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, isChecked);
            }
        });
        layout.addView(autoLogin);
        // mContentView is assigned before initBaseView, setTitleText and setBackOnClickListener
        // are called, and that same view is returned as the fragment's view.
        mContentView = layout;
        initBaseView();
        setTitleText("设置");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        return mContentView;
    }
}
