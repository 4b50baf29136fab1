// Stand-in for JVerification (not served by any registry reachable here; plain stand-in): result of preLogin.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
