/*
 * Stand-in for the YH backend (part of the stand-in server): the web cashier page, signed order
 * creation and order status (orders stay unpaid), the order's pay page, and the heartbeat, which
 * answers 403 once the server has logged the uid out.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class YhEndpoints {

    /** App id -> pay sign key (the game's YH_PAY_SIGN). */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Order id -> the order as posted, plus "status": 1 unpaid (above 1 would be paid). */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Uids the server has logged out. */
    public final Set<String> loggedOut = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastOrder = new AtomicInteger(100000);
    private final StandInServer server;

    YhEndpoints(StandInServer server) {
        this.server = server;
        apps.put("3001", "yh-demo-pay-key");
        server.on("/yh/buy", this::cashierPage);
        server.on("/yh/order/create", this::createOrder);
        server.on("/yh/order/status", this::orderStatus);
        server.on("/yh/pay", this::payPage);
        server.on("/yh/kick", r -> loggedOut.contains(r.get("uid")) ? StandInServer.Reply.status(403) : answer(0, "ok", null));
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
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return OUniEndpoints.md5(sb + "key=" + key).equals(r.get("sign")) ? null : "sign error";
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
