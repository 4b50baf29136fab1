// Stub server: collections (type 1) and reservations (type 2) per token - collectionadd, collectiondelete,
// collectionstatus (BoolApiResult<Int>: 1 in the list, 0 not) and collectionlist (a bare list of GameCollectItemData).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionRoutes {
    static final String HOST = "api3.gamehub.example";

    static void register(StubServer s) {
        s.get(HOST, "/installer/collectionadd", r -> {
            JsonObject user = Accounts.userByToken(r.token());
            if (user == null) return Reply.boolFail("请先登录");
            JsonObject g = Games.byId(r.param("gid"));
            if (g == null) return Reply.boolFail("游戏不存在");
            Set<String> set = set(r.token(), r.intParam("type", 1));
            synchronized (set) {
                if (set.contains(Games.s(g, "id"))) return Reply.boolFail(r.intParam("type", 1) == 2 ? "已经预约过了" : "已经收藏过了");
                set.add(Games.s(g, "id"));
            }
            return Reply.boolOk(r.intParam("type", 1) == 2 ? "预约成功" : "收藏成功", null);
        });
        s.get(HOST, "/installer/collectiondelete", r -> {
            if (Accounts.userByToken(r.token()) == null) return Reply.boolFail("请先登录");
            Set<String> set = set(r.token(), r.intParam("type", 1));
            boolean removed;
            synchronized (set) {
                removed = set.remove(r.param("gid", ""));
            }
            if (!removed) return Reply.boolFail(r.intParam("type", 1) == 2 ? "没有预约" : "没有收藏");
            return Reply.boolOk(r.intParam("type", 1) == 2 ? "已取消预约" : "已取消收藏", null);
        });
        s.get(HOST, "/installer/collectionstatus", r -> {
            if (Accounts.userByToken(r.token()) == null) return Reply.boolOk(0);
            Set<String> set = set(r.token(), r.intParam("type", 1));
            synchronized (set) {
                return Reply.boolOk(set.contains(r.param("gid", "")) ? 1 : 0);
            }
        });
        s.get(HOST, "/installer/collectionlist", r -> {
            JsonArray out = new JsonArray();
            if (Accounts.userByToken(r.token()) == null) return Reply.json(out);
            for (String id : ids(r.token(), r.intParam("type", 1))) {
                JsonObject g = Games.byId(id);
                if (g != null) out.add(Games.toCollectItem(g));
            }
            return Reply.json(out);
        });
    }

    /** The user's ids of that type, newest first. */
    public static List<String> ids(String token, int type) {
        Set<String> set = set(token, type);
        List<String> out;
        synchronized (set) {
            out = new ArrayList<>(set);
        }
        Collections.reverse(out);
        return out;
    }

    private static Set<String> set(String token, int type) {
        JsonObject user = Accounts.userByToken(token);
        String who = user == null ? "?" + token : Games.s(user, "uid");
        return State.<String, Set<String>>map("collections").computeIfAbsent(who + "|" + type, k -> new LinkedHashSet<>());
    }
}
