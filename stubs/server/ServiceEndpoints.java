/*
 * Stand-in for the MixSDK customer-service backend (part of the stand-in server): feedback
 * submission, the player's feedback records (filtered by reply status, sorted by time, paged) and
 * one record with its reply. The service data itself (/mix/float/service) is FloatEndpoints'.
 * Requests are signed as in MixEndpoints and must carry the token the login part issued.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceEndpoints {

    /** One feedback, oldest first in the list; reply stays null until the service answers it. */
    public static class Feedback {
        public final int id;
        public final String user, type, content, time;
        public volatile String reply;

        public Feedback(int id, String user, String type, String content) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.content = content;
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();

    private final StandInServer server;

    ServiceEndpoints(StandInServer server) {
        this.server = server;
        server.on("/mix/service/feedback", r -> user(r, () -> {
            if (String.valueOf(r.get("content")).trim().isEmpty()) {
                throw new MixEndpoints.Refused("反馈内容不能为空");
            }
            Feedback f = new Feedback(feedbacks.size() + 1, r.get("username"), r.get("problem_type"), r.get("content"));
            feedbacks.add(f);
            JsonObject data = new JsonObject();
            data.addProperty("feedbackId", f.id);
            return data;
        }));
        // status "0" all, "1" replied, "2" not replied; sort "0" oldest first, "1" newest first
        server.on("/mix/service/feedbackRecords", r -> user(r, () -> {
            List<Feedback> mine = new ArrayList<>();
            for (Feedback f : feedbacks) {
                if (f.user.equals(r.get("username")) && ("0".equals(r.get("status")) || "1".equals(r.get("status")) == (f.reply != null))) {
                    mine.add(f);
                }
            }
            if ("1".equals(r.get("sort"))) {
                Collections.reverse(mine);
            }
            int page = Integer.parseInt(r.get("page")), size = Integer.parseInt(r.get("page_size"));
            JsonArray list = new JsonArray();
            for (Feedback f : mine.subList(Math.min((page - 1) * size, mine.size()), Math.min(page * size, mine.size()))) {
                list.add(record(f, false));
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", mine.size());
            data.add("feedbackRecordInfoList", list);
            return data;
        }));
        server.on("/mix/service/feedbackDetail", r -> user(r, () -> {
            for (Feedback f : feedbacks) {
                if (String.valueOf(f.id).equals(r.get("feedback_id")) && f.user.equals(r.get("username"))) {
                    return record(f, true);
                }
            }
            throw new MixEndpoints.Refused("反馈不存在");
        }));
    }

    /** Answers for the player named in the request when the token is the one issued to them. */
    private StandInServer.Reply user(StandInServer.Request r, MixEndpoints.Answer answer) throws Exception {
        if (!String.valueOf(r.get("username")).equals(server.login.tokens.get(r.get("token")))) {
            JsonObject json = new JsonObject();
            json.addProperty("code", -2);
            json.addProperty("msg", "token invalid");
            return StandInServer.Reply.json(json);
        }
        return server.mix.signed(r, answer);
    }

    private static JsonObject record(Feedback f, boolean withReply) {
        JsonObject record = new JsonObject();
        record.addProperty("feedbackId", f.id);
        record.addProperty("problemType", f.type);
        record.addProperty("problemContent", f.content);
        record.addProperty("feedbackTime", f.time);
        record.addProperty("revert", f.reply != null);
        if (withReply) {
            record.addProperty("revertContent", f.reply);
        }
        return record;
    }
}
