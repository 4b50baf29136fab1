// Stand-in for the Weibo SDK (the served one needs a native library that cannot load here; plain stand-in): a granted token (never granted here).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;

    /** The authorised user's Weibo id. */
    public String getUid() {
        return uid;
    }
}
