package com.jaldevex.install.data;

import f.c.b.y.c_2;

/**
 * Response wrapper for one gift detail: status and msg sit beside a single data object, each field
 * bound to the JSON key named in its c_2 annotation.
 */
public class GiftDetaiData {

    @c_2("data")
    public DataDTO data;
    @c_2("msg")
    public String msg;
    @c_2("status")
    public boolean status;

    public DataDTO getData() {
        return data;
    }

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
     * Detail payload; counts and times arrive as strings, while status is an int, separate from
     * the outer boolean status.
     */
    public static class DataDTO {
        @c_2("cover")
        public String cover;
        @c_2("gameid")
        public String gameid;
        @c_2("title")
        public String title;
        @c_2("lbcode")
        public String lbcode;
        @c_2("content")
        public String content;
        @c_2("instruction")
        public String instruction;
        @c_2("gid")
        public String gid;
        @c_2("gname")
        public String gname;
        /**
         * Kept as text, so any arithmetic against usednum needs parsing first.
         */
        @c_2("totalnum")
        public String totalnum;
        @c_2("usednum")
        public String usednum;
        /**
         * Opening and closing times are stored as received, with no parsing here.
         */
        @c_2("opentime")
        public String opentime;
        @c_2("endtime")
        public String endtime;
        @c_2("status")
        public int status;
        @c_2("seo_title")
        public String seoTitle;
        @c_2("seo_description")
        public String seoDescription;
        @c_2("seo_keywords")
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
