/*
 * Mutable holder for the access-token reply: the token, its expiry, a refresh token, the openid
 * and the scope, all kept as strings. Setters return this so calls can be chained. WXEntryActivity
 * reads the token and the openid from it to request the user info.
 */
package com.jaldevex.install.wxapi.bean;

/**
 * Description:AccessToken
 */
public class WxAccessToken {
    public String access_token;

    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    public String expires_in;

    public String refresh_token;

    public String openid;

    public String scope;

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Returns this for chaining, e.g. new WxAccessToken().setAccess_token(t).setOpenid(o) fills
     * both fields in one expression.
     */
    public WxAccessToken setAccess_token(String access_token) {
        this.access_token = access_token;
        return this;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public WxAccessToken setExpires_in(String expires_in) {
        this.expires_in = expires_in;
        return this;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public WxAccessToken setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
        return this;
    }

    public String getOpenid() {
        return openid;
    }

    public WxAccessToken setOpenid(String openid) {
        this.openid = openid;
        return this;
    }

    public String getScope() {
        return scope;
    }

    public WxAccessToken setScope(String scope) {
        this.scope = scope;
        return this;
    }
}
