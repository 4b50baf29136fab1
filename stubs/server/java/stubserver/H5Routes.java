// Stub server: H5 games - the list (GameFragment: BoolApiResult<H5PageData{clsarr, list, flash}>, 5 a page)
// and a game's detail (GameRepository.fetchH5Detail: BoolApiResult<H5GameDetailData>), plus the page the game plays in
// (WebActivity). Data: data/h5.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class H5Routes {
    static final int LIST_PAGE = 5;

    static void register(StubServer s) {
        s.get("api3.gamehub.example", "/installer/h5list", r -> {
            int page = r.intParam("page", 1);
            JsonObject all = Data.obj("h5.json");
            JsonObject d = new JsonObject();
            d.add("clsarr", all.get("clsarr"));
            d.add("list", Data.array(Paging.page(Data.list("h5.json", "list"), page, LIST_PAGE)));
            d.add("flash", new JsonArray());
            return Reply.boolOk(d);
        });
        s.get("api3.gamehub.example", "/installer/h5detail", r -> {
            JsonElement d = Data.obj("h5.json").getAsJsonObject("details").get(r.param("id", ""));
            return d == null ? Reply.boolFail("游戏不存在") : Reply.boolOk(d);
        });
        s.get("api3.gamehub.example", "/h5/play/*", r ->
                Reply.html("<html><head><title>H5</title></head><body><h1>H5 game " + r.path + "</h1></body></html>"));
    }
}
