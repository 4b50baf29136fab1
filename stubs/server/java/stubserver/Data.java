// Stub server: its data files (directory in -Dstub.data, default stubs/server/data): JSON read once and
// cached, "{BASE}" in them replaced by the base URL that serves data/files/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {
    /** Files under data/files/ are served at BASE + "/files/..." (and on every other app host too). */
    public static final String BASE = "https://api3.gamehub.example";

    private static final Map<String, JsonElement> CACHE = new ConcurrentHashMap<>();

    public static Path dir() {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data")).toAbsolutePath();
    }

    /** A data file (path relative to the data directory). */
    public static Path file(String rel) {
        return dir().resolve(rel).normalize();
    }

    /** The public URL of data/<rel>, e.g. url("files/icons/1001.png"). Absolute URLs are returned as they are. */
    public static String url(String rel) {
        if (rel == null || rel.isEmpty() || rel.startsWith("http://") || rel.startsWith("https://")) return rel;
        return BASE + "/" + (rel.startsWith("/") ? rel.substring(1) : rel);
    }

    /** The parsed JSON of data/<name> (a deep copy: change it freely). */
    public static JsonElement load(String name) {
        JsonElement e = CACHE.computeIfAbsent(name, n -> {
            try {
                String s = new String(Files.readAllBytes(file(n)), StandardCharsets.UTF_8).replace("{BASE}", BASE);
                return JsonParser.parseString(s);
            } catch (Exception ex) {
                throw new IllegalStateException("stub data " + file(n) + ": " + ex, ex);
            }
        });
        return e.deepCopy();
    }

    public static JsonObject obj(String name) {
        return load(name).getAsJsonObject();
    }

    /** The objects of the array at key of data/<name> (copies). */
    public static List<JsonObject> list(String name, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = key == null ? load(name) : obj(name).get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    public static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static void reload() {
        CACHE.clear();
        Games.reload();
    }
}
