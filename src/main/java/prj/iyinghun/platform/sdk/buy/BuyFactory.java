package prj.iyinghun.platform.sdk.buy;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.buy.product.BaseBuy;
import prj.iyinghun.platform.sdk.buy.product.H5Buy;

/**
 * Makes the pay handler for a pay type. UNKNOWN (the type is chosen on the server's pay page) is the
 * H5 order flow.
 */
public final class BuyFactory {

    public enum BuyType {
        UNKNOWN
    }

    private static final HashMap<BuyType, Class<? extends BaseBuy>> handlers = new HashMap<>();

    public static void init() {
        handlers.put(BuyType.UNKNOWN, H5Buy.class);
    }

    /** Null for a type without a handler. */
    public static BaseBuy create(BuyType type) {
        try {
            return handlers.get(type).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
