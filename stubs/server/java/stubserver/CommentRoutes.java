// Stub server: comments per game on comment2.gamehub.example (JSON bodies) - api/List
// (IntApiResult<GameCommentListData>, status 1), api/Submit (a comment, or with hfId a reply; CodeApiResult, code 0 =
// done; the author from header authorizationapp, else a guest) and api/DingCai (a like, once per comment and caller;
// CodeApiResult<Boolean>). Seed comments: data/comments.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CommentRoutes {
    static final String HOST = "comment2.gamehub.example";

    static void register(StubServer s) {
        s.post(HOST, "/api/List", r -> {
            String gameId = r.param("conId", "");
            int pageNo = r.intParam("pageNo", 1);
            int pageSize = r.intParam("pageSize", 10);
            List<JsonObject> all = comments(gameId);
            List<JsonObject> view = new ArrayList<>();
            synchronized (all) {
                for (int i = all.size() - 1; i >= 0; i--) view.add(all.get(i).deepCopy());   // newest first
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", view.size());
            data.addProperty("pageSize", pageSize);
            data.addProperty("pageNo", pageNo);
            JsonArray hot = new JsonArray();
            if (pageNo == 1) {
                List<JsonObject> byLikes = new ArrayList<>(view);
                byLikes.removeIf(c -> c.get("ding").getAsInt() < 3);
                byLikes.sort(Comparator.comparingInt((JsonObject c) -> -c.get("ding").getAsInt()));
                for (JsonObject c : Paging.page(byLikes, 1, 3)) hot.add(c);
            }
            data.add("hotList", hot);
            data.add("list", Data.array(Paging.page(view, pageNo, pageSize)));
            return Reply.intResult(1, "ok", data);
        });

        s.post(HOST, "/api/Submit", r -> {
            String gameId = r.param("conId", "");
            String content = r.param("content", "").trim();
            if (gameId.isEmpty() || Games.byId(gameId) == null) return Reply.code(1, "游戏不存在", null);
            if (content.isEmpty()) return Reply.code(1, "评论内容不能为空", null);
            JsonObject user = Accounts.userByToken(r.token());
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(State.nextId()));
            c.addProperty("userName", user == null ? "游客" : Games.s(user, "nickname"));
            c.addProperty("avatar", user == null ? Data.url("files/avatars/default.png") : Games.s(user, "avatar"));
            c.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            c.addProperty("comment", content);
            c.addProperty("ding", 0);
            c.addProperty("isLiked", false);
            c.add("replyList", new JsonArray());
            String hfId = r.param("hfId", "");
            List<JsonObject> all = comments(gameId);
            synchronized (all) {
                if (!hfId.isEmpty()) {
                    JsonObject parent = find(all, hfId);
                    if (parent == null) return Reply.code(1, "评论不存在", null);
                    parent.getAsJsonArray("replyList").add(c);
                } else {
                    all.add(c);
                }
            }
            Map<String, String> data = new HashMap<>();
            data.put("id", c.get("id").getAsString());
            return Reply.code(0, hfId.isEmpty() ? "发表评论成功" : "回复成功", data);
        });

        s.post(HOST, "/api/DingCai", r -> {
            String id = r.param("commentId", "");
            String who = r.token().isEmpty() ? "guest" : r.token();
            for (List<JsonObject> list : State.<String, List<JsonObject>>map("comments").values()) {
                synchronized (list) {
                    JsonObject c = find(list, id);
                    if (c == null) continue;
                    Set<String> likers = State.<String, Set<String>>map("commentLikes")
                            .computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
                    if (!likers.add(who)) return Reply.code(1, "您已顶踩过该评论", false);
                    c.addProperty("ding", c.get("ding").getAsInt() + 1);
                    return Reply.code(0, "点赞成功", true);
                }
            }
            return Reply.code(1, "评论不存在", false);
        });
    }

    /** A game's comments, oldest first (seeded from data/comments.json on first use). */
    public static List<JsonObject> comments(String gameId) {
        return State.<String, List<JsonObject>>map("comments").computeIfAbsent(gameId, id -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject seed = Data.obj("comments.json");
            JsonElement mine = seed.get(id);
            if (mine == null) mine = seed.get("default");
            if (mine != null) {
                int n = 0;
                for (JsonElement e : mine.getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    c.addProperty("id", id + "-" + (++n));
                    if (!c.has("ding")) c.addProperty("ding", 0);
                    c.addProperty("isLiked", false);
                    if (!c.has("avatar")) c.addProperty("avatar", Data.url("files/avatars/default.png"));
                    JsonArray replies = c.has("replyList") ? c.getAsJsonArray("replyList") : new JsonArray();
                    int m = 0;
                    for (JsonElement re : replies) {
                        JsonObject rc = re.getAsJsonObject();
                        rc.addProperty("id", id + "-" + n + "-" + (++m));
                        if (!rc.has("ding")) rc.addProperty("ding", 0);
                        rc.addProperty("isLiked", false);
                        if (!rc.has("avatar")) rc.addProperty("avatar", Data.url("files/avatars/default.png"));
                        rc.add("replyList", new JsonArray());
                    }
                    c.add("replyList", replies);
                    list.add(c);
                }
            }
            return list;
        });
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject c : list) {
            if (Games.s(c, "id").equals(id)) return c;
            for (JsonElement re : c.getAsJsonArray("replyList")) {
                if (Games.s(re.getAsJsonObject(), "id").equals(id)) return re.getAsJsonObject();
            }
        }
        return null;
    }
}
