/*
 * Models a reply that bundles two lists: flash entries and libao entries, where each libao entry
 * carries its own list of items. Gson fills the nested static classes from the JSON by the keys
 * named in each SerializedName. No method computes anything, and each getter hands back the stored
 * reference, including the lists themselves.
 */
package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftInstallData {

    /**
     * This is held as an int, so a JSON number beyond the int range, or text that is not numeric,
     * makes Gson fail the parse.
     */
    @SerializedName("creattime")
    public int creattime;
    @SerializedName("data")
    public DataDTO data;
    @SerializedName("msg")
    public String msg;
    /**
     * This is the reply-level success flag, separate from the int status kept on each ListDTO
     * item.
     */
    @SerializedName("status")
    public boolean status;

    public int getCreattime() {
        return creattime;
    }

    public void setCreattime(int creattime) {
        this.creattime = creattime;
    }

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
     * If the flash or libao key is absent, the matching list stays null rather than empty, so
     * callers should check it before iterating.
     */
    public static class DataDTO {
        @SerializedName("flash")
        public List<FlashDTO> flash;
        @SerializedName("libao")
        public List<LibaoDTO> libao;

        public List<FlashDTO> getFlash() {
            return flash;
        }

        public void setFlash(List<FlashDTO> flash) {
            this.flash = flash;
        }

        public List<LibaoDTO> getLibao() {
            return libao;
        }

        public void setLibao(List<LibaoDTO> libao) {
            this.libao = libao;
        }

        /**
         * Holds one flash entry; title1 and title2 are two separate text fields, and no rule here
         * ties one to the other.
         */
        public static class FlashDTO {
            @SerializedName("time")
            public String time;
            @SerializedName("img1")
            public String img1;
            @SerializedName("title1")
            public String title1;
            @SerializedName("title2")
            public String title2;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getImg1() {
                return img1;
            }

            public void setImg1(String img1) {
                this.img1 = img1;
            }

            public String getTitle1() {
                return title1;
            }

            public void setTitle1(String title1) {
                this.title1 = title1;
            }

            public String getTitle2() {
                return title2;
            }

            public void setTitle2(String title2) {
                this.title2 = title2;
            }
        }

        /**
         * Holds one libao entry, which repeats the time, title1 and title2 keys of FlashDTO, adds
         * gameid and cover, and nests a further list of ListDTO items.
         */
        public static class LibaoDTO {
            @SerializedName("gameid")
            public String gameid;
            @SerializedName("cover")
            public String cover;
            @SerializedName("time")
            public String time;
            @SerializedName("title1")
            public String title1;
            @SerializedName("title2")
            public String title2;
            /**
             * Items are nested under each libao entry, so walking all of them takes two loops: one
             * over libao, then one over each entry's list.
             */
            @SerializedName("list")
            public List<ListDTO> list;

            public String getGameid() {
                return gameid;
            }

            public void setGameid(String gameid) {
                this.gameid = gameid;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getTitle1() {
                return title1;
            }

            public void setTitle1(String title1) {
                this.title1 = title1;
            }

            public String getTitle2() {
                return title2;
            }

            public void setTitle2(String title2) {
                this.title2 = title2;
            }

            /**
             * Returns the stored list itself, so changes made through it show up in this object.
             */
            public List<ListDTO> getList() {
                return list;
            }

            public void setList(List<ListDTO> list) {
                this.list = list;
            }

            /**
             * Holds a single item in a libao entry's list; id is a string here, so compare it with
             * equals, not as a number.
             */
            public static class ListDTO {
                @SerializedName("id")
                public String id;
                @SerializedName("title")
                public String title;
                @SerializedName("content")
                public String content;
                /**
                 * Item status is an int and defaults to 0 when the key is missing from the JSON.
                 */
                @SerializedName("status")
                public int status;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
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

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }
            }
        }
    }
}
