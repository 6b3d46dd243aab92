package prj.iyinghun.platform.sdk.manager;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Shared state of the YH part: a cache of values (e.g. yh_order_id) and the game's callback.
 */
public final class YH_Common {

    private static final YH_Common instance = new YH_Common();
    private final HashMap<String, Object> cacheMap = new HashMap<>();
    private ICallback callBack;

    public static YH_Common getInstance() {
        return instance;
    }

    public HashMap<String, Object> getCacheMap() {
        return cacheMap;
    }

    /** The login callback the game handed in (TestLoginView / TestRegView show); null before. */
    public ICallback getCallBack() {
        return callBack;
    }

    public void setCallBack(ICallback callBack) {
        this.callBack = callBack;
    }
}
