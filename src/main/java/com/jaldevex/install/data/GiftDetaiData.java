/*
 * Models the reply for a single gift detail as plain objects that Gson fills from JSON. The outer
 * class carries the success flag and the message, and the nested DataDTO carries the gift's
 * fields. Nothing is computed: getters and setters only read or write the public fields, so both
 * access paths see the same values.
 */
package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper for one gift detail: status and msg sit beside a single data object, each field
 * bound to the JSON key named in its SerializedName annotation.
 */
public class GiftDetaiData {

    @SerializedName("data")
    public DataDTO data;
    @SerializedName("msg")
    public String msg;
    /**
     * This outer status is a boolean for the reply itself, while DataDTO has its own int status
     * under the same key name; the two are separate values.
     */
    @SerializedName("status")
    public boolean status;

    public DataDTO getData() {
        return data;
    }

    /**
     * Gson fills the field directly, so this setter only matters for code that builds or changes a
     * reply by hand.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Holds the gift fields; with Gson, any key missing from the JSON leaves its field at the Java
     * default, which is null for strings and 0 for the int status.
     */
    public static class DataDTO {
        @SerializedName("cover")
        public String cover;
        @SerializedName("gameid")
        public String gameid;
        @SerializedName("title")
        public String title;
        @SerializedName("lbcode")
        public String lbcode;
        @SerializedName("content")
        public String content;
        @SerializedName("instruction")
        public String instruction;
        @SerializedName("gid")
        public String gid;
        @SerializedName("gname")
        public String gname;
        /**
         * Counts are kept as text, so any arithmetic on totalnum or usednum needs parsing first
         * and must handle null or non-numeric text.
         */
        @SerializedName("totalnum")
        public String totalnum;
        @SerializedName("usednum")
        public String usednum;
        /**
         * Start and end times are stored as raw strings, with no parsing or format check here.
         */
        @SerializedName("opentime")
        public String opentime;
        @SerializedName("endtime")
        public String endtime;
        /**
         * This field is an int, so Gson needs a number or numeric text here; any other value makes
         * the whole parse fail.
         */
        @SerializedName("status")
        public int status;
        /**
         * The three seo fields are the only ones whose Java name differs from the JSON key; the
         * SerializedName value, not the field name, is what must match the JSON.
         */
        @SerializedName("seo_title")
        public String seoTitle;
        @SerializedName("seo_description")
        public String seoDescription;
        @SerializedName("seo_keywords")
        public String seoKeywords;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getGameid() {
            return gameid;
        }

        public void setGameid(String gameid) {
            this.gameid = gameid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLbcode() {
            return lbcode;
        }

        public void setLbcode(String lbcode) {
            this.lbcode = lbcode;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public String getTotalnum() {
            return totalnum;
        }

        public void setTotalnum(String totalnum) {
            this.totalnum = totalnum;
        }

        public String getUsednum() {
            return usednum;
        }

        public void setUsednum(String usednum) {
            this.usednum = usednum;
        }

        public String getOpentime() {
            return opentime;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getSeoTitle() {
            return seoTitle;
        }

        public void setSeoTitle(String seoTitle) {
            this.seoTitle = seoTitle;
        }

        public String getSeoDescription() {
            return seoDescription;
        }

        public void setSeoDescription(String seoDescription) {
            this.seoDescription = seoDescription;
        }

        public String getSeoKeywords() {
            return seoKeywords;
        }

        public void setSeoKeywords(String seoKeywords) {
            this.seoKeywords = seoKeywords;
        }
    }
}
