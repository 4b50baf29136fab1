/*
 * Models a reply that returns a list of gift records through Gson: status and msg describe the
 * reply, and data holds one DataDTO per record. Unlike the single-object detail reply, data here
 * is a List, which stays null if the key is missing.
 */
package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftMyData {
    @SerializedName("data")
    public List<DataDTO> data;
    @SerializedName("msg")
    public String msg;
    @SerializedName("status")
    public boolean status;

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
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

    public static class DataDTO {
        @SerializedName("gid")
        public String gid;
        /**
         * This is stored as an int from the JSON; Gson leaves it at 0 when the key is absent, so a
         * missing value reads the same as 0.
         */
        @SerializedName("istimeout")
        public int istimeout;
        /**
         * code is held as text; no check or format is applied to it here.
         */
        @SerializedName("code")
        public String code;
        @SerializedName("addtime")
        public String addtime;
        @SerializedName("cover")
        public String cover;
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        /**
         * The record carries three separate identifiers, id, gid and gameid, all as strings; each
         * comes from its own JSON key and none is derived from another.
         */
        @SerializedName("id")
        public String id;
        @SerializedName("gameid")
        public String gameid;
        /**
         * con and content are bound to different JSON keys and hold independent strings, so
         * filling one never fills the other.
         */
        @SerializedName("con")
        public String con;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public int getIstimeout() {
            return istimeout;
        }

        public void setIstimeout(int istimeout) {
            this.istimeout = istimeout;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGameid() {
            return gameid;
        }

        public void setGameid(String gameid) {
            this.gameid = gameid;
        }

        public String getCon() {
            return con;
        }

        public void setCon(String con) {
            this.con = con;
        }
    }
}
