/*
 * Holds a WeChat user-info reply in public fields set directly, with getters for five of them.
 */
package com.jaldevex.install.wxapi.bean;

import java.util.List;

/**
 * Description:微信用户信息 (the answer of sns/userinfo)
 */
public class WxUserInfo {
    public String openid;

    public String nickname;

    /** 1 male, 2 female, 0 unknown. */
    public int sex;

    public String province;

    public String city;

    public String country;

    public String headimgurl;

    /**
     * One string per privilege entry.
     */
    public List<String> privilege;

    /**
     * Set in the reply alongside openid.
     */
    public String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
