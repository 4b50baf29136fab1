/*
 * Gathers one record's settings as flat string fields filled by Gson from JSON, with getters and
 * setters that only read or write those fields. Values come in numbered sets for up to four slots,
 * such as xwurl, xwurl2, xwurl3 and xwurl4, but not every kind of value has all four numbers. No
 * method ties the numbered fields together, so code that needs one slot must pick the fields for
 * that number itself.
 */
package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so instances can be passed whole; every field is a string bound through SerializedName to the
 * JSON key of the same name.
 */
public class ToolData implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
     * or retyping any field changes it, and copies serialized earlier will not read back.
     */
    @SerializedName("id")
    public String id;
    /**
     * xbid and modelid are kept as text even if the JSON sends numbers, because Gson turns a JSON
     * number into a string for a String field.
     */
    @SerializedName("xbid")
    public String xbid;
    @SerializedName("modelid")
    public String modelid;
    @SerializedName("name")
    public String name;
    @SerializedName("keywords")
    public String keywords;
    /**
     * addtime is a raw string with no parsing here, so any date math needs its own conversion.
     */
    @SerializedName("addtime")
    public String addtime;
    /**
     * xwurl and xwgame carry no number, while their siblings below run from xwurl2 to xwurl4 and
     * from xwgame2 to xwgame4.
     */
    @SerializedName("xwurl")
    public String xwurl;
    /**
     * transparent3 and login3 lack the xw prefix that the other fields use, and the JSON key must
     * be spelled the same way for Gson to fill them.
     */
    @SerializedName("transparent3")
    public String transparent3;
    @SerializedName("login3")
    public String login3;
    @SerializedName("xwgame")
    public String xwgame;
    /**
     * xwmobilegame has no numbered siblings, unlike xwgame.
     */
    @SerializedName("xwmobilegame")
    public String xwmobilegame;
    /**
     * Logos run from xwlogo1 to xwlogo4, each numbered, unlike url and game, where the first one
     * is unnumbered.
     */
    @SerializedName("xwlogo1")
    public String xwlogo1;
    @SerializedName("xwpic")
    public String xwpic;
    /**
     * Only xwtransparent1 and xwtransparent4 exist with the xw prefix; the third slot is the
     * prefixless transparent3, and there is no second.
     */
    @SerializedName("xwtransparent1")
    public String xwtransparent1;
    /**
     * Login fields are split the same way: xwlogin1 and xwlogin2 have the prefix, while login3 and
     * login4 do not.
     */
    @SerializedName("xwlogin1")
    public String xwlogin1;
    @SerializedName("xwurl2")
    public String xwurl2;
    @SerializedName("xwgame2")
    public String xwgame2;
    @SerializedName("xwlogo2")
    public String xwlogo2;
    /**
     * Slot three is spread across xwurl3, xwgame3, xwlogo3, transparent3, login3 and the third
     * shortcut fields, which are declared out of order, so field order here says nothing about
     * grouping.
     */
    @SerializedName("xwurl3")
    public String xwurl3;
    @SerializedName("xwgame3")
    public String xwgame3;
    @SerializedName("xwlogin2")
    public String xwlogin2;
    @SerializedName("xwlogo3")
    public String xwlogo3;
    @SerializedName("xwurl4")
    public String xwurl4;
    @SerializedName("xwgame4")
    public String xwgame4;
    @SerializedName("login4")
    public String login4;
    @SerializedName("xwlogo4")
    public String xwlogo4;
    @SerializedName("xwtransparent4")
    public String xwtransparent4;
    /**
     * Shortcut logos and shortcuts both cover all four numbers, from 1 to 4.
     */
    @SerializedName("xwshortcutlogo1")
    public String xwshortcutlogo1;
    @SerializedName("xwshortcutlogo2")
    public String xwshortcutlogo2;
    @SerializedName("xwshortcutlogo3")
    public String xwshortcutlogo3;
    @SerializedName("xwshortcutlogo4")
    public String xwshortcutlogo4;
    /**
     * xwname1 is the only name field, with no numbered siblings.
     */
    @SerializedName("xwname1")
    public String xwname1;
    @SerializedName("xwshortcut1")
    public String xwshortcut1;
    @SerializedName("xwshortcut2")
    public String xwshortcut2;
    @SerializedName("xwshortcut3")
    public String xwshortcut3;
    @SerializedName("xwshortcut4")
    public String xwshortcut4;

    /**
     * Like every accessor below, this returns the field as stored, which is null when its key was
     * absent from the JSON.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters only assign; Gson fills fields by reflection and does not call them, so logic added
     * to a setter won't run during parsing.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getXbid() {
        return xbid;
    }

    public void setXbid(String xbid) {
        this.xbid = xbid;
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getXwurl() {
        return xwurl;
    }

    public void setXwurl(String xwurl) {
        this.xwurl = xwurl;
    }

    public String getTransparent3() {
        return transparent3;
    }

    public void setTransparent3(String transparent3) {
        this.transparent3 = transparent3;
    }

    public String getLogin3() {
        return login3;
    }

    public void setLogin3(String login3) {
        this.login3 = login3;
    }

    public String getXwgame() {
        return xwgame;
    }

    public void setXwgame(String xwgame) {
        this.xwgame = xwgame;
    }

    public String getXwmobilegame() {
        return xwmobilegame;
    }

    public void setXwmobilegame(String xwmobilegame) {
        this.xwmobilegame = xwmobilegame;
    }

    public String getXwlogo1() {
        return xwlogo1;
    }

    public void setXwlogo1(String xwlogo1) {
        this.xwlogo1 = xwlogo1;
    }

    public String getXwpic() {
        return xwpic;
    }

    public void setXwpic(String xwpic) {
        this.xwpic = xwpic;
    }

    public String getXwtransparent1() {
        return xwtransparent1;
    }

    public void setXwtransparent1(String xwtransparent1) {
        this.xwtransparent1 = xwtransparent1;
    }

    public String getXwlogin1() {
        return xwlogin1;
    }

    public void setXwlogin1(String xwlogin1) {
        this.xwlogin1 = xwlogin1;
    }

    public String getXwurl2() {
        return xwurl2;
    }

    public void setXwurl2(String xwurl2) {
        this.xwurl2 = xwurl2;
    }

    public String getXwgame2() {
        return xwgame2;
    }

    public void setXwgame2(String xwgame2) {
        this.xwgame2 = xwgame2;
    }

    public String getXwlogo2() {
        return xwlogo2;
    }

    public void setXwlogo2(String xwlogo2) {
        this.xwlogo2 = xwlogo2;
    }

    public String getXwurl3() {
        return xwurl3;
    }

    public void setXwurl3(String xwurl3) {
        this.xwurl3 = xwurl3;
    }

    public String getXwgame3() {
        return xwgame3;
    }

    public void setXwgame3(String xwgame3) {
        this.xwgame3 = xwgame3;
    }

    public String getXwlogin2() {
        return xwlogin2;
    }

    public void setXwlogin2(String xwlogin2) {
        this.xwlogin2 = xwlogin2;
    }

    public String getXwlogo3() {
        return xwlogo3;
    }

    public void setXwlogo3(String xwlogo3) {
        this.xwlogo3 = xwlogo3;
    }

    public String getXwurl4() {
        return xwurl4;
    }

    public void setXwurl4(String xwurl4) {
        this.xwurl4 = xwurl4;
    }

    public String getXwgame4() {
        return xwgame4;
    }

    public void setXwgame4(String xwgame4) {
        this.xwgame4 = xwgame4;
    }

    public String getLogin4() {
        return login4;
    }

    public void setLogin4(String login4) {
        this.login4 = login4;
    }

    public String getXwlogo4() {
        return xwlogo4;
    }

    public void setXwlogo4(String xwlogo4) {
        this.xwlogo4 = xwlogo4;
    }

    public String getXwtransparent4() {
        return xwtransparent4;
    }

    public void setXwtransparent4(String xwtransparent4) {
        this.xwtransparent4 = xwtransparent4;
    }

    public String getXwshortcutlogo1() {
        return xwshortcutlogo1;
    }

    public void setXwshortcutlogo1(String xwshortcutlogo1) {
        this.xwshortcutlogo1 = xwshortcutlogo1;
    }

    public String getXwshortcutlogo2() {
        return xwshortcutlogo2;
    }

    public void setXwshortcutlogo2(String xwshortcutlogo2) {
        this.xwshortcutlogo2 = xwshortcutlogo2;
    }

    public String getXwshortcutlogo3() {
        return xwshortcutlogo3;
    }

    public void setXwshortcutlogo3(String xwshortcutlogo3) {
        this.xwshortcutlogo3 = xwshortcutlogo3;
    }

    public String getXwshortcutlogo4() {
        return xwshortcutlogo4;
    }

    public void setXwshortcutlogo4(String xwshortcutlogo4) {
        this.xwshortcutlogo4 = xwshortcutlogo4;
    }

    public String getXwname1() {
        return xwname1;
    }

    public void setXwname1(String xwname1) {
        this.xwname1 = xwname1;
    }

    public String getXwshortcut1() {
        return xwshortcut1;
    }

    public void setXwshortcut1(String xwshortcut1) {
        this.xwshortcut1 = xwshortcut1;
    }

    public String getXwshortcut2() {
        return xwshortcut2;
    }

    public void setXwshortcut2(String xwshortcut2) {
        this.xwshortcut2 = xwshortcut2;
    }

    public String getXwshortcut3() {
        return xwshortcut3;
    }

    public void setXwshortcut3(String xwshortcut3) {
        this.xwshortcut3 = xwshortcut3;
    }

    /**
     * The fourth shortcut slot closes the last numbered set; adding a fifth slot means a new field
     * with its own SerializedName and accessors.
     */
    public String getXwshortcut4() {
        return xwshortcut4;
    }

    public void setXwshortcut4(String xwshortcut4) {
        this.xwshortcut4 = xwshortcut4;
    }
}
