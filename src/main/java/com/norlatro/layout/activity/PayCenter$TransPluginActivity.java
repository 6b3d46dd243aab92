package com.norlatro.layout.activity;

import android.app.Activity;

import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.launcher.CallbackManager;

/*
 *  支付中心（issue 8）
 */
public class PayCenter$TransPluginActivity extends Activity {

    // 小程序支付返回："..._pay_success" 告知成功，否则失败
    public void JumpToWXMiniProgramOverOrPayCallback(String result) {
        PayCallBack callBack = CallbackManager.getInstance().getPayCallBack();
        if (callBack != null) {
            if (result.endsWith("pay_success")) {
                callBack.onPaySuccess();
            } else {
                callBack.onPayFailed();
            }
        }
        finish();
    }
}
