// Stub-server routes for the home tab: the recommend page (HomeCache / HomeRecommendFragment, DailyFindActivity,
// RecommendScrollDetailActivity), the game and app lists (InstallerApi.getGamePageList), a category's games
// (HomeRepository.loadCategoryGames) and the evaluation pages (HomeApi.loadEvaluations).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {
    static final int LIST_PAGE = 3;
    static final int EVALUATION_PAGE = 2;

    static void register(StubServer s) {
        // BoolApiResult<HomeData>
        s.get("api.example", "/installer/hotpro", r -> Reply.boolOk(homeData()));
        // BoolApiResult<GamePageListData{flash, list}>; the flash slides only on page 1
        s.get("api3.gamehub.example", "/installer/androidlist", r -> {
            String group = r.param("group", "game");
            int page = r.intParam("page", 1);
            JsonObject d = new JsonObject();
            d.add("flash", page == 1 ? Games.map(Games.byGroup(group), Games::toFlashItem) : new JsonArray());
            List<JsonObject> list = Paging.page(Games.byGroupAndType(group, r.param("type", "pro")), page, LIST_PAGE);
            d.add("list", Games.map(list, Games::toRankItem));
            return Reply.boolOk(Paging.msg(list), d);
        });
        // BoolApiResult<List<GameCategoryItemData>>
        s.get("api3.gamehub.example", "/installer/categorygames", r -> {
            List<JsonObject> games = category(r.param("id", ""));
            JsonArray out = new JsonArray();
            List<JsonObject> page = Paging.page(games, r.intParam("page", 1), LIST_PAGE);
            for (JsonObject g : page) out.add(toCategoryItem(g));
            return Reply.boolOk(Paging.msg(page), out);
        });
        // BoolApiResult<List<EvaluationData>>: the rows older than time
        s.get("api.example", "/installer/evaluation", r -> {
            long time = Long.parseLong(r.param("time", String.valueOf(Long.MAX_VALUE)));
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject e : Data.list("home.json", "evaluation")) if (Long.parseLong(Games.s(e, "time")) < time) older.add(e);
            return Reply.boolOk(Paging.page(older, 1, EVALUATION_PAGE));
        });
    }

    static List<JsonObject> category(String id) {
        JsonObject cats = Data.obj("home.json").getAsJsonObject("categories");
        List<JsonObject> out = new ArrayList<>();
        if (cats.has(id)) for (JsonElement e : cats.getAsJsonArray(id)) {
            JsonObject g = Games.byId(e.getAsString());
            if (g != null) out.add(g);
        }
        return out;
    }

    /** GameCategoryItemData: id, title, clsname, downurl, isdown, cover, size, content. */
    static JsonObject toCategoryItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Games.s(g, "id"));
        o.addProperty("title", Games.s(g, "title"));
        o.addProperty("clsname", Games.s(g, "type"));
        o.addProperty("downurl", Games.downloadUrl(g));
        o.addProperty("isdown", !Games.downloadUrl(g).isEmpty());
        o.addProperty("cover", Data.url(Games.s(g, "icon")));
        o.addProperty("size", Games.sizeText(g));
        o.addProperty("content", Games.s(g, "desc"));
        return o;
    }

    /** DailyFindItemData: id, title, cover, indeximg, isdown, pf, size, type, date, cutpics, free, content. */
    static JsonObject toDailyFind(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Games.s(g, "id"));
        o.addProperty("title", Games.s(g, "title"));
        o.addProperty("cover", Data.url(Games.s(g, "icon")));
        o.addProperty("indeximg", Data.url(Games.s(g, "cover")));
        o.addProperty("isdown", !Games.downloadUrl(g).isEmpty());
        o.addProperty("pf", Games.s(g, "score"));
        o.addProperty("size", Games.sizeText(g));
        o.addProperty("type", Games.s(g, "type"));
        o.addProperty("date", Games.s(g, "time"));
        JsonArray pics = new JsonArray();
        if (g.has("shots")) for (JsonElement e : g.getAsJsonArray("shots")) pics.add(Data.url(e.getAsString()));
        o.add("cutpics", pics);
        o.addProperty("free", Games.downloadUrl(g));
        o.addProperty("content", Games.s(g, "desc"));
        return o;
    }

    /** RecommendTimelineNode: gid, ktime (seconds), title, cover, type; one a day around today. */
    static JsonArray timeline(List<JsonObject> games) {
        JsonArray a = new JsonArray();
        long day = 86400L;
        long today = System.currentTimeMillis() / 1000L / day * day;
        for (int i = 0; i < games.size(); i++) {
            JsonObject g = games.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("gid", Games.s(g, "id"));
            o.addProperty("ktime", today + (i - games.size() / 2) * day);
            o.addProperty("title", Games.s(g, "title"));
            o.addProperty("cover", Data.url(Games.s(g, "icon")));
            o.addProperty("type", i < games.size() / 2 ? "已上线" : "预约");
            a.add(o);
        }
        return a;
    }

    static JsonObject strip(String title, List<JsonObject> games) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add("games", Games.map(games, Games::toHomeItem));
        return o;
    }

    static JsonObject homeData() {
        JsonObject home = Data.obj("home.json");
        List<JsonObject> games = Games.byGroup("game");
        List<JsonObject> apps = Games.byGroup("soft");
        JsonObject d = new JsonObject();
        d.add("flash", Games.map(games.subList(0, 3), Games::toFlashItem));
        d.add("hotPro", Games.map(Games.byGroupAndType("game", "hot"), Games::toHomeItem));
        d.add("dailyPro", Games.map(Games.byGroupAndType("game", "new"), Games::toHomeItem));
        d.add("hotApp", Games.map(apps, Games::toHomeItem));
        d.add("overseas", strip("海外精选", games));
        d.add("editorRecommend", strip("编辑推荐", Games.byGroupAndType("game", "pro")));
        JsonArray bottom = new JsonArray();
        JsonObject byType = new JsonObject();
        byType.addProperty("bannerName", "装机必备");
        byType.add("list", Games.map(apps, Games::toHomeItem));
        bottom.add(byType);
        d.add("bottomByType", bottom);
        d.add("search", home.get("search"));
        d.add("diyFlash", Games.map(games.subList(0, 2), Games::toBannerItem));
        d.add("recommendFlash", Games.map(games.subList(2, 4), Games::toBannerItem));
        d.add("nav", home.get("nav"));
        JsonArray daily = new JsonArray();
        for (JsonObject g : games.subList(0, 3)) daily.add(toDailyFind(g));
        d.add("dailyFind", daily);
        d.add("news", home.get("news"));
        d.add("steam", home.get("steam"));
        d.add("steamnew", Games.map(category("steam"), Games::toHomeItem));
        d.add("downTop", Games.map(Games.ranked("game", "month"), Games::toHomeItem));
        d.add("timeline", timeline(games));
        JsonArray evaluation = new JsonArray();
        for (JsonObject e : Paging.page(Data.list("home.json", "evaluation"), 1, EVALUATION_PAGE)) evaluation.add(e);
        d.add("evaluation", evaluation);
        return d;
    }
}
