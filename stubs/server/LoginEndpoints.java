/*
 * Stand-in for the MixSDK account server and the real-name centre (part of the stand-in server):
 * login config, registration, SMS codes (the code "sent" is kept here and checked), password /
 * token / box-token login, user agreement, cancellation revoke, bind phone, real-name status and
 * verification, the login advert; and the real-name centre's behaviour reports (AES/CBC body,
 * signed headers). Holds the users and the tokens it issued: other parts look a token up in `tokens`.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginEndpoints {

    public static class User {
        public String password;
        public String phone = "";
        public boolean agreed;
        public boolean idVerified;
    }

    /** User name -> user. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Token -> user name, for every token issued at login. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Phone -> the last SMS code "sent" to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** User names with a pending account cancellation. */
    public final Set<String> cancelling = ConcurrentHashMap.newKeySet();
    /** Login config switches ("1" on): real name at login, real name not skippable, login before real name, captcha before registration. */
    public volatile String realNameStatus = "0", payRealNameStatus = "0", certificationsStatus = "0", loginBeforeRealName = "0", verificationStatus = "0";
    /** Advert type -> {name, image URL, link}; type 3 is the login advert. */
    public final Map<String, String[]> adverts = new ConcurrentHashMap<>();
    /** Real-name centre: app id -> secret key (16 characters), and the reports it accepted ("login:user"). */
    public final Map<String, String> centreApps = new ConcurrentHashMap<>();
    public final List<String> centreReports = new CopyOnWriteArrayList<>();
    /** Failed password logins per account: from the third on, a login needs the captcha result. */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Random random = new Random();

    LoginEndpoints(StandInServer server) {
        MixEndpoints mix = server.mix;
        adverts.put("3", new String[]{"新服开启", "", ""});
        centreApps.put("mix-auth-app", "mixauthsecret016");
        server.on("/mix/login/config", r -> mix.signed(r, () -> {
            JsonObject data = new JsonObject();
            data.addProperty("realNameStatus", realNameStatus);
            data.addProperty("payRealNameStatus", payRealNameStatus);
            data.addProperty("certificationsStatus", certificationsStatus);
            data.addProperty("loginBeforeRealName", loginBeforeRealName);
            data.addProperty("verificationStatus", verificationStatus);
            data.addProperty("scene", "login");
            return data;
        }));
        server.on("/mix/login/smsCode", r -> mix.signed(r, () -> {
            smsCodes.put(r.get("phone"), String.format("%06d", random.nextInt(1000000)));
            return new JsonObject();
        }));
        server.on("/mix/login/register", r -> mix.signed(r, () -> {
            String account = r.get("account");
            boolean bySms = !r.get("sms_code").isEmpty();
            if (bySms && !r.get("sms_code").equals(smsCodes.get(account))) {
                throw new MixEndpoints.Refused("验证码错误");
            }
            User user = users.get(account);
            if (user != null && !bySms) {
                throw new MixEndpoints.Refused("账号已存在");
            }
            if (user == null) {
                user = new User();
                user.password = r.get("password");
                user.phone = bySms ? account : "";
                users.put(account, user);
            }
            smsCodes.remove(account);
            return login(account, user);
        }));
        server.on("/mix/login/password", r -> mix.signed(r, () -> {
            String account = r.get("account");
            User user = users.get(account);
            int failed = failures.getOrDefault(account, 0);
            if (failed >= 3 && (r.get("validate").isEmpty() || !"login".equals(r.get("scene")))) {
                throw limited("请先完成安全验证");
            }
            if (user == null || !user.password.equals(r.get("password"))) {
                failures.put(account, failed + 1);
                throw failed + 1 >= 3 ? limited("账号或密码错误") : new MixEndpoints.Refused("账号或密码错误");
            }
            failures.remove(account);
            return login(account, user);
        }));
        server.on("/mix/login/token", r -> mix.signed(r, () -> byToken(r.get("user_name"), r.get("token"))));
        server.on("/mix/login/boxToken", r -> mix.signed(r, () -> byToken(r.get("user_name"), r.get("box_token"))));
        server.on("/mix/login/agreement", r -> mix.signed(r, () -> {
            JsonObject data = new JsonObject();
            data.addProperty("title", "用户协议和隐私政策");
            data.addProperty("content", "协议类型 " + r.get("type") + "：请阅读并同意用户协议和隐私政策后进入游戏。");
            return data;
        }));
        server.on("/mix/login/agree", r -> mix.signed(r, () -> {
            user(r).agreed = true;
            return new JsonObject();
        }));
        server.on("/mix/login/revoke", r -> mix.signed(r, () -> {
            user(r);
            cancelling.remove(r.get("user_name"));
            return new JsonObject();
        }));
        server.on("/mix/login/bindPhone", r -> mix.signed(r, () -> {
            User user = user(r);
            if (!r.get("sms_code").equals(smsCodes.get(r.get("phone")))) {
                throw new MixEndpoints.Refused("验证码错误");
            }
            user.phone = r.get("phone");
            return new JsonObject();
        }));
        server.on("/mix/realName/status", r -> mix.signed(r, () -> {
            User user = users.get(r.get("user_name"));
            JsonObject data = new JsonObject();
            data.addProperty("isIdVerified", user != null && user.idVerified ? "1" : "0");
            return data;
        }));
        server.on("/mix/realName/verify", r -> mix.signed(r, () -> {
            User user = users.get(r.get("user_name"));
            if (user == null) {
                throw new MixEndpoints.Refused("用户不存在");
            }
            if (r.get("real_name").trim().isEmpty() || !isIdNumber(r.get("id_card"))) {
                throw new MixEndpoints.Refused("姓名或身份证号码有误");
            }
            user.idVerified = true;
            return new JsonObject();
        }));
        server.on("/mix/login/advert", r -> mix.signed(r, () -> {
            String[] advert = adverts.get(r.get("type"));
            if (advert == null) {
                throw new MixEndpoints.Refused("暂无广告");
            }
            JsonObject data = new JsonObject();
            data.addProperty("carouselName", advert[0]);
            data.addProperty("carouselImage", advert[1]);
            data.addProperty("carouselLink", advert[2]);
            return data;
        }));
        server.on("/realname/behavior/login", r -> centre(r, "login"));
        server.on("/realname/behavior/online", r -> centre(r, "online"));
    }

    private static MixEndpoints.Refused limited(String msg) {
        MixEndpoints.Refused refused = new MixEndpoints.Refused(msg);
        refused.extra.addProperty("inLimit", "1");
        return refused;
    }

    private JsonObject login(String name, User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        JsonObject data = new JsonObject();
        data.addProperty("userName", name);
        data.addProperty("token", token);
        data.addProperty("bindingPhone", user.phone);
        data.addProperty("agreePrivacy", user.agreed ? "1" : "0");
        data.addProperty("cancellationStatus", cancelling.contains(name) ? "1" : "0");
        return data;
    }

    private JsonObject byToken(String name, String token) throws MixEndpoints.Refused {
        if (name == null || !name.equals(tokens.get(token))) {
            throw new MixEndpoints.Refused("登录已失效，请重新登录");
        }
        return login(name, users.get(name));
    }

    /** The user a (user_name, token) pair names, if the token was issued to that user. */
    private User user(StandInServer.Request r) throws MixEndpoints.Refused {
        String name = r.get("user_name");
        if (name == null || !name.equals(tokens.get(r.get("token")))) {
            throw new MixEndpoints.Refused("登录已失效，请重新登录");
        }
        return users.get(name);
    }

    /** 18 characters: 17 digits and a check character by the GB 11643 weights. */
    static boolean isIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * The real-name centre: requestData is the JSON body, AES/CBC with the app's secret key and IV
     * timestamp + the key's first 6 characters; sign = MD5(non-empty fields sorted as k=v& +
     * "key=" + appId). Accepts reports of known users; answers in the same encryption with its own
     * timestamp header.
     */
    private StandInServer.Reply centre(StandInServer.Request r, String kind) throws Exception {
        String appId = r.headers.get("appId").get(0);
        String key = centreApps.get(appId);
        JsonObject body = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, r.get("requestData"), key, r.headers.get("timestamp").get(0))).getAsJsonObject();
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            fields.put(e.getKey(), e.getValue().getAsString());
        }
        boolean signed = StandInServer.signature(fields, null, true, appId).toUpperCase().equals(r.headers.get("sign").get(0));
        String user = body.has("username") ? body.get("username").getAsString() : null;
        JsonObject result = new JsonObject();
        if (!signed || user == null || !users.containsKey(user)) {
            result.addProperty("code", 2);
            result.addProperty("msg", signed ? "未知用户，请重新登录" : "签名错误");
        } else {
            centreReports.add(kind + ":" + user);
            result.addProperty("code", 1);
            result.addProperty("msg", "ok");
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject answer = new JsonObject();
        answer.addProperty("responseData", aes(Cipher.ENCRYPT_MODE, result.toString(), key, time));
        StandInServer.Reply reply = StandInServer.Reply.json(answer);
        reply.headers.put("timestamp", time);
        return reply;
    }

    private static String aes(int mode, String text, String key, String time) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec((time + key.substring(0, 6)).getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
