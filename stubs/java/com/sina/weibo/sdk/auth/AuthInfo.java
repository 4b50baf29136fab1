// Stand-in for the Weibo SDK (the served one needs a native library that cannot load here; plain stand-in): the app's Weibo key and redirect address.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
