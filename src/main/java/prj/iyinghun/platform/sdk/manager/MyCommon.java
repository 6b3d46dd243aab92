package prj.iyinghun.platform.sdk.manager;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;

public class MyCommon {

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The map as a JSON object string. */
    public static String mapJsonString(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** {"msg": msg} */
    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** {"msg", "yh_order_id", "code"} for the game's callback; where names the caller in the log. */
    public static JSONObject jsonData(String msg, String yhOrderId, int code, String where) {
        Log.d(where + ", code: " + code + ", msg: " + msg);
        JSONObject json = jsonMsg(msg);
        try {
            json.put("yh_order_id", yhOrderId);
            json.put("code", code);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * 签名: the params sorted by name as k=v&..., then key=YH_PAY_SIGN, MD5 (lower-case hex). A null
     * value signs as "null", as it is posted.
     */
    public static String getSign(HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return Cryptography.md5(sb + "key=" + ChannelManager.getInstance().getPaySign());
    }
}
