/*
 * Binds a phone number to the given user. The user first requests an SMS code, then submits phone
 * plus code through SmsCodeTask. Every button is routed through one onClick: skip closes without
 * any check, while both the code and bind buttons first require a valid phone. The dialog stays
 * open after any failed request and closes only after a successful bind or a skip.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.task.SmsCodeTask;
import com.norlatro.layout.util.ValidationUtil;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;

/*
 *  绑定手机号：取验证码后绑定；绑定成功或跳过时关闭
 */
public class BindPhoneDialog extends BaseLoginView implements View.OnClickListener {
    private final UserInfo userInfo;
    private EditText phoneEdit, codeEdit;
    private View codeButton, bindButton, skipButton;

    public BindPhoneDialog(Context context, UserInfo userInfo) {
        super(context);
        this.userInfo = userInfo;
    }

    @Override
    public void onPrepare() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        // Widgets are looked up by name in mContentView, so these ids must exist in the layout
        // returned by getContentView.
        phoneEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_bind_et_phone");
        codeEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_bind_et_code");
        codeButton = res.getWidgetView(mContentView, "mixsdk_bind_tv_code");
        bindButton = res.getWidgetView(mContentView, "mixsdk_bind_tv_bind");
        skipButton = res.getWidgetView(mContentView, "mixsdk_bind_tv_skip");
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString();
        // Skip is checked before validation so the user can leave with an empty or invalid phone
        // field.
        if (v == skipButton) {
            dismiss();
        } else if (!ValidationUtil.isPhoneNumber(phone)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
        } else if (v == codeButton) {
            // A failed send shows nothing from this callback; only resultCode 1 produces a toast.
            new SmsCodeTask(mContext).sendCode(phone, true, new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        ToastUtils.show("(MixSDK)验证码已发送");
                    }
                }
            });
        } else {
            // Any click that is not on skip or code comes from the bind button, the only other
            // view with this listener.
            new SmsCodeTask(mContext).bindPhone(userInfo, phone, codeEdit.getText().toString(), new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        ToastUtils.show("(MixSDK)绑定成功");
                        // Only a result of 1 closes the dialog; failures leave it open with the
                        // typed values intact.
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_bind_phone");
    }
}
