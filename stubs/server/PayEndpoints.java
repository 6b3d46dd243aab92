/*
 * Stand-in for the MixSDK pay backend (part of the stand-in server): the user info the real-name
 * gate reads, the aggregate order, the pre-order with its pay list and the player's vouchers, the
 * unusable vouchers, the order status and the web pay page. Requests are signed and checked as in
 * MixEndpoints, and carry the player's name and token; a game order number is pre-ordered once.
 * Orders stay unpaid: nothing here adds to `paid`.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayEndpoints {

    /** User name -> real-name status set by tests: "1" verified, "0"/"3" must verify first, other refused (else the login part's). */
    public final Map<String, String> idVerified = new ConcurrentHashMap<>();
    /** User name -> vouchers, as added by addVoucher. */
    public final Map<String, List<JsonObject>> vouchers = new ConcurrentHashMap<>();
    /** Aggregate order id -> the game's order number. */
    public final Map<String, String> deepOrders = new ConcurrentHashMap<>();
    /** Pre-order number -> the parameters it was made with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Paid order numbers: the server never adds one. */
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final AtomicInteger next = new AtomicInteger(1000);
    private final StandInServer server;

    PayEndpoints(StandInServer server) {
        this.server = server;
        server.on("/mix/deepCreate", r -> player(r, () -> {
            String id = "D" + next.incrementAndGet();
            deepOrders.put(id, r.get("order"));
            JsonObject data = new JsonObject();
            data.addProperty("orderid", id);
            return data;
        }));
        server.on("/mix/preOrder", r -> isUsed(r.get("order")) ? refuse("订单号已使用") : player(r, () -> {
            String id = "P" + next.incrementAndGet();
            orders.put(id, r.params);
            double amount = Double.parseDouble(r.get("amount"));
            JsonObject data = status(id);
            data.addProperty("productName", r.get("product_name"));
            data.addProperty("amount", amount);
            JsonArray ways = new JsonArray();
            ways.add(way("web", "网页支付", id));
            ways.add(way("qr", "扫码支付", id));
            data.add("payList", ways);
            JsonArray usable = new JsonArray();
            for (JsonObject v : vouchers.getOrDefault(r.get("username"), new CopyOnWriteArrayList<>())) {
                if (!v.has("voucher_use_status")) {
                    JsonObject copy = v.deepCopy();
                    boolean ok = amount >= v.get("type_Minimum").getAsDouble();
                    copy.addProperty("voucher_use_status", ok ? "1" : "0");
                    copy.addProperty("voucher_pInfo", ok ? "" : "订单满" + v.get("type_Minimum").getAsString() + "元可用");
                    usable.add(copy);
                }
            }
            data.add("vouchers", usable);
            return data;
        }));
        server.on("/mix/voucher/unusable", r -> player(r, () -> {
            JsonArray all = new JsonArray();
            for (JsonObject v : vouchers.getOrDefault(r.get("username"), new CopyOnWriteArrayList<>())) {
                if (v.has("voucher_use_status")) {
                    all.add(v);
                }
            }
            int size = Integer.parseInt(r.get("page_size"));
            int from = (Integer.parseInt(r.get("page")) - 1) * size;
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                list.add(all.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", all.size());
            data.add("list", list);
            return data;
        }));
        server.on("/mix/orderStatus", r -> player(r, () -> status(r.get("order_no"))));
        server.on("/mix/payPage", r -> {
            Map<String, String> order = orders.get(r.get("order_no"));
            if (order == null) {
                return StandInServer.Reply.status(404);
            }
            double price = Double.parseDouble(order.get("amount"));
            for (JsonObject v : vouchers.getOrDefault(order.get("username"), new CopyOnWriteArrayList<>())) {
                if (v.get("voucher_id").getAsString().equals(r.get("voucher_id")) && !v.has("voucher_use_status")
                        && price >= v.get("type_Minimum").getAsDouble()) {
                    price = Math.max(0, price - v.get("voucher_amount").getAsDouble());
                }
            }
            return StandInServer.Reply.html("<html><body><h3>" + order.get("product_name") + "</h3><p>订单 " + r.get("order_no")
                    + "</p><p>应付 " + price + " 元</p><p>" + ("qr".equals(r.get("way")) ? "请用手机扫码支付" : "请选择银行卡支付")
                    + "</p><p>" + (paid.contains(r.get("order_no")) ? "已支付" : "未支付") + "</p></body></html>");
        });
    }

    /** Gives a player a voucher worth `amount` on orders of at least `minimum`; an expired one is unusable. */
    public void addVoucher(String userName, String id, int amount, int minimum, boolean expired) {
        JsonObject v = new JsonObject();
        v.addProperty("voucher_id", id);
        v.addProperty("voucher_name", amount + "元代金券");
        v.addProperty("voucher_amount", amount);
        v.addProperty("type_Minimum", String.valueOf(minimum));
        if (expired) {
            v.addProperty("voucher_use_status", "0");
            v.addProperty("voucher_pInfo", "已过期");
        }
        vouchers.computeIfAbsent(userName, k -> new CopyOnWriteArrayList<>()).add(v);
    }

    private JsonObject status(String orderNo) {
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", orderNo);
        data.addProperty("status", paid.contains(orderNo) ? "1" : "0");
        return data;
    }

    private JsonObject way(String type, String name, String orderNo) {
        JsonObject way = new JsonObject();
        way.addProperty("type", type);
        way.addProperty("name", name);
        way.addProperty("url", server.url() + "mix/payPage?order_no=" + orderNo + "&way=" + type);
        return way;
    }

    private boolean isUsed(String gameOrder) {
        for (Map<String, String> order : orders.values()) {
            if (order.get("order").equals(gameOrder)) {
                return true;
            }
        }
        return false;
    }

    /** The player's real-name status: set by a test, else the login part's. */
    String isIdVerified(String name) {
        LoginEndpoints.User user = server.login.users.get(name);
        return idVerified.getOrDefault(name, user != null && user.idVerified ? "1" : "0");
    }

    /** The player's token must be the one the login part issued to them; then the request is checked as signed. */
    private StandInServer.Reply player(StandInServer.Request r, MixEndpoints.Answer answer) throws Exception {
        if (!String.valueOf(r.get("username")).equals(server.login.tokens.get(r.get("token")))) {
            return refuse("token invalid");
        }
        return server.mix.signed(r, answer);
    }

    private static StandInServer.Reply refuse(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("msg", msg);
        return StandInServer.Reply.json(json);
    }
}
