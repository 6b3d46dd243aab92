/*
 * Stand-in for the MixSDK backend (part of the stand-in server): init, hot-update check and server
 * time. Every request is signed by the SDK (params sorted by name as k=v&..., then key=PKEY, MD5 in
 * upper-case hex) and checked against the product's key here.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MixEndpoints {

    /** Product id -> signing key. */
    public final Map<String, String> products = new ConcurrentHashMap<>();
    /** Device ids that passed init. */
    public final List<String> inits = new CopyOnWriteArrayList<>();
    /** "super_version/sdk_version" of each hot-update check. */
    public final List<String> hotUpdateChecks = new CopyOnWriteArrayList<>();
    /** Super version -> {newer sdk version, patch URL, patch MD5}. */
    public final Map<String, String[]> patches = new ConcurrentHashMap<>();
    /** The server clock: the machine's plus this offset, written in this format. */
    public volatile long clockOffsetMillis;
    public volatile String timeFormat = "yyyy-MM-dd HH:mm:ss";

    MixEndpoints(StandInServer server) {
        products.put("10001", "mix-demo-key");
        server.on("/mix/init", r -> signed(r, () -> {
            inits.add(r.get("device_id"));
            JsonObject data = new JsonObject();
            data.addProperty("pid", r.get("pid"));
            data.addProperty("channel_id", r.get("channel_id"));
            return data;
        }));
        server.on("/mix/hotUpdate", r -> signed(r, () -> {
            hotUpdateChecks.add(r.get("super_version") + "/" + r.get("sdk_version"));
            String[] patch = patches.get(r.get("super_version"));
            boolean newer = patch != null && OUniEndpoints.compareVersions(patch[0], r.get("sdk_version")) > 0;
            JsonObject data = new JsonObject();
            data.addProperty("update", newer ? "1" : "0");
            data.addProperty("sdk_version", newer ? patch[0] : r.get("sdk_version"));
            data.addProperty("url", newer ? patch[1] : "");
            data.addProperty("md5", newer ? patch[2] : "");
            return data;
        }));
        server.on("/mix/nowTime", r -> signed(r, () -> {
            JsonObject data = new JsonObject();
            data.addProperty("nowTime1", new SimpleDateFormat(timeFormat).format(new Date(System.currentTimeMillis() + clockOffsetMillis)));
            return data;
        }));
    }

    interface Answer {
        JsonElement data() throws Refused;
    }

    /** A signed request the server turns down: code 2, the message and any extra fields. */
    static class Refused extends Exception {
        final JsonObject extra = new JsonObject();

        Refused(String msg) {
            super(msg);
        }
    }

    StandInServer.Reply signed(StandInServer.Request r, Answer answer) throws Exception {
        JsonObject json = new JsonObject();
        String key = products.get(String.valueOf(r.get("pid")));
        if (key == null || !StandInServer.signature(r.params, "sign", false, key).toUpperCase().equals(r.get("sign"))) {
            json.addProperty("code", -1);
            json.addProperty("msg", key == null ? "unknown pid" : "sign error");
        } else {
            try {
                JsonElement data = answer.data();
                json.addProperty("code", 1);
                json.addProperty("msg", "ok");
                json.add("data", data);
            } catch (Refused e) {
                json.addProperty("code", 2);
                json.addProperty("msg", e.getMessage());
                for (Map.Entry<String, JsonElement> extra : e.extra.entrySet()) {
                    json.add(extra.getKey(), extra.getValue());
                }
            }
        }
        return StandInServer.Reply.json(json);
    }
}
