// Stub server: the signing rule the app's calls use: md5 (lower-case hex of the UTF-8 bytes) of
// "key-value-key-value...-action-X" followed by a placeholder salt, checked the same way here.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Sign {
    /** LoginActivity's salt. */
    public static final String SALT = "YOUR_SIGN_SALT";
    /** AppNoPassActivity's secret. */
    public static final String SECRET = "YOUR_SIGN_SECRET";
    public static final String EX_ID = "YOUR_EX_ID";

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks r's "signature" against md5 of the pattern with each {name} replaced by r.param(name), plus the salt.
     * Example: check(r, "username-{username}-time-{time}-passwd-{passwd}-from-feedearn-action-login", SALT).
     */
    public static boolean check(Req r, String pattern, String salt) {
        String sig = r.param("signature");
        if (sig == null) return false;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            int open = pattern.indexOf('{', i);
            if (open < 0) {
                sb.append(pattern, i, pattern.length());
                break;
            }
            int close = pattern.indexOf('}', open);
            sb.append(pattern, i, open);
            sb.append(r.param(pattern.substring(open + 1, close), ""));
            i = close + 1;
        }
        boolean ok = md5(sb.toString() + salt).equalsIgnoreCase(sig.trim());
        if (!ok) Log.info("bad signature for " + r.path + " " + r.param("action", ""));
        return ok;
    }

    /**
     * The rule of the account calls (login, jiguanglogin, mobileEmailInterface, forgotpasswd, register...): every
     * query/form parameter except "signature", in descending key order, as "key-value" joined by "-", then the salt
     * (e.g. "username-u-time-t-passwd-p-from-feedearn-action-login" + SALT). A value sent URL-encoded on top of the
     * form encoding (jiguanglogin's loginToken) is also tried decoded. Either placeholder salt is accepted.
     */
    public static boolean checkSorted(Req r) {
        String sig = r.param("signature");
        if (sig == null || sig.isEmpty()) return false;
        java.util.TreeMap<String, String> all = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        all.putAll(r.form);
        all.putAll(r.query);
        all.remove("signature");
        for (int pass = 0; pass < 2; pass++) {
            StringBuilder sb = new StringBuilder();
            for (java.util.Map.Entry<String, String> e : all.entrySet()) {
                if (sb.length() > 0) sb.append('-');
                sb.append(e.getKey()).append('-').append(pass == 0 ? e.getValue() : Req.decode(e.getValue()));
            }
            for (String salt : new String[]{SALT, SECRET}) {
                if (md5(sb + salt).equalsIgnoreCase(sig.trim())) return true;
            }
        }
        Log.info("bad signature for " + r.path + " action=" + r.param("action", ""));
        return false;
    }
}
