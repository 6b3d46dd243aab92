/*
 * Singleton holding the customer-service data and an enabled flag. Data counts as ready only when
 * both are set; for example, enabled true with null info still reports false.
 */
package com.norlatro.layout.data;

import android.app.Activity;

import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;

/*
 *  客服数据（随悬浮球数据加载）
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private ServiceCenterBean serviceInfo;
    /**
     * Defaults to false, so isServiceDataReady stays false until setServiceCenterEnabled(true) is
     * called.
     */
    private boolean serviceCenterEnabled;

    public static SessionManager getInstance() {
        return instance;
    }

    public ServiceCenterBean getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceCenterInfo(ServiceCenterBean info) {
        serviceInfo = info;
    }

    public void setServiceCenterEnabled(boolean enabled) {
        serviceCenterEnabled = enabled;
    }

    public boolean isServiceDataReady() {
        return serviceCenterEnabled && serviceInfo != null;
    }

    // 个人中心的客服入口：悬浮球菜单已切到客服页（"6"，ServiceCenterRouterFragment 按客服数据显示），此外无需再打开页面
    public void openCustomerService(Activity activity) {
    }
}
