package prj.iyinghun.platform.sdk.manager;

/**
 * The YH server's addresses, built on the base URL of the manifest meta-data YH_BASE_URL (read by
 * ChannelManager.init).
 */
public final class COMMON_URL {

    public static final class URL {
        /** 网页收银台 */
        public static String BUY_URL;
        /** 下单 */
        public static String YH_GET_ORDER_URL;
        /** 订单状态 */
        public static String GET_ORDER_STATUS;
        /** 心跳, 403 = 已被踢下线 */
        public static String KICK_URL;
        /** 实名认证 */
        public static String REAL_NAME_URL;
        /** 测试登录 / 注册 */
        public static String TEST_LOGIN_URL;
        public static String TEST_REG_URL;

        static void init(String baseUrl) {
            BUY_URL = baseUrl + "yh/buy";
            YH_GET_ORDER_URL = baseUrl + "yh/order/create";
            GET_ORDER_STATUS = baseUrl + "yh/order/status";
            KICK_URL = baseUrl + "yh/kick";
            REAL_NAME_URL = baseUrl + "yh/realname";
            TEST_LOGIN_URL = baseUrl + "yh/test/login";
            TEST_REG_URL = baseUrl + "yh/test/register";
        }
    }
}
