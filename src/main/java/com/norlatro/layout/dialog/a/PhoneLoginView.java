/*
 * Phone login form. Its code button asks LoginController for an SMS code, and its login button
 * submits phone, password, code and the agreement box. The public startCountDown and stopCountDown
 * drive the code button: it is disabled with a seconds label for 60 s, then re-enabled with its
 * default text. Detaching cancels any pending SMS request and stops the timer, so no tick touches
 * the button afterward.
 */
package com.norlatro.layout.dialog.a;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.i.LoginController;
import com.pudding.resloader.ReflectResource;

/*
 *  手机号登录框：手机号 + 短信验证码（60 秒倒计时）+ 密码，未注册的手机号同时注册
 */
public class PhoneLoginView extends BaseLoginView implements View.OnClickListener {
    private final LoginController loginController = new LoginController(this);
    private EditText phoneEdit, codeEdit, passwordEdit;
    private CheckBox agreeBox;
    private TextView codeButton;
    private View loginButton;
    /**
     * The countDown field is null whenever no timer is running; stopCountDown relies on that.
     */
    private CountDownTimer countDown;

    public PhoneLoginView(Context context) {
        super(context);
    }

    @Override
    public void onPrepare() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        phoneEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_phone_et_phone");
        codeEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_phone_et_code");
        passwordEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_phone_et_password");
        agreeBox = (CheckBox) res.getWidgetView(mContentView, "mixsdk_phone_cb_agree");
        codeButton = (TextView) res.getWidgetView(mContentView, "mixsdk_phone_tv_code");
        loginButton = res.getWidgetView(mContentView, "mixsdk_phone_tv_login");
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // This third view has no field; onClick recognises it only as neither the code button nor
        // the login button.
        res.getWidgetView(mContentView, "mixsdk_phone_tv_account").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone and code are trimmed, while the password is passed as typed.
        String phone = phoneEdit.getText().toString().trim();
        if (v == codeButton) {
            loginController.requestSmsCode(phone);
        } else if (v == loginButton) {
            loginController.submitLogin(phone, passwordEdit.getText().toString(), codeEdit.getText().toString().trim(), agreeBox.isChecked());
        } else {
            // Any other click comes from the view registered last in onPrepare and goes to
            // UserManager.returnToLogin.
            UserManager.returnToLogin(mContext);
        }
    }

    public void startCountDown() {
        codeButton.setEnabled(false);
        // The timer runs 60000 ms in total with a tick every 1000 ms; countDown keeps it so
        // stopCountDown can cancel it.
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 59400 ms left shows "59s".
                codeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Reusing stopCountDown makes finishing and cancelling restore the button the same
                // way.
                stopCountDown();
            }
        }.start();
    }

    public void stopCountDown() {
        // With no timer running, the null check skips the cancel and only the button is reset.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending SMS request is cancelled before the timer stops so that no late reply acts
        // on a detached view.
        loginController.cancelSmsRequest();
        stopCountDown();
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_phone_login");
    }
}
