/*
 * Runs MixSDK.login end to end in Robolectric, answering the SDK's dialogs as a player would and
 * checking the outcome through the callback log, the server's user and token tables and
 * MixSDK.getUserInfo. Each test seeds server users or flags, calls auth with a Switch value, then
 * login. The helpers wait for the newest showing dialog of an exact class and type into or click
 * its views by resource-id name. Callback results are appended in order, so tests count them to
 * know a login has finished. setUp points the login behavior report at the server and initializes
 * the SDK; tearDown clears AccountHelper's cache and dismisses all dialogs so no state carries
 * into the next test.
 */
package com.norlatro.layout.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.UserDatabase;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.AccountDialog;
import com.norlatro.layout.dialog.AgreementDialog;
import com.norlatro.layout.dialog.BindPhoneDialog;
import com.norlatro.layout.dialog.TipDialog;
import com.norlatro.layout.dialog.a.AccountLoginView;
import com.norlatro.layout.dialog.a.PhoneLoginView;
import com.norlatro.layout.dialog.advert.AdvertDialog;
import com.norlatro.layout.dialog.afterlogin.RealNameDialog;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.main.MixSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.LoginEndpoints;

/** MixSDK.login against the stand-in server, driven through the SDK's dialogs. */
public class LoginTest extends MixTestCase {

