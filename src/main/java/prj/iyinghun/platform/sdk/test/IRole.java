package prj.iyinghun.platform.sdk.test;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果 (the server's answer content: uid, token, name, ...), handed to the game's callback as JSON.
 */
public class IRole extends JSONObject {

    IRole(String json) throws JSONException {
        super(json);
    }
}
