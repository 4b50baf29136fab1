/*
 * Holds one game search result and converts it into three other item types: an emulator game item,
 * a general game item and a download record. The fields are public and can also be reached through
 * getters and setters. The converters read the field values at the moment they are called, so set
 * the fields before converting.
 */
package com.jaldevex.install.data;

import app.analytics.ApiUrls;

public class GameSearchData {
    public int id;
    public String title;
    public String img;
    public String type;
    public long size;
    public boolean isDown;
    public int downloadStatus;
    public String url;
    // 来源渠道
    public GameSearchChannel channel;

    public GameSearchChannel getChannel() {
        return channel;
    }

    public void setChannel(GameSearchChannel channel) {
        this.channel = channel;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Only null and number-format errors from ApiUrls.parseSize are swallowed; in that case size keeps its
     * previous value instead of being reset.
     */
    public void setSize(String size) {
        try {
            // The cast narrows the parsed value to long before it replaces the current size.
            this.size = (long) ApiUrls.parseSize(size);
        } catch (NullPointerException | NumberFormatException ignored) {
        }
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * Unlike the other setters, this returns this, so the flag can be set inside a chained
     * expression.
     */
    public GameSearchData setDown(boolean down) {
        isDown = down;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EmulatorGameItemData toEmulatorGameItemData() {
        // The int id is turned into its decimal text, and the last two arguments are always an
        // empty string and null, whatever this object holds.
        return new EmulatorGameItemData(String.valueOf(this.id), this.img, this.title, this.type, this.size, this.url, "", null);
    }

    public GameItemData tryToGameItemData() {
        try {
            // The constructor call is wrapped so that any exception becomes a null return, so
            // callers must check the result.
            return new GameItemData(String.valueOf(id), img, title, type, size, null, url, null, null, null, isDown);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a fresh DownloadData with downtype 1 and an empty filetype; filesize is the long size
     * turned back into text by ApiUrls.formatSize.
     */
    public DownloadData toDownloadData() {
        DownloadData data = new DownloadData();
        data.name = this.title;
        data.img = this.img;
        data.downurl = this.url;
        data.downtype = 1;
        data.filesize = ApiUrls.formatSize(this.size);
        data.filetype = "";
        data.gameid = String.valueOf(this.id);
        data.type = this.type;
        // Only the EMULATOR channel maps to the emulator source; a null channel or any other value
        // falls back to NORMAL.
        data.sources = this.channel == GameSearchChannel.EMULATOR ? DownloadData.Sources.EMULATOR : DownloadData.Sources.NORMAL;
        return data;
    }
}
