// Stub server: accounts - users (seeded from data/users.json), passwords kept as md5 of the plain text,
// login tokens, and SMS codes (never sent: printed in the log, checked when they come back).
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

public final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Map<String, JsonObject> users() {
        Map<String, JsonObject> users = State.map("users");
        synchronized (Accounts.class) {
            if (users.isEmpty() && !State.<String, Boolean>map("seeded").containsKey("users")) {
                State.<String, Boolean>map("seeded").put("users", true);
                for (JsonObject u : Data.list("users.json", "users")) {
                    u.addProperty("pwd", Sign.md5(Games.s(u, "password")));
                    u.remove("password");
                    if (!u.has("avatar")) u.addProperty("avatar", Data.url("files/avatars/default.png"));
                    users.put(Games.s(u, "uid"), u);
                }
            }
        }
        return users;
    }

    /** The user (by uid) a token belongs to, or null. */
    public static JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        String uid = State.<String, String>map("tokens").get(token);
        return uid == null ? null : users().get(uid);
    }

    /** A user by user name or bound mobile, or null. */
    public static JsonObject find(String nameOrMobile) {
        if (nameOrMobile == null || nameOrMobile.isEmpty()) return null;
        for (JsonObject u : users().values()) {
            if (nameOrMobile.equals(Games.s(u, "username")) || nameOrMobile.equals(Games.s(u, "mobile"))) return u;
        }
        return null;
    }

    /** A new user; null if the name is taken. */
    public static synchronized JsonObject create(String username, String passwordMd5, String mobile) {
        if (find(username) != null || (mobile != null && !mobile.isEmpty() && find(mobile) != null)) return null;
        JsonObject u = new JsonObject();
        String uid = String.valueOf(State.nextId());
        u.addProperty("uid", uid);
        u.addProperty("username", username);
        u.addProperty("nickname", username);
        u.addProperty("pwd", passwordMd5);
        u.addProperty("mobile", mobile == null ? "" : mobile);
        u.addProperty("birth", "");
        u.addProperty("gender", 0);
        u.addProperty("avatar", Data.url("files/avatars/default.png"));
        u.addProperty("renamable", true);
        users().put(uid, u);
        Log.info("new user " + username + " (uid " + uid + ")");
        return u;
    }

    public static void delete(JsonObject u) {
        String uid = Games.s(u, "uid");
        users().remove(uid);
        State.<String, String>map("tokens").values().removeIf(uid::equals);
    }

    public static boolean passwordMatches(JsonObject u, String plain) {
        return u != null && Sign.md5(plain).equalsIgnoreCase(Games.s(u, "pwd"));
    }

    /** Issues a new token for the user. */
    public static String newToken(JsonObject u) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        String token = sb.toString();
        State.<String, String>map("tokens").put(token, Games.s(u, "uid"));
        return token;
    }

    /** LoginInfo: {script, token, userinfo{username, nickname, uid, avatar, mobile, birth, gender, renamable}}. */
    public static JsonObject loginInfo(JsonObject u, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("username", Games.s(u, "username"));
        info.addProperty("nickname", Games.s(u, "nickname"));
        info.addProperty("uid", Games.s(u, "uid"));
        info.addProperty("avatar", Games.s(u, "avatar"));
        info.addProperty("mobile", Games.s(u, "mobile"));
        info.addProperty("birth", Games.s(u, "birth"));
        info.addProperty("gender", u.has("gender") ? u.get("gender").getAsInt() : 0);
        info.addProperty("renamable", !u.has("renamable") || u.get("renamable").getAsBoolean());
        JsonObject o = new JsonObject();
        o.addProperty("script", "");
        o.addProperty("token", token);
        o.add("userinfo", info);
        return o;
    }

    // ---- SMS codes ----------------------------------------------------------------------------------------------

    /** Makes a 6-digit code for the phone, prints it in the log and remembers it. */
    public static String sendCode(String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        State.<String, String>map("sms").put(phone, code);
        Log.info("SMS code for " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** The last code made for the phone (tests read it here, as a user reads the SMS), or null. */
    public static String lastCode(String phone) {
        if (StubServer.isRemote()) {
            try {
                String c = StubServer.control("sms?phone=" + phone);
                return "null".equals(c) ? null : c;
            } catch (Exception e) {
                return null;
            }
        }
        return State.<String, String>map("sms").get(phone);
    }

    /** True if the code is the phone's last code; a matching code is used up. */
    public static boolean checkCode(String phone, String code) {
        if (phone == null || code == null) return false;
        return State.<String, String>map("sms").remove(phone, code.trim());
    }
}
