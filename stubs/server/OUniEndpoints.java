/*
 * Stand-in for the OUni backend's update API (part of the stand-in server): app and hot updates
 * answered from the versions sent, requests checked against the product's key, files to download.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OUniEndpoints {

    /** Product id -> signing key. */
    public final Map<String, String> products = new ConcurrentHashMap<>();
    /** Channel -> {latest app version, download URL}. */
    public final Map<String, String[]> appVersions = new ConcurrentHashMap<>();
    /** Deep channel -> {super version, sdk version, patch URL, patch MD5}. */
    public final Map<String, String[]> hotPatches = new ConcurrentHashMap<>();
    /** Name -> bytes served at files/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    OUniEndpoints(StandInServer server) {
        products.put("10001", "ouni-demo-key");
        for (String prefix : new String[]{"/api/", "/Api/"}) {
            server.on(prefix + "checkUpdata", this::checkUpdate);
            server.on(prefix + "hotUpdata", this::hotUpdate);
        }
        server.on("/files", r -> {
            byte[] data = files.get(r.get("name"));
            return data == null ? StandInServer.Reply.status(404) : new StandInServer.Reply(200, "application/octet-stream", data);
        });
    }

    private StandInServer.Reply checkUpdate(StandInServer.Request r) {
        String error = checkSign(r);
        if (error != null) {
            return answer(-1, error, null);
        }
        String[] latest = appVersions.get(r.get("channel"));
        JsonObject data = new JsonObject();
        boolean newer = latest != null && compareVersions(latest[0], r.get("version")) > 0;
        data.addProperty("update", newer ? "1" : "0");
        data.addProperty("version", newer ? latest[0] : r.get("version"));
        data.addProperty("url", newer ? latest[1] : "");
        return answer(1, "ok", data);
    }

    private StandInServer.Reply hotUpdate(StandInServer.Request r) {
        String error = checkSign(r);
        if (error != null) {
            return answer(-1, error, null);
        }
        String[] patch = hotPatches.get(r.get("deepchannel"));
        String current = r.get("superver").equals(r.get("usuperver")) && !r.get("usdkver").isEmpty() ? r.get("usdkver") : r.get("sdkver");
        boolean newer = patch != null && patch[0].equals(r.get("superver")) && compareVersions(patch[1], current) > 0;
        JsonObject data = new JsonObject();
        data.addProperty("update", newer ? "1" : "0");
        data.addProperty("sdkver", newer ? patch[1] : current);
        data.addProperty("url", newer ? patch[2] : "");
        data.addProperty("md5", newer ? patch[3] : "");
        return answer(1, "ok", data);
    }

    /** The SDK signs: params sorted by name as k=v&..., then key=PKEY, MD5. */
    private String checkSign(StandInServer.Request r) {
        String key = products.get(String.valueOf(r.get("pid")));
        if (key == null) {
            return "unknown pid";
        }
        return StandInServer.signature(r.params, "flag", false, key).equals(r.get("flag")) ? null : "sign error";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static StandInServer.Reply answer(int code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        if (data != null) {
            json.add("data", data);
        }
        return StandInServer.Reply.json(json);
    }
}
