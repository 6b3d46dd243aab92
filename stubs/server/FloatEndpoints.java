/*
 * Stand-in for the MixSDK float-ball and personal-centre backend (part of the stand-in server):
 * float menu, customer-service data (with the FAQ), the player's info (counts, avatar), profile load and save,
 * avatar upload, exclusive coins, gifts, stay-time reports and the platform-coin recharge page.
 * Requests are signed as in MixEndpoints; the player's requests must carry the token the login
 * part issued to them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class FloatEndpoints {

    /** One player's data as the personal centre shows and edits it. */
    public static class Profile {
        public volatile String nikeName = "", birthday = "", email = "", address = "", avatarUrl = "";
        /** "1" while the player has unread messages: the menu's message item carries a dot. */
        public volatile String bannedStatus = "0";
        public volatile int platformCoins, vouchers;
        /** Exclusive coins by product id. */
        public final Map<String, Integer> coins = new ConcurrentHashMap<>();
        /** Gift name -> code. */
        public final Map<String, String> gifts = new LinkedHashMap<>();
        /** The last uploaded avatar (JPEG). */
        public volatile byte[] avatar;
    }

    public final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    /** Product id -> game name. */
    public final Map<String, String> games = new ConcurrentHashMap<>();
    /** The float menu: {module type, name} or, for a web page, {module type, name, url}. */
    public final List<String[]> menu = new CopyOnWriteArrayList<>();
    public volatile String pfmCoinName = "平台币";
    /** Customer service: type ("0" FAQ, "1" web page, "2" e-mail, "3" QR code) and its value. */
    public volatile String serviceType = "2", serviceTypeDesc = "service@example.com";
    /** The FAQ (shown for type "0"): category name -> its questions {title, page URL}. */
    public final Map<String, List<String[]>> faqs = new LinkedHashMap<>();
    /** Stay-time reports: "user/type/seconds". */
    public final List<String> stays = new CopyOnWriteArrayList<>();

    private final MixEndpoints mix;
    private final StandInServer server;

    FloatEndpoints(StandInServer server) {
        this.server = server;
        mix = server.mix;
        games.put("10001", "示例游戏");
        menu.add(new String[]{"4", "个人中心"});
        menu.add(new String[]{"5", "消息"});
        menu.add(new String[]{"6", "客服"});
        server.on("/mix/float/info", r -> user(r, p -> {
            JsonObject data = new JsonObject();
            data.add("floatBall", item("0", "", "0"));
            JsonArray items = new JsonArray();
            for (String[] m : menu) {
                JsonObject item = item(m[0], m[1], "5".equals(m[0]) ? p.bannedStatus : "0");
                if (m.length > 2) {
                    item.addProperty("url", m[2]);
                }
                items.add(item);
            }
            data.add("floatBallAnother", items);
            JsonObject config = new JsonObject();
            config.addProperty("pfmCoinName", pfmCoinName);
            data.add("platformConfig", config);
            return data;
        }));
        server.on("/mix/float/service", r -> mix.signed(r, () -> {
            JsonObject data = new JsonObject();
            data.addProperty("serviceType", serviceType);
            data.addProperty("serviceTypeDesc", serviceTypeDesc);
            JsonArray faqInfoList = new JsonArray();
            for (Map.Entry<String, List<String[]>> e : faqs.entrySet()) {
                JsonObject faq = new JsonObject();
                faq.addProperty("typeName", e.getKey());
                JsonArray problems = new JsonArray();
                for (String[] q : e.getValue()) {
                    JsonObject problem = new JsonObject();
                    problem.addProperty("title", q[0]);
                    problem.addProperty("url", q[1]);
                    problems.add(problem);
                }
                faq.add("problemInfoList", problems);
                faqInfoList.add(faq);
            }
            data.add("faqInfoList", faqInfoList);
            return data;
        }));
        server.on("/mix/userInfo", r -> user(r, p -> {
            JsonObject data = new JsonObject();
            data.addProperty("userName", r.get("username"));
            data.addProperty("isIdVerified", server.pay.isIdVerified(r.get("username")));
            data.add("role", server.role.roles.get(r.get("username")));
            data.addProperty("token", r.get("token"));
            data.addProperty("nikeName", p.nikeName);
            data.addProperty("birthday", p.birthday);
            data.addProperty("avatarPicture", p.avatarUrl);
            data.addProperty("gameName", games.get(r.get("pid")));
            data.addProperty("giftNum", String.valueOf(p.gifts.size()));
            data.addProperty("voucherNum", String.valueOf(p.vouchers));
            data.addProperty("bannedStatus", p.bannedStatus);
            data.add("ZSB", count("ZSBNum", p.coins.getOrDefault(r.get("pid"), 0)));
            data.add("PTB", count("PTBNum", p.platformCoins));
            return data;
        }));
        server.on("/mix/float/profile", r -> user(r, p -> {
            JsonObject data = new JsonObject();
            data.addProperty("other_email", p.email);
            data.addProperty("other_address", p.address);
            return data;
        }));
        server.on("/mix/float/saveProfile", r -> user(r, p -> {
            p.nikeName = r.get("nickname");
            p.birthday = r.get("birthday");
            p.email = r.get("email");
            p.address = r.get("address");
            p.avatarUrl = r.get("image");
            return new JsonObject();
        }));
        server.on("/mix/float/avatar", r -> user(r, p -> {
            p.avatar = Base64.getDecoder().decode(r.get("avatar"));
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://" + r.headers.get("Host").get(0) + "/mix/float/avatarImage?username=" + r.get("username"));
            return data;
        }));
        server.on("/mix/float/avatarImage", r -> {
            Profile p = profiles.get(String.valueOf(r.get("username")));
            return p == null || p.avatar == null ? StandInServer.Reply.status(404) : new StandInServer.Reply(200, "image/jpeg", p.avatar);
        });
        server.on("/mix/float/coins", r -> user(r, p -> {
            JsonObject data = new JsonObject();
            data.addProperty("selfCoinNum", p.coins.getOrDefault(r.get("pid"), 0));
            JsonArray others = new JsonArray();
            for (Map.Entry<String, Integer> e : p.coins.entrySet()) {
                if (!e.getKey().equals(r.get("pid"))) {
                    JsonObject coin = new JsonObject();
                    coin.addProperty("gameName", games.getOrDefault(e.getKey(), e.getKey()));
                    coin.addProperty("coinNum", e.getValue());
                    others.add(coin);
                }
            }
            data.add("otherCoinNumList", others);
            return data;
        }));
        server.on("/mix/float/gifts", r -> user(r, p -> {
            JsonArray gifts = new JsonArray();
            for (Map.Entry<String, String> e : p.gifts.entrySet()) {
                JsonObject gift = new JsonObject();
                gift.addProperty("name", e.getKey());
                gift.addProperty("code", e.getValue());
                gifts.add(gift);
            }
            return gifts;
        }));
        server.on("/mix/report/stay", r -> mix.signed(r, () -> {
            stays.add(r.get("username") + "/" + r.get("type") + "/" + r.get("duration"));
            return new JsonObject();
        }));
        server.on("/mix/float/recharge", r -> {
            String name = String.valueOf(r.get("username"));
            Profile p = profiles.get(name);
            return StandInServer.Reply.html("<html><body><h3>" + pfmCoinName + "充值</h3><p>账号：" + name.replace("<", "&lt;")
                    + "</p><p>余额：" + (p == null ? 0 : p.platformCoins) + "</p></body></html>");
        });
    }

    /** Answers for the player named in the request when the token is the one issued to them. */
    private StandInServer.Reply user(StandInServer.Request r, Function<Profile, JsonElement> answer) throws Exception {
        String name = String.valueOf(r.get("username"));
        if (!name.equals(server.login.tokens.get(r.get("token")))) {
            JsonObject json = new JsonObject();
            json.addProperty("code", -2);
            json.addProperty("msg", "token invalid");
            return StandInServer.Reply.json(json);
        }
        Profile p = profiles.computeIfAbsent(name, k -> new Profile());
        return mix.signed(r, () -> answer.apply(p));
    }

    private static JsonObject item(String moduleType, String name, String dotTag) {
        JsonObject item = new JsonObject();
        item.addProperty("moduleType", moduleType);
        item.addProperty("name", name);
        item.addProperty("iconUrl", "");
        item.addProperty("dotTag", dotTag);
        return item;
    }

    private static JsonObject count(String name, int value) {
        JsonObject count = new JsonObject();
        count.addProperty(name, value);
        return count;
    }
}
