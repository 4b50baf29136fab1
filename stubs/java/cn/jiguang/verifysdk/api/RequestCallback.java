// Stand-in for JVerification (not served by any registry reachable here; plain stand-in): result of init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
