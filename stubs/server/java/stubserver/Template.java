// Stub server: expands game references in data templates (home.json ...), so pages list the games of
// games.json in the app's shapes. In a template, an object {"$games": ["1001","1002"] | {"group":"game",
// "type":"hot","rank":"month","limit":4}, "as": "home"} becomes the array of those games in shape "as":
// home | flash | rank | game | banner | collect | search | timeline | dailyfind (default home).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Template {
    public static JsonElement expand(JsonElement e) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(expand(x));
            return out;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("$games")) return games(o);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) out.add(en.getKey(), expand(en.getValue()));
        return out;
    }

    private static JsonArray games(JsonObject ref) {
        JsonElement sel = ref.get("$games");
        List<JsonObject> list = new ArrayList<>();
        if (sel.isJsonArray()) {
            for (JsonElement id : sel.getAsJsonArray()) {
                JsonObject g = Games.byId(id.getAsString());
                if (g != null) list.add(g);
            }
        } else {
            JsonObject q = sel.getAsJsonObject();
            String group = q.has("group") ? q.get("group").getAsString() : "";
            if (q.has("rank")) list = Games.ranked(group, q.get("rank").getAsString());
            else list = Games.byGroupAndType(group, q.has("type") ? q.get("type").getAsString() : "");
            if (q.has("limit")) list = Paging.page(list, 1, q.get("limit").getAsInt());
        }
        String as = ref.has("as") ? ref.get("as").getAsString() : "home";
        JsonArray out = new JsonArray();
        for (JsonObject g : list) out.add(shape(g, as));
        return out;
    }

    /** One game in a named shape. */
    public static JsonObject shape(JsonObject g, String as) {
        switch (as) {
            case "flash": return Games.toFlashItem(g);
            case "rank": return Games.toRankItem(g);
            case "game": return Games.toGameItem(g);
            case "banner": return Games.toBannerItem(g);
            case "collect": return Games.toCollectItem(g);
            case "search": return Games.toSearchItem(g);
            case "timeline": {
                // RecommendTimelineNode: gid, ktime (seconds), title, cover, type
                JsonObject o = new JsonObject();
                o.addProperty("gid", Games.s(g, "id"));
                o.addProperty("ktime", epochSeconds(Games.s(g, "time")));
                o.addProperty("title", Games.s(g, "title"));
                o.addProperty("cover", Data.url(Games.s(g, "icon")));
                o.addProperty("type", Games.s(g, "type"));
                return o;
            }
            case "dailyfind": return HomeRoutes.toDailyFind(g);
            default: return Games.toHomeItem(g);
        }
    }

    static long epochSeconds(String date) {
        try {
            return java.time.LocalDate.parse(date).atStartOfDay(java.time.ZoneOffset.ofHours(8)).toEpochSecond();
        } catch (Exception e) {
            return 0;
        }
    }
}
