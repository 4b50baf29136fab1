// Stand-in for JVerification (not served by any registry reachable here; plain stand-in): one-tap login is not available, so every request reports failure on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** Codes reported here; success would be 8000 (init), 7000 (preLogin), 6000 (loginAuth). */
    static final int INIT_FAILED = 8004;
    static final int PRELOGIN_FAILED = 7001;
    static final int LOGIN_FAILED = 6001;
    private static final String UNAVAILABLE = "one-tap login not available";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        MAIN.post(() -> callback.onResult(INIT_FAILED, UNAVAILABLE));
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Always false here; the real SDK reports whether this network and SIM allow one-tap login.
     */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        MAIN.post(() -> listener.onResult(PRELOGIN_FAILED, UNAVAILABLE));
    }

    public static void clearPreLoginCache() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        MAIN.post(() -> listener.onResult(LOGIN_FAILED, UNAVAILABLE, null));
    }

    public static void dismissLoginAuthActivity() {
    }
}
