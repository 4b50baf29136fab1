package com.jaldevex.install.data;

import f.c.b.y.c_2;

import java.util.List;

/**
 * Response wrapper whose data holds two lists, flash and libao; creattime is read as an int.
 */
public class GiftInstallData {

    @c_2("creattime")
    public int creattime;
    @c_2("data")
    public DataDTO data;
    @c_2("msg")
    public String msg;
    @c_2("status")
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
     * Either list may be absent from the JSON and then stays null.
     */
    public static class DataDTO {
        @c_2("flash")
        public List<FlashDTO> flash;
        @c_2("libao")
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
         * Flash entry: time, one image and two title lines, all kept as strings.
         */
        public static class FlashDTO {
            @c_2("time")
            public String time;
            @c_2("img1")
            public String img1;
            @c_2("title1")
            public String title1;
            @c_2("title2")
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
         * Gift entry for one game; its nested list holds the individual items.
         */
        public static class LibaoDTO {
            @c_2("gameid")
            public String gameid;
            @c_2("cover")
            public String cover;
            @c_2("time")
            public String time;
            @c_2("title1")
            public String title1;
            @c_2("title2")
            public String title2;
            @c_2("list")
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

            public List<ListDTO> getList() {
                return list;
            }

            public void setList(List<ListDTO> list) {
                this.list = list;
            }

            /**
             * Single item; status is an int, while id stays a string.
             */
            public static class ListDTO {
                @c_2("id")
                public String id;
                @c_2("title")
                public String title;
                @c_2("content")
                public String content;
                @c_2("status")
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
