package prj.iyinghun.platform.sdk;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The logged-in YH user; uid is empty when nobody is logged in.
 */
public final class UserInfo {

    private static final UserInfo instance = new UserInfo();
    String uid = "";
    private String token = "";
    private InfoVerify_v3 infoVerify_v3;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public InfoVerify_v3 getInfoVerify_v3() {
        return infoVerify_v3;
    }

    /** Logs in the user of a login answer's content: uid, token, info_verify_v3. */
    public void login(JSONObject content) {
        uid = content.optString("uid");
        token = content.optString("token");
        infoVerify_v3 = new Gson().fromJson(String.valueOf(content.optJSONObject("info_verify_v3")), InfoVerify_v3.class);
    }

    public void Logout() {
        uid = "";
    }

    /** 未实名用户的限制 (login answer: info_verify_v3) */
    public static final class InfoVerify_v3 {
        private String not_verify_limit_hour;

        public String getNot_verify_limit_hour() {
            return not_verify_limit_hour;
        }
    }
}
