/*
 * Sends a test account's name and MD5-hashed password, signed together with the channel's app ID,
 * to the server's test login or register URL, then routes the answer. login and register each
 * store a progress dialog in the matching view's static field and then share send. The HTTP
 * callback dismisses both views' progress and parses ret and content. On success it records the
 * role in UserInfo, closes both views and calls the game's OnLoginCallback. Every failure path
 * ends in onFailure, which shows the message and passes it on as a ResultMsg.
 */
package prj.iyinghun.platform.sdk.test;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

/**
 * 测试登录 / 注册 (单机): the YH server's test accounts. The password is sent as its MD5. A success
 * logs the user in (UserInfo: uid, token) and closes the login and register dialogs; a failure shows
 * the server's message.
 */
public final class TestLoginManager {

    private static final TestLoginManager instance = new TestLoginManager();

    public static TestLoginManager getInstance() {
        return instance;
    }

    public void login(Context context, String name, String password, OnLoginCallback callback) {
        TestLoginView.progressDialog = ProgressDialog.show(context, null, "正在登录...");
        send(context, false, name, password, callback);
    }

    public void register(Context context, String name, String password, OnLoginCallback callback) {
        TestRegView.progressDialog = ProgressDialog.show(context, null, "正在注册...");
        send(context, true, name, password, callback);
    }

    /**
     * ChannelManager is initialised first so getAppID has a value. sign is put last because
     * MyCommon.getSign reads the map as it stands, so the three fields are signed and the sign
     * itself is not.
     */
    private void send(final Context context, boolean register, String name, String password, final OnLoginCallback callback) {
        ChannelManager.getInstance().init(context);
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("name", name);
        params.put("password", Cryptography.md5(password));
        params.put("sign", MyCommon.getSign(params));
        String url = register ? COMMON_URL.URL.TEST_REG_URL : COMMON_URL.URL.TEST_LOGIN_URL;
        OkHttpClientInstance.getInstance().post(url, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String body) {
                // The callback is shared by login and register and does not know which one started
                // it, so both views' progress dialogs are dismissed.
                TestLoginView.dismissProgress();
                TestRegView.dismissProgress();
                IRole role;
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing ret counts as 1, a failure; for example {"ret":3,"msg":"bad"}
                    // becomes ResultMsg(3, "bad").
                    if (json.optInt("ret", 1) != 0) {
                        onFailure(json.optInt("ret", 1), call, json.optString("msg"));
                        return;
                    }
                    role = new IRole(json.getJSONObject("content").toString());
                } catch (JSONException e) {
                    // An unparsable body or a missing content object is reported with the HTTP
                    // code.
                    onFailure(code, call, "数据异常");
                    return;
                }
                UserInfo.getInstance().login(role);
                TestLoginView.dismiss();
                TestRegView.dismiss();
                callback.onSuccess(role);
            }

            @Override
            public void onFailure(int code, Call call, String message) {
                TestLoginView.dismissProgress();
                TestRegView.dismissProgress();
                MyCommon.showText(context, message);
                callback.onFailed(new ResultMsg(code, message));
            }
        });
    }
}
