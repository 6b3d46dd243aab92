/*
 * Account login form that prefills the given account and password and sends each button press to
 * one of three handlers: LoginManager for password login, LoginController for registration, and
 * DialogManager for switching to phone login. Preparing the form also asks LoginManager to show an
 * AdvertDialog, and detaching tells it to dismiss the advert, so the advert's lifetime follows
 * this view.
 */
package com.norlatro.layout.dialog.a;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.dialog.advert.AdvertDialog;
import com.norlatro.layout.i.LoginController;
import com.norlatro.layout.i.LoginManager;
import com.norlatro.layout.launcher.DialogManager;
import com.pudding.resloader.ReflectResource;

/*
 *  账号登录框：账号密码登录、账号注册，可切到手机号登录；打开时拉取登录广告
 */
public class AccountLoginView extends BaseLoginView implements View.OnClickListener {
    private final LoginManager loginManager = new LoginManager();
    private final LoginController loginController = new LoginController(this);
    private final String account, password;
    private EditText accountEdit, passwordEdit;
    private CheckBox agreeBox;
    private View loginButton, registerButton, phoneButton;

    public AccountLoginView(Context context, String account, String password) {
        super(context);
        this.account = account;
        this.password = password;
    }

    @Override
    public void onPrepare() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        accountEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_login_et_account");
        passwordEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_login_et_password");
        agreeBox = (CheckBox) res.getWidgetView(mContentView, "mixsdk_login_cb_agree");
        loginButton = res.getWidgetView(mContentView, "mixsdk_login_tv_login");
        registerButton = res.getWidgetView(mContentView, "mixsdk_login_tv_register");
        phoneButton = res.getWidgetView(mContentView, "mixsdk_login_tv_phone");
        // The constructor values are only initial text; onClick always reads the current field
        // contents.
        accountEdit.setText(account);
        passwordEdit.setText(password);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        // A new AdvertDialog is handed over each time the content is prepared.
        loginManager.showAdvert(new AdvertDialog(mContext));
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed but the password is passed as typed, so spaces in it are kept.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (v == loginButton) {
            loginManager.loginWithPassword(mContext, account, password);
        } else if (v == registerButton) {
            // Registration sends a null code plus the checkbox state; this form does not itself
            // block when the box is unchecked.
            loginController.submitLogin(account, password, null, agreeBox.isChecked());
        } else {
            // Any click not on login or register comes from the phone button, the third view with
            // this listener.
            DialogManager.getInstance().showPhoneLogin(mContext);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with showAdvert in onPrepare so the advert does not outlive the form.
        loginManager.dismissAdvert();
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_account_login");
    }
}
