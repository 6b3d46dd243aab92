/*
 * Displays the support QR code by loading the image at the "qr_code_url" argument into the
 * layout's ImageView through the shared ImageLoader.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFragment2;

/**
 * 客服二维码：显示二维码图片（参数 qr_code_url），扫码联系客服
 */
public class QrCodeFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_qr_code");
        initBaseView();
        setTitleText("客服二维码");
        ImageView qrCode = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_qr_code");
        // Requires an arguments bundle containing qr_code_url, which is read once when the view is
        // created.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(getArguments().getString("qr_code_url"), qrCode, true);
        return mContentView;
    }
}
