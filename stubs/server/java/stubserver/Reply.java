// Stub server: what a route answers: JSON in the app's result wrappers, text, a status, or a file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    int status = 200;
    byte[] body;
    String contentType;
    Path file;
    String fileName;
    final Map<String, String> headers = new LinkedHashMap<>();
    /** Run when the whole file is sent without a Range header (a download started). */
    Runnable onFullDownload;

    /** Any object as JSON (Gson), 200. */
    public static Reply json(Object o) {
        Reply r = new Reply();
        String s = o instanceof String ? (String) o : GSON.toJson(o);
        r.body = s.getBytes(StandardCharsets.UTF_8);
        r.contentType = "application/json; charset=utf-8";
        return r;
    }

    public static Reply text(String s) {
        Reply r = new Reply();
        r.body = s.getBytes(StandardCharsets.UTF_8);
        r.contentType = "text/plain; charset=utf-8";
        return r;
    }

    public static Reply bytes(byte[] b, String contentType) {
        Reply r = new Reply();
        r.body = b;
        r.contentType = contentType;
        return r;
    }

    public static Reply html(String s) {
        Reply r = text(s);
        r.contentType = "text/html; charset=utf-8";
        return r;
    }

    /** A status with a body (JSON if it looks like JSON). */
    public static Reply status(int code, String body) {
        Reply r = body.startsWith("{") || body.startsWith("[") ? json(body) : text(body);
        r.status = code;
        return r;
    }

    /** A file, answered with Content-Length and Content-Disposition; a Range header gets 206 (or 416). */
    public static Reply file(Path p) {
        Reply r = new Reply();
        r.file = p;
        r.fileName = p.getFileName().toString();
        return r;
    }

    /** {"status":true,"msg":"ok","data":data} - BoolApiResult. */
    public static Reply boolOk(Object data) {
        return wrap("status", true, "ok", data);
    }

    public static Reply boolOk(String msg, Object data) {
        return wrap("status", true, msg, data);
    }

    /** {"status":false,"msg":msg,"data":null} */
    public static Reply boolFail(String msg) {
        return wrap("status", false, msg, null);
    }

    /** {"status":int,"msg":..,"data":..} - IntApiResult (and the plain {"status":1,"msg"} answers). */
    public static Reply intResult(int status, String msg, Object data) {
        return wrap("status", status, msg, data);
    }

    /** {"code":int,"msg":..,"data":..} - CodeApiResult. */
    public static Reply code(int code, String msg, Object data) {
        return wrap("code", code, msg, data);
    }

    private static Reply wrap(String key, Object value, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        o.addProperty("msg", msg);
        o.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : GSON.toJsonTree(data));
        return json(o);
    }

    public Reply header(String k, String v) {
        headers.put(k, v);
        return this;
    }

    public Reply withStatus(int code) {
        status = code;
        return this;
    }

    static Reply of(Object o) {
        if (o instanceof Reply) return (Reply) o;
        if (o == null) return json("{}");
        if (o instanceof String) {
            String s = ((String) o).trim();
            return s.startsWith("{") || s.startsWith("[") ? json(s) : text((String) o);
        }
        if (o instanceof JsonElement) return json(o.toString());
        return json(o);
    }
}
