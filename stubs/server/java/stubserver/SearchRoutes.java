// Stub server: search - installer/search?keyword=&length=&page= (ApiUrls.searchUrl, GameSearchActivity reads
// a bare JSON array of GameSearchData: id, title, img, type, size, url).
package stubserver;

final class SearchRoutes {
    static void register(StubServer s) {
        s.get("api3.gameportal.example", "/installer/search", r -> Reply.json(Games.map(
                Paging.page(Games.search(r.param("keyword", "")), r.intParam("page", 1), r.intParam("length", 20)),
                SearchRoutes::item)));
    }

    private static com.google.gson.JsonObject item(com.google.gson.JsonObject g) {
        com.google.gson.JsonObject o = Games.toSearchItem(g);
        o.addProperty("size", Games.sizeText(g));   // read with optString and parsed like "24.31KB"
        return o;
    }
}
