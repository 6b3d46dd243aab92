/*
 * Stand-in for the MixSDK backend's after-login services (part of the stand-in server): the role
 * the game reports (by the player, and by the aggregation channel's user), ad-click events, the
 * notices shown after login with their pages, and the top message. Requests are signed and checked
 * as in MixEndpoints; the player's requests carry the token the login part issued to them.
 * Adverts by position are the login part's (`login.adverts`).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoleEndpoints {

    /** User name -> the last role reported for the player; the user-info answer shows it. */
    public final Map<String, JsonObject> roles = new ConcurrentHashMap<>();
    /** Aggregation channel user name -> the last role reported for it. */
    public final Map<String, JsonObject> jhRoles = new ConcurrentHashMap<>();
    /** Events reported, as "device_id:event". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Notices {title, content}, in order: notice i has id i + 1. */
    public final List<String[]> notices = new CopyOnWriteArrayList<>();
    /** The top message players see after login; null: none. */
    public volatile String topMessage;
    private final StandInServer server;

    RoleEndpoints(StandInServer server) {
        this.server = server;
        MixEndpoints mix = server.mix;
        server.on("/mix/role", r -> player(r, () -> {
            roles.put(r.get("username"), role(r));
            return new JsonObject();
        }));
        server.on("/mix/jh/role", r -> mix.signed(r, () -> {
            if (!server.login.tokens.containsValue(r.get("user_name"))) {
                throw new MixEndpoints.Refused("用户不存在");
            }
            jhRoles.put(r.get("user_name"), role(r));
            return new JsonObject();
        }));
        server.on("/mix/event", r -> mix.signed(r, () -> {
            events.add(r.get("device_id") + ":" + r.get("event"));
            return new JsonObject();
        }));
        server.on("/mix/notice/list", r -> player(r, () -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < notices.size(); i++) {
                JsonObject notice = new JsonObject();
                notice.addProperty("noticeId", i + 1);
                notice.addProperty("title", notices.get(i)[0]);
                notice.addProperty("detailUrl", server.url() + "mix/notice/page?id=" + (i + 1));
                list.add(notice);
            }
            return list;
        }));
        server.on("/mix/notice/page", r -> {
            String[] notice = notices.get(Integer.parseInt(r.get("id")) - 1);
            return StandInServer.Reply.html("<html><body><h3>" + notice[0] + "</h3><p>" + notice[1] + "</p></body></html>");
        });
        server.on("/mix/notice/top", r -> player(r, () -> {
            if (topMessage == null) {
                throw new MixEndpoints.Refused("暂无消息");
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", 0);
            data.addProperty("topContent", topMessage);
            return data;
        }));
    }

    private static JsonObject role(StandInServer.Request r) {
        JsonObject role = new JsonObject();
        for (String key : new String[]{"role_id", "role_name", "level", "server_id", "server_name"}) {
            role.addProperty(key, r.get(key));
        }
        return role;
    }

    /** Signed, and the player's token must be the one the login part issued to them. */
    private StandInServer.Reply player(StandInServer.Request r, MixEndpoints.Answer answer) throws Exception {
        return server.mix.signed(r, () -> {
            if (!String.valueOf(r.get("username")).equals(server.login.tokens.get(r.get("token")))) {
                throw new MixEndpoints.Refused("登录已失效，请重新登录");
            }
            return answer.data();
        });
    }
}
