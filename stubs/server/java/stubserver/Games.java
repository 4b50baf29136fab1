// Stub server: the games and apps of data/games.json, and their forms in the app's data classes
// (RankItemData, HomeItemData, GameItemData, GameCollectItemData, GameSearchData, RecommendBannerData, GameDetailData).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Games {
    private static volatile Map<String, JsonObject> byId;

    static void reload() {
        byId = null;
    }

    private static Map<String, JsonObject> index() {
        Map<String, JsonObject> m = byId;
        if (m == null) {
            m = new LinkedHashMap<>();
            for (JsonObject g : Data.list("games.json", "games")) m.put(g.get("id").getAsString(), g);
            byId = m;
        }
        return m;
    }

    /** Every game and app, in file order. (The records themselves: do not change them.) */
    public static List<JsonObject> all() {
        return new ArrayList<>(index().values());
    }

    public static JsonObject byId(String id) {
        return id == null ? null : index().get(id.trim());
    }

    /** group "game" or "soft"; an empty or unknown group gives all. */
    public static List<JsonObject> byGroup(String group) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : index().values()) if (group == null || group.isEmpty() || s(g, "group").equals(group)) out.add(g);
        return out.isEmpty() ? all() : out;
    }

    /** Games of a group having list type (pro, new, hot); "new" is newest first. */
    public static List<JsonObject> byGroupAndType(String group, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : byGroup(group)) if (type == null || type.isEmpty() || has(g.getAsJsonArray("types"), type)) out.add(g);
        if ("new".equals(type)) out.sort(Comparator.comparing((JsonObject g) -> s(g, "time")).reversed());
        if ("hot".equals(type)) out.sort(Comparator.comparingLong((JsonObject g) -> -score(g, "month")));
        return out;
    }

    /** A game's rank score for period "month" or "all": the data's number plus the downloads made while running. */
    public static long score(JsonObject g, String period) {
        JsonObject rank = g.getAsJsonObject("rank");
        long base = rank != null && rank.has(period) ? rank.get(period).getAsLong() : 0;
        return base + downloads(s(g, "id"));
    }

    /** Ranked list of a group for a period. */
    public static List<JsonObject> ranked(String group, String period) {
        List<JsonObject> out = byGroup(group);
        String p = "all".equals(period) ? "all" : "month";
        out.sort(Comparator.comparingLong((JsonObject g) -> -score(g, p)));
        return out;
    }

    /** Case-insensitive keyword match on title, type and tags. */
    public static List<JsonObject> search(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : index().values()) {
            String hay = (s(g, "title") + " " + s(g, "type") + " " + join(g.getAsJsonArray("tags"), " ")).toLowerCase();
            if (k.isEmpty() || hay.contains(k)) out.add(g);
        }
        return out;
    }

    // ---- downloads counted while running ------------------------------------------------------------------------

    public static int downloads(String id) {
        AtomicInteger n = State.<String, AtomicInteger>map("downloads").get(id);
        return n == null ? 0 : n.get();
    }

    static void countDownload(String fileRel) {
        for (JsonObject g : index().values()) {
            if (fileRel.equals(s(g, "apk"))) {
                State.<String, AtomicInteger>map("downloads").computeIfAbsent(s(g, "id"), k -> new AtomicInteger()).incrementAndGet();
            }
        }
    }

    // ---- fields -------------------------------------------------------------------------------------------------

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean has(JsonArray a, String v) {
        if (a == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    static String join(JsonArray a, String sep) {
        if (a == null) return "";
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : a) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(e.getAsString());
        }
        return sb.toString();
    }

    /** Download URL ("" for a game that can only be reserved). */
    public static String downloadUrl(JsonObject g) {
        String apk = s(g, "apk");
        return apk.isEmpty() ? "" : Data.url(apk);
    }

    /** Size in bytes of the download file (0 without one). */
    public static long sizeBytes(JsonObject g) {
        String apk = s(g, "apk");
        if (apk.isEmpty()) return 0;
        try {
            return Files.size(Data.file(apk));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The size as the app writes it (ApiUrls.formatSize): "24.31KB". */
    public static String sizeText(JsonObject g) {
        return formatSize(sizeBytes(g));
    }

    static String formatSize(long size) {
        DecimalFormat f = new DecimalFormat("#.00");
        if (size == 0) return "0B";
        if (size < 1024) return f.format(size) + "B";
        if (size < 1048576) return f.format(size / 1024.0) + "KB";
        if (size < 1073741824) return f.format(size / 1048576.0) + "MB";
        return f.format(size / 1073741824.0) + "GB";
    }

    // ---- the app's shapes ---------------------------------------------------------------------------------------

    /** RankItemData: id, cover (icon), size, title, apk (download URL), type. */
    public static JsonObject toRankItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(g, "id"));
        o.addProperty("cover", Data.url(s(g, "icon")));
        o.addProperty("size", sizeText(g));
        o.addProperty("title", s(g, "title"));
        o.addProperty("apk", downloadUrl(g));
        o.addProperty("type", s(g, "type"));
        return o;
    }

    /** HomeItemData with the icon as image: title, image, url (download URL), time, id, size. */
    public static JsonObject toHomeItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("title", s(g, "title"));
        o.addProperty("image", Data.url(s(g, "icon")));
        o.addProperty("url", downloadUrl(g));
        o.addProperty("time", s(g, "time"));
        o.addProperty("id", s(g, "id"));
        o.addProperty("size", sizeText(g));
        return o;
    }

    /** HomeItemData with the wide banner as image (for "flash" slides). */
    public static JsonObject toFlashItem(JsonObject g) {
        JsonObject o = toHomeItem(g);
        o.addProperty("image", Data.url(s(g, "cover")));
        return o;
    }

    /** GameItemData: id, icon, name, type, size (bytes), tags ("a,b"), path (download URL), version. */
    public static JsonObject toGameItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(g, "id"));
        o.addProperty("icon", Data.url(s(g, "icon")));
        o.addProperty("name", s(g, "title"));
        o.addProperty("type", s(g, "type"));
        o.addProperty("size", sizeBytes(g));
        o.addProperty("tags", join(g.getAsJsonArray("tags"), ","));
        o.addProperty("path", downloadUrl(g));
        o.addProperty("version", s(g, "version"));
        o.addProperty("isDown", !downloadUrl(g).isEmpty());
        return o;
    }

    /** GameCollectItemData: id, cover (icon), title, type, size, tags, free (download URL), version. */
    public static JsonObject toCollectItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(g, "id"));
        o.addProperty("cover", Data.url(s(g, "icon")));
        o.addProperty("title", s(g, "title"));
        o.addProperty("type", s(g, "type"));
        o.addProperty("size", sizeText(g));
        o.addProperty("tags", join(g.getAsJsonArray("tags"), ","));
        o.addProperty("free", downloadUrl(g));
        o.addProperty("version", s(g, "version"));
        return o;
    }

    /** GameSearchData: id (int), title, img, type, size (bytes), isDown, url. */
    public static JsonObject toSearchItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(s(g, "id")));
        o.addProperty("title", s(g, "title"));
        o.addProperty("img", Data.url(s(g, "icon")));
        o.addProperty("type", s(g, "type"));
        o.addProperty("size", sizeBytes(g));
        o.addProperty("isDown", !downloadUrl(g).isEmpty());
        o.addProperty("url", downloadUrl(g));
        return o;
    }

    /** RecommendBannerData: title, img2 (banner), img1 (icon), url, time, id, txt1 (type), txt2 (score). */
    public static JsonObject toBannerItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("title", s(g, "title"));
        o.addProperty("img2", Data.url(s(g, "cover")));
        o.addProperty("img1", Data.url(s(g, "icon")));
        o.addProperty("url", downloadUrl(g));
        o.addProperty("time", s(g, "time"));
        o.addProperty("id", s(g, "id"));
        o.addProperty("txt1", s(g, "type"));
        o.addProperty("txt2", s(g, "score"));
        return o;
    }

    /** GameDetailData: gameinfo, jingpinshouyoutuijian, otherversion, tagstab. */
    public static JsonObject toDetail(JsonObject g) {
        JsonObject info = new JsonObject();
        info.addProperty("id", s(g, "id"));
        info.addProperty("title", s(g, "title"));
        info.addProperty("cover", Data.url(s(g, "icon")));
        info.addProperty("type", s(g, "type"));
        info.addProperty("size", sizeText(g));
        info.addProperty("content", s(g, "desc"));
        info.addProperty("score", s(g, "score"));
        info.addProperty("votors", s(g, "votors"));
        JsonArray pics = new JsonArray();
        if (g.has("shots")) for (JsonElement e : g.getAsJsonArray("shots")) pics.add(Data.url(e.getAsString()));
        info.add("cutpics", pics);
        info.addProperty("free", downloadUrl(g));
        info.addProperty("shorturl", s(g, "shorturl"));
        info.addProperty("version", s(g, "version"));
        info.addProperty("tags", join(g.getAsJsonArray("tags"), ","));

        JsonArray recommend = new JsonArray();
        if (g.has("recommend")) for (JsonElement e : g.getAsJsonArray("recommend")) {
            JsonObject r = byId(e.getAsString());
            if (r != null) recommend.add(toHomeItem(r));
        }
        JsonArray versions = new JsonArray();
        if (g.has("versions")) for (JsonElement e : g.getAsJsonArray("versions")) {
            JsonObject v = byId(e.getAsString());
            if (v == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s(v, "id"));
            o.addProperty("title", s(v, "title"));
            o.addProperty("version", s(v, "version"));
            o.addProperty("banben", s(v, "banben"));
            versions.add(o);
        }
        JsonArray tagsTab = new JsonArray();
        JsonArray tags = g.getAsJsonArray("tags");
        for (JsonObject t : Data.list("games.json", "tags")) {
            if (!has(tags, s(t, "tag_name"))) continue;
            JsonArray list = new JsonArray();
            for (JsonObject o : index().values()) {
                if (!s(o, "id").equals(s(g, "id")) && has(o.getAsJsonArray("tags"), s(t, "tag_name"))) list.add(toHomeItem(o));
            }
            t.add("games", list);
            tagsTab.add(t);
        }
        JsonObject d = new JsonObject();
        d.add("gameinfo", info);
        d.add("jingpinshouyoutuijian", recommend);
        d.add("otherversion", versions);
        d.add("tagstab", tagsTab);
        return d;
    }

    /** Maps a list of game records through one of the shapes above. */
    public static JsonArray map(List<JsonObject> games, java.util.function.Function<JsonObject, JsonObject> shape) {
        JsonArray a = new JsonArray();
        for (JsonObject g : games) a.add(shape.apply(g));
        return a;
    }
}
