package com.norlatro.layout.data;

import android.app.Activity;

/*
 *  客服数据（issue 12 补充）
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private Object serviceInfo;
    private boolean serviceCenterEnabled;

    public static SessionManager getInstance() {
        return instance;
    }

    public Object getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceCenterInfo(Object info) {
        serviceInfo = info;
    }

    public void setServiceCenterEnabled(boolean enabled) {
        serviceCenterEnabled = enabled;
    }

    public boolean isServiceDataReady() {
        return serviceCenterEnabled && serviceInfo != null;
    }

    public void openCustomerService(Activity activity) {
        throw new UnsupportedOperationException("(MixSDK)customer service: issue 12");
    }
}
