/*
 * Chooses the customer service screen to load as root by the service type of the ServiceCenterBean
 * held by SessionManager: "0" FAQ, "1" web page, "2" email, "3" QR code. Each screen receives the
 * service description under its own key.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseLauncherFragment;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.data.SessionManager;

/**
 * 客户中心路由类
 *   0 FAQ
 *	 1 在线客服（网页形式）
 *	 2 电子邮箱
 *	 3 QQ二维码
 */
public class ServiceCenterRouterFragment extends BaseLauncherFragment {

	public ServiceCenterRouterFragment() {
	}

	private void routeToFragment(ServiceCenterBean serCenterBean) {
		Bundle bundle = new Bundle();
		Class fragmentClass = null;
		// Any other type returns without loading a fragment. from_where 6 makes WebFragment report
		// its visible time, since it reports only for values above 0.
		switch (serCenterBean.getServiceType()) {
			case "0": //FAQ
				bundle.putSerializable("key_data", serCenterBean);
				bundle.putBoolean("is_show_close_btn", false);
				fragmentClass = ServiceCenterFragment.class;
				break;
			case "1": //在线客服-网页形式
				bundle.putString("title", "在线客服");
				bundle.putString("url", serCenterBean.getServiceTypeDesc());
				bundle.putInt("from_where", 6);
				bundle.putBoolean("is_show_close_btn", false);
				fragmentClass = WebFragment.class;
				break;

			case "2": //电子邮件
				bundle.putString("email", serCenterBean.getServiceTypeDesc());
				fragmentClass = EmailFragment.class;
				break;

			case "3": //QQ二维码
				bundle.putString("qr_code_url", serCenterBean.getServiceTypeDesc());
				fragmentClass = QrCodeFragment.class;
				break;

			default:
				return;
		}

		loadRootFragment(fragmentClass, bundle);
	}

    @Override
    public void initFragment() {
		ServiceCenterBean serCenterBean = SessionManager.getInstance().getServiceInfo();
		if (serCenterBean != null) {
			routeToFragment(serCenterBean);
		} else {
			ToastUtils.show("(MixSDK)没有客服数据");
		}
    }
}
