// Stub server: news - the news list (HomeNewsFragment: BoolApiResult-less NewsListData {status, flash, list}),
// an article (ApiService.getNewsPage: BoolApiResult<NewsPageData>, the game block "self" from games.json),
// the older article page (NewsApi.getNewsDetail: BoolApiResult<NewsDetailPageData>) and a guide's page
// (GuideRepository.loadGuide: BoolApiResult<GuideData{data: GuidePageData, fenzhang}>). Data: data/news.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class NewsRoutes {
    static final int LIST_PAGE = 5;

    static void register(StubServer s) {
        // NewsListData: status 1, flash on page 1, 5 items a page
        s.get("api3.gamehub.example", "/installer/newslist", r -> {
            int page = r.intParam("page", 1);
            JsonObject d = new JsonObject();
            d.addProperty("status", 1);
            d.add("flash", page == 1 ? Data.array(Data.list("news.json", "flash")) : new JsonArray());
            d.add("list", Data.array(Paging.page(Data.list("news.json", "list"), page, LIST_PAGE)));
            return d;
        });
        // BoolApiResult<NewsPageData>
        s.get("api3.gamehub.example", "/installer/newspage", r -> {
            JsonObject p = page(r.param("id", ""));
            return p == null ? Reply.boolFail("文章不存在") : Reply.boolOk(p);
        });
        // BoolApiResult<NewsDetailPageData> (ui/home/NewsWebActivity: the older page, no game block)
        s.get("3g.gameportal.example", "/app/m/articledetailN", r -> {
            JsonObject p = page(r.param("id", ""));
            if (p == null) return Reply.boolFail("文章不存在");
            p.remove("self");
            p.remove("xwtj");
            p.remove("newsRelated");
            return Reply.boolOk(p);
        });
        // BoolApiResult<GuideData>: page is 1-based
        s.get("api3.gamehub.example", "/installer/guide", r -> {
            JsonObject guides = Data.obj("news.json").getAsJsonObject("guides");
            JsonElement g = guides.get(r.param("id", ""));
            if (g == null) return Reply.boolFail("攻略不存在");
            JsonArray pages = g.getAsJsonObject().getAsJsonArray("pages");
            int page = r.intParam("page", 1);
            if (page < 1 || page > pages.size()) return Reply.boolFail("没有这一页");
            JsonObject data = pages.get(page - 1).getAsJsonObject().deepCopy();
            data.add("gameinfo", gameInfo(data.getAsJsonObject("gameinfo")));
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.add("fenzhang", g.getAsJsonObject().get("menu"));
            return Reply.boolOk(out);
        });
    }

    static JsonObject page(String id) {
        JsonElement p = Data.obj("news.json").getAsJsonObject("pages").get(id);
        if (p == null) return null;
        JsonObject o = p.getAsJsonObject().deepCopy();
        o.add("self", gameInfo(o.getAsJsonObject("self")));
        return o;
    }

    /** NewsGameInfo {androidid, img, title, size, pf, isbanhao, free (download url), libao} of a games.json game. */
    static JsonObject gameInfo(JsonObject ref) {
        if (ref == null) return null;
        JsonObject g = Games.byId(Games.s(ref, "gameId"));
        if (g == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("androidid", Games.s(g, "id"));
        o.addProperty("img", Data.url(Games.s(g, "icon")));
        o.addProperty("title", Games.s(g, "title"));
        o.addProperty("size", Games.sizeText(g));
        o.addProperty("pf", Games.s(g, "score"));
        String url = Games.downloadUrl(g);
        o.addProperty("isbanhao", url == null || url.isEmpty() ? "0" : "1");
        o.addProperty("free", url == null ? "" : url);
        o.addProperty("libao", "1");
        return o;
    }
}
