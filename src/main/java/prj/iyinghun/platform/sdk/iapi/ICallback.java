package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * The game's callback: every result of the SDK comes back through onFinished(code, data).
 */
public interface ICallback {

    void onFinished(int code, JSONObject data);
}
