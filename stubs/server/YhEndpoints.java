/*
 * Stand-in for the YH backend (part of the stand-in server): the web cashier page, signed order
 * creation and order status (orders stay unpaid), the order's pay page, the heartbeat, which
 * answers 403 once the server has logged the uid out, test accounts (register, login), real-name
 * verification, the game's update package, and the Game Spirit, SVIP and forum pages.
 */
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class YhEndpoints {

    /** App id -> pay sign key (the game's YH_PAY_SIGN). */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Order id -> the order as posted, plus "status": 1 unpaid (above 1 would be paid). */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Uids the server has logged out. */
    public final Set<String> loggedOut = ConcurrentHashMap.newKeySet();
    /** Test accounts by name. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The hours a player who isn't verified may play (login answer: info_verify_v3). */
    public volatile String notVerifyLimitHour = "1.5";
    private final AtomicInteger lastOrder = new AtomicInteger(100000);
    private final AtomicInteger lastUid = new AtomicInteger(500000);

    /** A test account: the password's MD5 (as the SDK sends it), the token of its last login, real-name state. */
    public static class Account {
        public String uid;
        public String password;
        public String token;
        public boolean verified;
    }
    private final StandInServer server;

    YhEndpoints(StandInServer server) {
        this.server = server;
        apps.put("3001", "yh-demo-pay-key");
        server.on("/yh/buy", this::cashierPage);
        server.on("/yh/order/create", this::createOrder);
        server.on("/yh/order/status", this::orderStatus);
        server.on("/yh/pay", this::payPage);
        server.on("/yh/kick", r -> loggedOut.contains(r.get("uid")) ? StandInServer.Reply.status(403) : answer(0, "ok", null));
        server.on("/yh/test/register", this::register);
        server.on("/yh/test/login", this::login);
        server.on("/yh/realname", this::realName);
        server.on("/yh/update.apk", this::updatePackage);
        server.on("/yh/spirit", this::spiritPage);
        server.on("/yh/svip", this::svipPage);
        server.on("/yh/bbs", this::forumPage);
    }

    private StandInServer.Reply register(StandInServer.Request r) {
        String error = checkSign(r);
        if (error == null && !String.valueOf(r.get("name")).matches("[A-Za-z0-9_]{6,20}")) {
            error = "用户名须为6-20位字母或数字";
        }
        if (error == null && accounts.containsKey(r.get("name"))) {
            error = "用户名已存在";
        }
        if (error != null) {
            return answer(1, error, null);
        }
        Account account = new Account();
        account.uid = String.valueOf(lastUid.incrementAndGet());
        account.password = r.get("password");
        accounts.put(r.get("name"), account);
        return login(r);
    }

    private StandInServer.Reply login(StandInServer.Request r) {
        String error = checkSign(r);
        Account account = accounts.get(String.valueOf(r.get("name")));
        if (error == null && (account == null || !account.password.equals(r.get("password")))) {
            error = "用户名或密码错误";
        }
        if (error != null) {
            return answer(1, error, null);
        }
        account.token = UUID.randomUUID().toString();
        JsonObject content = new JsonObject();
        content.addProperty("uid", account.uid);
        content.addProperty("token", account.token);
        content.addProperty("name", r.get("name"));
        JsonObject verify = new JsonObject();
        verify.addProperty("not_verify_limit_hour", account.verified ? "0" : notVerifyLimitHour);
        content.add("info_verify_v3", verify);
        return answer(0, "ok", content);
    }

    /** The logged-in user (uid + the token of its last login) verifies a name and an ID number. */
    private StandInServer.Reply realName(StandInServer.Request r) {
        String error = checkSign(r);
        Account account = session(r.get("uid"), r.get("token"));
        if (error == null && account == null) {
            error = "登录已失效";
        }
        if (error == null && String.valueOf(r.get("name")).length() < 2) {
            error = "姓名错误";
        }
        if (error == null && !idCardValid(r.get("idCard"))) {
            error = "身份证号码错误";
        }
        if (error != null) {
            return answer(1, error, null);
        }
        account.verified = true;
        JsonObject content = new JsonObject();
        content.addProperty("uid", account.uid);
        return answer(0, "ok", content);
    }

    private Account session(String uid, String token) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid) && token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    /** 18 digits (the last may be X), the last one the check digit of the first 17 (GB 11643). */
    private static boolean idCardValid(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The game's package of the version asked for: a zip with version.txt and 200 KB of data. */
    private StandInServer.Reply updatePackage(StandInServer.Request r) throws Exception {
        int version = Integer.parseInt(r.get("version"));
        byte[] data = new byte[200 * 1024];
        new Random(version).nextBytes(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            zip.write(data);
        }
        return new StandInServer.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** 游戏精灵: the role the SDK sent, and the bridge calls (yhGameSpirit) a page makes. */
    private StandInServer.Reply spiritPage(StandInServer.Request r) {
        String forum = server.url() + "yh/bbs";
        return StandInServer.Reply.html("<html><body><h3>Game Spirit (stand-in)</h3><p>" + escape(r.get("role_name")) + ", server "
                + escape(r.get("service_id")) + ", VIP " + escape(r.get("vip")) + "</p><input type=\"text\">"
                + "<button onclick=\"yhGameSpirit.isOpenAndroidInput(true)\">Native input</button>"
                + "<button onclick=\"yhGameSpirit.copyText('" + escape(r.get("user_id")) + "')\">Copy id</button>"
                + "<button onclick=\"yhGameSpirit.showForum('" + forum + "')\">Forum</button>"
                + "<button onclick=\"yhGameSpirit.showWebView('" + forum + "', false, true)\">Web view</button>"
                + "<button onclick=\"yhGameSpirit.closeWebView()\">Close</button></body></html>");
    }

    /** SVIP: the game's role the SDK sent; the SVIP desk's QQ number to copy. */
    private StandInServer.Reply svipPage(StandInServer.Request r) {
        return StandInServer.Reply.html("<html><body><h3>SVIP (stand-in)</h3><p>" + escape(r.get("game_role_name")) + ", server "
                + escape(r.get("server")) + ", game " + escape(r.get("game_id")) + "</p><input type=\"text\">"
                + "<button onclick=\"yhGameSpirit.isOpenAndroidInput(true)\">Native input</button>"
                + "<button onclick=\"yhGameSpirit.copyText('10000" + escape(r.get("game_id")) + "')\">Copy QQ</button>"
                + "<button onclick=\"yhGameSpirit.closeWebView()\">Close</button></body></html>");
    }

    /** 论坛: the player the token belongs to (bnsdk_token, bn_account), else a guest. */
    private StandInServer.Reply forumPage(StandInServer.Request r) {
        Account account = session(r.get("bn_account"), r.get("bnsdk_token"));
        String player = "guest";
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (e.getValue() == account) {
                player = e.getKey();
            }
        }
        return StandInServer.Reply.html("<html><head><title>Forum</title></head><body><h3>Forum (stand-in)</h3><p>Hello, "
                + escape(player) + "</p><input type=\"text\">"
                + "<button onclick=\"yhGameSpirit.enableInputHook(true)\">Native input</button>"
                + "<button onclick=\"yhGameSpirit.copyText('" + escape(player) + "')\">Copy name</button>"
                + "<button onclick=\"yhGameSpirit.closeFromPage()\">Close</button></body></html>");
    }

    private StandInServer.Reply createOrder(StandInServer.Request r) {
        String error = checkSign(r);
        if (error == null && !String.valueOf(r.get("amount")).matches("[1-9][0-9]*")) {
            error = "amount error";
        }
        if (error != null) {
            return answer(1, error, null);
        }
        String id = "YH" + lastOrder.incrementAndGet();
        Map<String, String> order = new HashMap<>(r.params);
        order.put("status", "1");
        orders.put(id, order);
        JsonObject content = new JsonObject();
        content.addProperty("bnOrderId", id);
        content.addProperty("url", server.url() + "yh/pay?order_id=" + id);
        return answer(0, "ok", content);
    }

    private StandInServer.Reply orderStatus(StandInServer.Request r) {
        String error = checkSign(r);
        Map<String, String> order = orders.get(String.valueOf(r.get("orderId")));
        if (error == null && order == null) {
            error = "no such order";
        }
        if (error != null) {
            return answer(1, error, null);
        }
        JsonObject content = new JsonObject();
        content.addProperty("orderId", r.get("orderId"));
        content.addProperty("status", Integer.parseInt(order.get("status")));
        return answer(0, "ok", content);
    }

    /** The web cashier (BUY_URL): the page picks a pay type and hands the order to the SDK. */
    private StandInServer.Reply cashierPage(StandInServer.Request r) {
        return StandInServer.Reply.html("<html><body><h3>YH cashier (stand-in)</h3><p>" + escape(r.get("product")) + ": "
                + escape(r.get("total_fee")) + " (1/100)</p>"
                + "<button onclick=\"android.invokePay(1000, android.getPayParams())\">Alipay</button>"
                + "<button onclick=\"android.invokePay(2000, android.getPayParams())\">WeChat</button>"
                + "<button onclick=\"android.showPayQuitDialog()\">Back</button></body></html>");
    }

    /** The order's pay page: nothing can be paid here, the page can only cancel or go back. */
    private StandInServer.Reply payPage(StandInServer.Request r) {
        Map<String, String> order = orders.get(String.valueOf(r.get("order_id")));
        if (order == null) {
            return StandInServer.Reply.status(404);
        }
        return StandInServer.Reply.html("<html><body><h3>Order " + escape(r.get("order_id")) + " (stand-in, unpaid)</h3><p>"
                + escape(order.get("productName")) + ": " + escape(order.get("amount")) + " (1/100)</p>"
                + "<button onclick=\"android.buyCallBack(3); android.back2Game()\">Cancel</button>"
                + "<button onclick=\"android.back2Game()\">Back to game</button></body></html>");
    }

    /** The SDK signs: params sorted by name as k=v&..., then key=PAY_SIGN, MD5. */
    private String checkSign(StandInServer.Request r) {
        String key = apps.get(String.valueOf(r.get("appId")));
        if (key == null) {
            return "unknown appId";
        }
        return StandInServer.signature(r.params, "sign", false, key).equals(r.get("sign")) ? null : "sign error";
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StandInServer.Reply answer(int ret, String msg, JsonObject content) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", ret);
        json.addProperty("msg", msg);
        if (content != null) {
            json.add("content", content);
        }
        return StandInServer.Reply.json(json);
    }
}
