/*
 * Stand-in for the MixSDK personal-centre pages' backend (part of the stand-in server): the
 * player's valid vouchers (the pay part's vouchers) and redeeming a code the stand-in issued,
 * trading records by date range, and the message centre's ban / cancellation notices with its
 * customer-service link. Requests are signed as in MixEndpoints and must carry the token the login
 * part issued to the player.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PageEndpoints {

    /** One recharge: pay_time in seconds. */
    public static class Record {
        public String order_no, product_name;
        public double money;
        public long pay_time;

        public Record(String orderNo, String productName, double money, long payTime) {
            order_no = orderNo;
            product_name = productName;
            this.money = money;
            pay_time = payTime;
        }
    }

    /** One notice: bannedStatus "3" permanent mute, "4"/"5"/"6" cancellation refused/done/withdrawn, else a mute until expireTime. */
    public static class Message {
        public String bannedStatus, bannedTime, bannedReason, serviceName, roleName, expireTime;

        public Message(String bannedStatus, String bannedTime, String bannedReason, String serviceName, String roleName, String expireTime) {
            this.bannedStatus = bannedStatus;
            this.bannedTime = bannedTime;
            this.bannedReason = bannedReason;
            this.serviceName = serviceName;
            this.roleName = roleName;
            this.expireTime = expireTime;
        }
    }

    /** Issued redeem codes -> {voucher amount, minimum order}; a code is used up when redeemed. */
    public final Map<String, int[]> codes = new ConcurrentHashMap<>();
    /** User name -> trading records. */
    public final Map<String, List<Record>> records = new ConcurrentHashMap<>();
    /** User name -> notices, newest first. */
    public final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    /** The message centre's customer-service link (no button while the name is empty). */
    public volatile String serviceLinkName = "", serviceLinkUrl = "";

    private static final Gson GSON = new Gson();
    private final AtomicInteger next = new AtomicInteger(100);
    private final StandInServer server;

    PageEndpoints(StandInServer server) {
        this.server = server;
        server.on("/mix/voucher/list", r -> player(r, () -> {
            List<JsonObject> valid = new ArrayList<>();
            for (JsonObject v : server.pay.vouchers.getOrDefault(r.get("username"), new ArrayList<>())) {
                if (!v.has("voucher_use_status")) {
                    valid.add(v);
                }
            }
            return page(r, valid, "vouDataList");
        }));
        server.on("/mix/voucher/bind", r -> player(r, () -> {
            int[] voucher = codes.remove(r.get("code"));
            if (voucher == null) {
                throw new MixEndpoints.Refused("激活码无效或已使用");
            }
            server.pay.addVoucher(r.get("username"), "V" + next.incrementAndGet(), voucher[0], voucher[1], false);
            server.floatMenu.profiles.computeIfAbsent(r.get("username"), k -> new FloatEndpoints.Profile()).vouchers++;
            return new JsonObject();
        }));
        server.on("/mix/trading/records", r -> player(r, () -> {
            long start = Long.parseLong(r.get("start_time")), end = Long.parseLong(r.get("end_time"));
            List<Record> found = new ArrayList<>();
            for (Record record : records.getOrDefault(r.get("username"), new ArrayList<>())) {
                if (record.pay_time >= start && record.pay_time <= end) {
                    found.add(record);
                }
            }
            found.sort(Comparator.comparingLong((Record record) -> record.pay_time).reversed());
            return page(r, found, "list");
        }));
        server.on("/mix/messages", r -> player(r, () -> {
            JsonObject data = page(r, messages.getOrDefault(r.get("username"), new ArrayList<>()), "bannedMessageInfoList");
            JsonObject link = new JsonObject();
            link.addProperty("linkName", serviceLinkName);
            link.addProperty("urlLink", serviceLinkUrl);
            data.add("customerService", link);
            return data;
        }));
    }

    /** Issues a one-time code that redeems a voucher worth `amount` on orders of at least `minimum`. */
    public String issueCode(int amount, int minimum) {
        String code = "VC" + next.incrementAndGet();
        codes.put(code, new int[]{amount, minimum});
        return code;
    }

    public void addRecord(String userName, Record record) {
        records.computeIfAbsent(userName, k -> new CopyOnWriteArrayList<>()).add(record);
    }

    public void addMessage(String userName, Message message) {
        messages.computeIfAbsent(userName, k -> new CopyOnWriteArrayList<>()).add(0, message);
    }

    /** The request's page (page from 1, page_size) of `all` under `key`, with the total. */
    private static JsonObject page(StandInServer.Request r, List<?> all, String key) {
        int size = Integer.parseInt(r.get("page_size"));
        int from = Math.min(all.size(), (Integer.parseInt(r.get("page")) - 1) * size);
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add(key, GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
        return data;
    }

    /** Signed as in MixEndpoints, and the token must be the one the login part issued to the player. */
    private StandInServer.Reply player(StandInServer.Request r, MixEndpoints.Answer answer) throws Exception {
        return server.mix.signed(r, () -> {
            if (!String.valueOf(r.get("username")).equals(server.login.tokens.get(r.get("token")))) {
                throw new MixEndpoints.Refused("token invalid");
            }
            return answer.data();
        });
    }
}
