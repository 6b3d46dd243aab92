/*
 * Holds the single registered callback for each SDK event type (login, logout, exit, pay, auth),
 * so code elsewhere can fetch the game's callback when an event finishes. Each setter replaces the
 * previous callback of that type, and each getter returns null until its setter has been called.
 */
package com.norlatro.layout.launcher;

import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.ExitCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.LogoutAccountCallBack;
import com.norlatro.layout.callback.PayCallBack;

/*
 *  回调管理器
 */
public class CallbackManager {

    private static CallbackManager instance;

    /**
     * Passing null to a setter clears that callback, and later getter calls return null.
     */
    private LoginCallBack loginCallBack;

    private LogoutAccountCallBack logoutAccountCallBack;

    private ExitCallBack exitCallBack;

    private PayCallBack payCallBack;

    private AuthCallBack authCallBack;

    private CallbackManager() {

    }

    /**
     * Created on first call; every caller after that shares the same stored callbacks.
     */
    public static CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }


    public void setAuthCallBack(AuthCallBack authCallBack) {
        this.authCallBack = authCallBack;
    }

    public void setExitCallBack(ExitCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void setLogoutAccountCallBack(LogoutAccountCallBack logoutAccountCallBack) {
        this.logoutAccountCallBack = logoutAccountCallBack;
    }

    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public LogoutAccountCallBack getLogoutAccountCallBack() {
        return logoutAccountCallBack;
    }

    public ExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }
}
