// Stub server: gifts on api.giftbox.example/installer/ - libaoindex (GiftInstallData), searchlibao?skw=
// ({"status","msg","data":[LibaoDTO]}), libaodetail?id=&token= (GiftDetaiData; lbcode = the caller's code),
// drawlibao?id=&token= (a code once per token and gift: {"status","msg","data":{"code"}}), gamelibao?id=<game id>
// ({"status","msg","data":[gift]}) and mylibao?token= (the user's codes: GiftMyData / GiftPackKey). Data: data/gifts.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class GiftRoutes {
    static final String HOST = "api.giftbox.example";

    static void register(StubServer s) {
        s.get(HOST, "/installer/libaoindex", r -> {
            JsonObject data = new JsonObject();
            data.add("flash", Data.array(Data.list("gifts.json", "flash")));
            data.add("libao", byGame(gifts()));
            JsonObject o = wrap(true, "ok", data);
            o.addProperty("creattime", (int) (System.currentTimeMillis() / 1000));
            return Reply.json(o);
        });
        s.get(HOST, "/installer/searchlibao", r -> {
            String k = r.param("skw", "").trim().toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject g : gifts()) {
                JsonObject game = Games.byId(Games.s(g, "gameid"));
                String hay = (Games.s(g, "title") + " " + Games.s(game, "title")).toLowerCase();
                if (k.isEmpty() || hay.contains(k)) hits.add(g);
            }
            return Reply.json(wrap(true, hits.isEmpty() ? "没有找到相关礼包" : "ok", byGame(hits)));
        });
        s.get(HOST, "/installer/libaodetail", r -> {
            JsonObject g = gift(r.param("id"));
            if (g == null) return Reply.json(wrap(false, "礼包不存在", null));
            return Reply.json(wrap(true, "ok", detail(g, r.token())));
        });
        s.get(HOST, "/installer/drawlibao", r -> {
            JsonObject user = Accounts.userByToken(r.token());
            if (user == null) return Reply.json(wrap(false, "请先登录", null));
            JsonObject g = gift(r.param("id"));
            if (g == null) return Reply.json(wrap(false, "礼包不存在", null));
            String key = Games.s(user, "uid") + "|" + Games.s(g, "id");
            Map<String, JsonObject> drawn = State.map("giftCodes");
            synchronized (drawn) {
                if (drawn.containsKey(key)) return Reply.json(wrap(false, "您已经领取过该礼包", null));
                if (used(g) >= g.get("totalnum").getAsInt()) return Reply.json(wrap(false, "礼包已经领完了", null));
                State.<String, AtomicInteger>map("giftUsed").computeIfAbsent(Games.s(g, "id"), k -> new AtomicInteger()).incrementAndGet();
                JsonObject rec = new JsonObject();
                rec.addProperty("code", "GB" + Games.s(g, "id") + "-" + Long.toString(State.nextId(), 36).toUpperCase()
                        + Long.toString(System.nanoTime() % 1296, 36).toUpperCase());
                rec.addProperty("time", System.currentTimeMillis() / 1000);
                rec.addProperty("uid", Games.s(user, "uid"));
                rec.addProperty("giftId", Games.s(g, "id"));
                drawn.put(key, rec);
                JsonObject data = new JsonObject();
                data.addProperty("code", rec.get("code").getAsString());
                Log.info("gift " + Games.s(g, "id") + " drawn by uid " + Games.s(user, "uid") + ": " + rec.get("code").getAsString());
                return Reply.json(wrap(true, "领取成功", data));
            }
        });
        s.get(HOST, "/installer/gamelibao", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : gifts()) if (Games.s(g, "gameid").equals(r.param("id", ""))) list.add(detail(g, r.token()));
            return Reply.json(wrap(true, "ok", list));
        });
        s.get(HOST, "/installer/mylibao", r -> {
            JsonObject user = Accounts.userByToken(r.token());
            if (user == null) return Reply.json(wrap(false, "请先登录", null));
            JsonArray list = new JsonArray();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (JsonObject rec : State.<String, JsonObject>map("giftCodes").values()) {
                if (!Games.s(rec, "uid").equals(Games.s(user, "uid"))) continue;
                JsonObject g = gift(Games.s(rec, "giftId"));
                if (g == null) continue;
                JsonObject game = Games.byId(Games.s(g, "gameid"));
                JsonObject o = new JsonObject();
                o.addProperty("id", Games.s(g, "id"));
                o.addProperty("gid", Games.s(g, "gameid"));
                o.addProperty("gameid", Games.s(g, "gameid"));
                o.addProperty("code", Games.s(rec, "code"));
                o.addProperty("title", Games.s(game, "title") + " " + Games.s(g, "title"));
                o.addProperty("cover", Data.url(Games.s(game, "icon")));
                o.addProperty("content", Games.s(g, "content"));
                o.addProperty("istimeout", Long.parseLong(Games.s(g, "endtime")) < System.currentTimeMillis() / 1000 ? 1 : 0);
                o.addProperty("con", f.format(new Date(rec.get("time").getAsLong() * 1000)));
                o.addProperty("addtime", Games.s(rec, "time"));
                list.add(o);
            }
            return Reply.json(wrap(true, "ok", list));
        });
    }

    static List<JsonObject> gifts() {
        return Data.list("gifts.json", "gifts");
    }

    static JsonObject gift(String id) {
        for (JsonObject g : gifts()) if (Games.s(g, "id").equals(id)) return g;
        return null;
    }

    static int used(JsonObject g) {
        AtomicInteger n = State.<String, AtomicInteger>map("giftUsed").get(Games.s(g, "id"));
        return g.get("usednum").getAsInt() + (n == null ? 0 : n.get());
    }

    /** 0 = can be drawn, 1 = all drawn, 2 = ended. */
    static int status(JsonObject g) {
        if (Long.parseLong(Games.s(g, "endtime")) < System.currentTimeMillis() / 1000) return 2;
        return used(g) >= g.get("totalnum").getAsInt() ? 1 : 0;
    }

    /** The caller's code for a gift, or "". */
    static String codeOf(String token, JsonObject g) {
        JsonObject user = Accounts.userByToken(token);
        if (user == null) return "";
        JsonObject rec = State.<String, JsonObject>map("giftCodes").get(Games.s(user, "uid") + "|" + Games.s(g, "id"));
        return rec == null ? "" : Games.s(rec, "code");
    }

    /** GiftDetaiData.DataDTO. */
    static JsonObject detail(JsonObject g, String token) {
        JsonObject game = Games.byId(Games.s(g, "gameid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Games.s(g, "id"));
        o.addProperty("cover", Data.url(Games.s(game, "icon")));
        o.addProperty("gameid", Games.s(g, "gameid"));
        o.addProperty("title", Games.s(g, "title"));
        o.addProperty("lbcode", codeOf(token, g));
        o.addProperty("content", Games.s(g, "content"));
        o.addProperty("instruction", Games.s(g, "instruction"));
        o.addProperty("gid", Games.s(g, "gameid"));
        o.addProperty("gname", Games.s(game, "title"));
        o.addProperty("totalnum", String.valueOf(g.get("totalnum").getAsInt()));
        o.addProperty("usednum", String.valueOf(Math.min(used(g), g.get("totalnum").getAsInt())));
        o.addProperty("opentime", Games.s(g, "opentime"));
        o.addProperty("endtime", Games.s(g, "endtime"));
        o.addProperty("status", status(g));
        o.addProperty("seo_title", Games.s(game, "title") + Games.s(g, "title"));
        o.addProperty("seo_description", Games.s(game, "title") + "的" + Games.s(g, "title") + "，共" + g.get("totalnum").getAsInt() + "份。");
        o.addProperty("seo_keywords", Games.s(game, "title") + ",礼包");
        return o;
    }

    /** Gifts grouped by game: LibaoDTO {gameid, cover, time, title1 (game), title2, list [ListDTO {id, title, content, status}]}. */
    static JsonArray byGame(List<JsonObject> gifts) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject g : gifts) {
            String gid = Games.s(g, "gameid");
            JsonObject game = Games.byId(gid);
            JsonObject grp = groups.computeIfAbsent(gid, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("gameid", gid);
                o.addProperty("cover", Data.url(Games.s(game, "icon")));
                o.addProperty("time", Games.s(g, "opentime"));
                o.addProperty("title1", Games.s(game, "title"));
                o.add("list", new JsonArray());
                return o;
            });
            JsonObject item = new JsonObject();
            item.addProperty("id", Games.s(g, "id"));
            item.addProperty("title", Games.s(g, "title"));
            item.addProperty("content", Games.s(g, "content"));
            item.addProperty("status", status(g));
            grp.getAsJsonArray("list").add(item);
        }
        JsonArray out = new JsonArray();
        for (JsonObject grp : groups.values()) {
            grp.addProperty("title2", grp.getAsJsonArray("list").size() + "个礼包");
            out.add(grp);
        }
        return out;
    }

    static JsonObject wrap(boolean status, String msg, com.google.gson.JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        return o;
    }
}