    /**
     * One entry per callback, in arrival order: "name:token" on success, "fail" or "cancel"
     * otherwise.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Points the login behavior report key at the server before the SDK is initialized below.
        ConfigStore.getInstance().setString("REPORT_BEHAVIOR_LOGIN", server.url() + "realname/behavior/login");
        MixSDK.onAppCreate(app);
    }

    @After
    public void tearDown() {
        // Without this, a saved account or token from one test would prefill the form or log in
        // automatically in the next.
        AccountHelper.clearCache(app);
        DialogManager.getInstance().dismissAllDialogs();
    }

    private void login() {
        MixSDK.login(game, new LoginCallBack() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // assertLoggedIn splits this entry at the colon into user name and token.
                results.add(userInfo.getUserName() + ":" + userInfo.getToken());
            }

            @Override
            public void onLoginFail() {
                results.add("fail");
            }

            @Override
            public void onLoginCancel() {
                results.add("cancel");
            }
        });
    }

    /** The showing dialog of exactly this class that was shown last. */
    private <T extends Dialog> T shown(Class<T> cls) throws Exception {
        // Scans shown dialogs newest first and matches the exact class, so subclasses don't count,
        // skipping any that are no longer showing.
        Callable<T> find = () -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).getClass() == cls && dialogs.get(i).isShowing()) {
                    return cls.cast(dialogs.get(i));
                }
            }
            return null;
        };
        // Polls until a match appears, then calls find once more to return it.
        await(() -> find.call() != null);
        return find.call();
    }

    private View view(Dialog dialog, String id) {
        // Looks the id up by its resource name in the app package.
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    private void passwordLogin(String account, String password) throws Exception {
        // Waits for the account form, fills both fields and submits; the caller awaits whatever
        // follows.
        AccountLoginView form = shown(AccountLoginView.class);
        type(form, "mixsdk_login_et_account", account);
        type(form, "mixsdk_login_et_password", password);
        click(form, "mixsdk_login_tv_login");
    }

    /**
     * Registers a server user; agreed tells whether the agreement was already accepted, and false
     * makes the agreement dialog appear after the password login.
     */
    private LoginEndpoints.User user(String name, String password, boolean agreed) {
        LoginEndpoints.User user = new LoginEndpoints.User();
        user.password = password;
        user.agreed = agreed;
        server.login.users.put(name, user);
        return user;
    }

    private void assertLoggedIn(String name) {
        // Takes the newest result, which must be a success entry; its token must map back to the
        // same name on the server and the SDK must hold that user.
        String[] last = results.get(results.size() - 1).split(":");
        assertEquals(name, last[0]);
        assertEquals(name, server.login.tokens.get(last[1]));
        assertEquals(name, MixSDK.getUserInfo().getUserName());
    }

    @Test
    public void registerBindPhoneThenLogInWithThePassword() throws Exception {
        // With Switch true, login shows the form; autoLoginFromTheSavedTokenUnlessLoggedOut uses
        // false to log in with a saved token instead.
        auth("Switch", "true");
        login();
        AccountLoginView form = shown(AccountLoginView.class);
        // The advert dialog is shown alongside the form.
        assertEquals("新服开启", ((TextView) view(shown(AdvertDialog.class), "mixsdk_advert_tv_name")).getText().toString());
        type(form, "mixsdk_login_et_account", "player01");
        type(form, "mixsdk_login_et_password", "secret1");
        click(form, "mixsdk_login_tv_register");
        // Registration is refused until the agree box is ticked.
        assertEquals("(MixSDK)请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(form, "mixsdk_login_cb_agree")).setChecked(true);
        UserManager.setConfig(null);// the login config has not come yet
        // Registration then goes through the account dialog, the agreement and phone binding, each
        // confirmed with its right button.
        click(form, "mixsdk_login_tv_register");
        click(shown(AccountDialog.class), "mixsdk_tip_tv_right");
        click(shown(AgreementDialog.class), "mixsdk_tip_tv_right");
        BindPhoneDialog bind = shown(BindPhoneDialog.class);
        type(bind, "mixsdk_bind_et_phone", "13900139000");
        click(bind, "mixsdk_bind_tv_code");
        // The SMS code is made by the server; the test reads it from smsCodes once the request has
        // arrived.
        await(() -> server.login.smsCodes.containsKey("13900139000"));
        type(bind, "mixsdk_bind_et_code", server.login.smsCodes.get("13900139000"));
        click(bind, "mixsdk_bind_tv_bind");
        await(() -> results.size() == 1);
        assertLoggedIn("player01");
        // Binding stored the phone on the server user, and registering recorded the agreement.
        assertEquals("13900139000", server.login.users.get("player01").phone);
        assertTrue(server.login.users.get("player01").agreed);

        // The next login form holds the saved account; the password login skips agreement and binding.
        login();
        form = shown(AccountLoginView.class);
        assertEquals("player01", ((EditText) view(form, "mixsdk_login_et_account")).getText().toString());
        assertEquals("secret1", ((EditText) view(form, "mixsdk_login_et_password")).getText().toString());
        click(form, "mixsdk_login_tv_login");
        await(() -> results.size() == 2);
        assertLoggedIn("player01");
    }

    @Test
    public void wrongPasswordsLeadToTheCaptcha() throws Exception {
        user("player02", "right22", true);
        auth("Switch", "true");
        login();
        // Three wrong passwords, each awaited by its error toast; ShadowToast.reset lets the next
        // await see a fresh toast, not the previous one.
        for (int i = 1; i <= 3; i++) {
            passwordLogin("player02", "wrong" + i);
            await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // The third failure asks for the captcha; cancelling it returns to the form.
        ((AlertDialog) shown(AlertDialog.class)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shown(AccountLoginView.class);
        // Cancelling the captcha must also take down the login progress.
        assertFalse(DialogManager.getInstance().isLoginProgressShowing());
        passwordLogin("player02", "right22");
        // The right password still has to pass the captcha now.
        AlertDialog captcha = shown(AlertDialog.class);
        ShadowAlertDialog shadow = shadowOf(captcha);
        // The answer is the message with every non-digit dropped.
        String code = shadow.getMessage().toString().replaceAll("\\D", "");
        ((EditText) shadow.getView()).setText(code);
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> results.size() == 1);
        assertLoggedIn("player02");
    }

    @Test
    public void smsCodeLoginWithAWrongThenTheRightCode() throws Exception {
        auth("Switch", "true");
        login();
        click(shown(AccountLoginView.class), "mixsdk_login_tv_phone");
        PhoneLoginView form = shown(PhoneLoginView.class);
        type(form, "mixsdk_phone_et_phone", "13800138000");
        click(form, "mixsdk_phone_tv_code");
        // The code button is disabled right after the request.
        assertFalse(view(form, "mixsdk_phone_tv_code").isEnabled());
        await(() -> server.login.smsCodes.containsKey("13800138000"));
        String code = server.login.smsCodes.get("13800138000");
        // Prefixing 0 makes a wrong code; the refusal comes as a toast with no callback.
        type(form, "mixsdk_phone_et_code", "0" + code);
        type(form, "mixsdk_phone_et_password", "secret3");
        ((CheckBox) view(form, "mixsdk_phone_cb_agree")).setChecked(true);
        click(form, "mixsdk_phone_tv_login");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        type(form, "mixsdk_phone_et_code", code);
        click(form, "mixsdk_phone_tv_login");
        // A new phone account still gets the agreement dialog, though the box was ticked.
        click(shown(AgreementDialog.class), "mixsdk_tip_tv_right");
        await(() -> results.size() == 1);
        // The phone number becomes the user name.
        assertLoggedIn("13800138000");
        assertEquals("13800138000", server.login.users.get("13800138000").phone);
    }

    @Test
    public void autoLoginFromTheSavedTokenUnlessLoggedOut() throws Exception {
        user("player04", "secret4", true);
        server.login.tokens.put("saved-token", "player04");
        UserInfo saved = new UserInfo("player04", "saved-token");
        saved.setAccount("player04");
        saved.setLoginType(4);
        UserDatabase userDatabase = new UserDatabase(app);
        // The database is closed before login so the SDK reads the saved user on its own.
        userDatabase.saveUser(saved);
        userDatabase.close();
        // Switch false lets login use the saved token without the form.
        auth("Switch", "false");
        login();
        // The progress message names the saved user while the token is checked.
        assertEquals("player04 正在登录...", shadowOf((ProgressDialog) shown(ProgressDialog.class)).getMessage().toString());
        await(() -> results.size() == 1);
        assertLoggedIn("player04");

        // With auto login off, the form is shown prefilled with the saved account and no callback
        // is sent.
        PreferenceHelper.getInstance(app).saveBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, false);
        login();
        assertEquals("player04", ((EditText) view(shown(AccountLoginView.class), "mixsdk_login_et_account")).getText().toString());
        assertEquals(1, results.size());
    }

    @Test
    public void agreementRefusedThenCancellationRevokedAndAgreed() throws Exception {
        LoginEndpoints.User user = user("player05", "secret5", false);
        auth("Switch", "true");
        login();
        passwordLogin("player05", "secret5");
        // Refusing the agreement returns to the form with the account kept, sends no callback and
        // leaves agreed false.
        click(shown(AgreementDialog.class), "mixsdk_tip_tv_left");
        assertEquals("player05", ((EditText) view(shown(AccountLoginView.class), "mixsdk_login_et_account")).getText().toString());
        assertTrue(results.isEmpty());
        assertFalse(user.agreed);

        // Marks the account as being cancelled; login then shows a tip whose right button revokes
        // the cancellation before the agreement is asked.
        server.login.cancelling.add("player05");
        passwordLogin("player05", "secret5");
        click(shown(TipDialog.class), "mixsdk_tip_tv_right");
        click(shown(AgreementDialog.class), "mixsdk_tip_tv_right");
        await(() -> results.size() == 1);
        assertLoggedIn("player05");
        assertTrue(server.login.cancelling.isEmpty());
        assertTrue(user.agreed);
    }

    @Test
    public void realNameRequiredAtLoginFilledWrongThenRight() throws Exception {
        LoginEndpoints.User user = user("player06", "secret6", true);
        // Both statuses at 1 make the real-name dialog appear after the password login.
        server.login.realNameStatus = "1";
        server.login.certificationsStatus = "1";
        auth("Switch", "true");
        login();
        passwordLogin("player06", "secret6");
        RealNameDialog dialog = shown(RealNameDialog.class);
        type(dialog, "mixsdk_real_name_et_name", "张三");
        type(dialog, "mixsdk_real_name_et_idcard", "110101199003078012");
        // The first id number is refused with a toast and the dialog stays open; the second,
        // differing only in its last digit, is accepted.
        click(dialog, "mixsdk_real_name_tv_confirm");
        await(() -> "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        type(dialog, "mixsdk_real_name_et_idcard", "110101199003078013");
        click(dialog, "mixsdk_real_name_tv_confirm");
        await(() -> results.size() == 1);
        assertLoggedIn("player06");
        // The server marks the user as verified.
        assertTrue(user.idVerified);
        // The real-name monitor reports the login to the real-name centre.
        await(() -> server.login.centreReports.contains("login:player06"));
    }

    @Test
    public void loginCancelledOrFailing() throws Exception {
        user("player07", "secret7", true);
        auth("Switch", "true");
        login();
        passwordLogin("player07", "secret7");
        // "Switch account" on the progress dialog goes back to the form before any request.
        ((ProgressDialog) shown(ProgressDialog.class)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the form ends this login with a cancel callback.
        shown(AccountLoginView.class).cancel();
        await(() -> results.size() == 1);
        assertEquals("cancel", results.get(0));

        // With no products on the server, the next login fails without showing the form.
        server.mix.products.clear();
        login();
        await(() -> results.size() == 2);
        assertEquals("fail", results.get(1));
    }
}
