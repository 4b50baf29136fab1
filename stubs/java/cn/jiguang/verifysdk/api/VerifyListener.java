// Stand-in for JVerification (not served by any registry reachable here; plain stand-in): result of loginAuth: the token on success, else an error message.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
