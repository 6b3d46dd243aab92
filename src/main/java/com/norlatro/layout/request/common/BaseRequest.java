/*
 * Each post signs on the caller's thread, makes the HTTP call on a new thread and posts the
 * outcome to the main looper. Subclasses change the failure payload by overriding failure.
 * cancelCount works as a generation counter: a post remembers its value, and cancel raises it, so
 * any reply already in flight is dropped when it is delivered.
 */
package com.norlatro.layout.request.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pudding.log.Logger;
import com.pudding.net28.http.BasicNameValuePair;
import com.pudding.net28.http.HttpToolkit;
import com.pudding.net28.http.NameValuePair;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.Md5Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/*
 *  MixSDK 服务器请求：参数加 pid、time 后按名排序签名 sign = MD5(k=v&...key=PKEY)，
 *  POST 到 ServerUrl + path；code 为 1 时回调 (1, data 解析为 dataType)，否则 (2, failure(应答))；callBack 为 null 时不回调
 */
public class BaseRequest {
    protected final Context mContext;
    /**
     * Volatile so a cancel made on any thread is seen by the main-thread check; it only ever
     * grows.
     */
    private volatile int cancelCount;

    public BaseRequest(Context context) {
        mContext = context;
    }

    // 玩家请求的参数：当前登录用户的用户名与 token
    public static TreeMap<String, String> playerParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("username", UserManager.getUserInfo().getUserName());
        params.put("token", UserManager.getUserInfo().getToken());
        return params;
    }

    // 取消：已发出的请求不再回调
    public void cancel() {
        // Affects only posts already started; later posts capture the new value and deliver
        // normally.
        cancelCount++;
    }

    // 失败时回调的数据：默认为服务器的 msg
    protected Object failure(JSONObject json) throws Exception {
        return json.optString("msg");
    }

    public void post(String path, final TreeMap<String, String> params, final Class<?> dataType, final ActionCallBack callBack) {
        final String url = ConfigStore.getInstance().getString("ServerUrl") + path;
        // pid and time are written into the caller's map, which is later reused to build the form.
        // Time is in seconds: 12345678 ms becomes "12345".
        params.put("pid", GlobalConfig.PID);
        params.put("time", String.valueOf(MixSDK.getNewTime() / 1000));
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates in key order. With username u and token t the string is
        // "pid=P&time=T&token=t&username=u&", and "key=" plus PKEY is appended for the hash. A
        // null value is signed as an empty string.
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
        }
        // sign is added after the string is built, so it is sent in the form but is not part of
        // its own hash.
        params.put("sign", Md5Utils.MD5(sb + "key=" + GlobalConfig.PKEY));
        // Captured on the caller's thread before the worker starts, so a cancel made after this
        // point makes the reply stale.
        final int ticket = cancelCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 2;
                Object data;
                try {
                    ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                    }
                    // Any HTTP, JSON or dataSwitch exception ends in the catch below and is
                    // delivered as (2, exception message).
                    JSONObject json = new JSONObject(HttpToolkit.doPost(url, form));
                    // optInt gives 0 when code is missing or not numeric, and that counts as
                    // failure.
                    if (json.optInt("code") == 1) {
                        result = 1;
                        // A missing data field becomes the string "null" through String.valueOf,
                        // and that string is what dataSwitch receives.
                        data = HttpToolkit.dataSwitch(String.valueOf(json.opt("data")), dataType);
                    } else {
                        data = failure(json);
                    }
                } catch (Exception e) {
                    Logger.e("(MixSDK)" + url + ": " + e.getMessage());
                    data = e.getMessage();
                }
                final int r = result;
                final Object d = data;
                // Delivery always happens on the main thread. Both the ticket check and the
                // null-callback check run there, so a cancel that runs before this Runnable still
                // suppresses the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ticket == cancelCount && callBack != null) {
                            callBack.onActionResult(r, d);
                        }
                    }
                });
            }
        }).start();
    }
}
