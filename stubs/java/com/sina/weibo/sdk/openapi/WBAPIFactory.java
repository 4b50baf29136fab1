// Stand-in for the Weibo SDK (the served one needs a native library that cannot load here; plain stand-in): no Weibo app is installed, so authorisation ends in onError on the main thread.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            // Ignores AuthInfo, unlike the SDK, which registers it.
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorize(WbAuthListener listener) {
                new Handler(Looper.getMainLooper()).post(() ->
                        listener.onError(new UiError(-1, "Weibo app not installed", null)));
            }
        };
    }
}
