// Stub server: one incoming request, with its query, form and JSON body parameters read leniently
// (the app sends some values unencoded).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String scheme, host, method, path, rawQuery, body;
    public final byte[] bodyBytes;
    /** Header names in lower case; first value. */
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    private final JsonObject json;

    Req(HttpExchange ex) throws Exception {
        scheme = ex instanceof HttpsExchange ? "https" : "http";
        method = ex.getRequestMethod().toUpperCase();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String h = headers.getOrDefault("host", "");
        int colon = h.lastIndexOf(':');
        if (colon > 0 && !h.endsWith("]")) h = h.substring(0, colon);
        host = h.toLowerCase();
        path = ex.getRequestURI().getPath();
        rawQuery = ex.getRequestURI().getRawQuery();
        parsePairs(rawQuery, query);
        bodyBytes = ex.getRequestBody().readAllBytes();
        body = new String(bodyBytes, StandardCharsets.UTF_8);
        String ct = headers.getOrDefault("content-type", "").toLowerCase();
        JsonObject j = null;
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(trimmed);
                if (e.isJsonObject()) j = e.getAsJsonObject();
            } catch (Exception ignored) {
            }
        } else if (ct.contains("x-www-form-urlencoded") || (!ct.contains("multipart") && trimmed.contains("="))) {
            parsePairs(body, form);
        }
        json = j == null ? new JsonObject() : j;
    }

    static void parsePairs(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    /** URL-decodes, keeping the text as it is where it is not valid encoding. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    /** A parameter from the query, then the form body, then the JSON body; null when absent. */
    public String param(String k) {
        if (query.containsKey(k)) return query.get(k);
        if (form.containsKey(k)) return form.get(k);
        JsonElement e = json.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String param(String k, String def) {
        String v = param(k);
        return v == null ? def : v;
    }

    public int intParam(String k, int def) {
        try {
            return Integer.parseInt(param(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public boolean has(String k) {
        String v = param(k);
        return v != null && !v.isEmpty();
    }

    /** The JSON body (an empty object when the body is not JSON). */
    public JsonObject json() {
        return json;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The caller's token: parameter "token", else header "authorizationapp" / "token" / "authorization". */
    public String token() {
        String t = param("token");
        if (t == null || t.isEmpty()) t = header("authorizationapp");
        if (t == null || t.isEmpty()) t = header("token");
        if (t == null || t.isEmpty()) t = header("authorization");
        return t == null ? "" : t.trim();
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery);
    }
}
