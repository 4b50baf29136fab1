/*
 * Holds one download task's game metadata and progress, starting with empty strings rather than
 * nulls for the image, file path and game id. addObbPath keeps a small list of OBB paths in which
 * a newer path replaces an older one instead of piling up, and tryToGameItemData turns the record
 * into a GameItemData for display.
 */
package com.jaldevex.install.data;

import android.graphics.Bitmap;

import app.analytics.ApiUrls;
import app.install.ApkInstaller;

public class DownloadData {

    /**
     * Task id; the constructor leaves it at 0.
     */
    public int id;
    public String name;
    public String img;
    public Bitmap bmpimg;
    public String version;
    public String downurl;
    public String filepath;
    public String filesize;
    public String filetype;
    /**
     * Download progress; starts at 0.
     */
    public float fdownprogress;
    public String type;
    public String packagename;
    public String android_version;//支持的最低系统版本。
    public String gameid;

    public String tags;
    public int downtype = 0;
    public int versioncode;
    public float lsize = 0;//已下载的文件大小。

    public String[] obbPaths;
    public Sources sources = Sources.NORMAL;
    public String isbanhao;

    /**
     * 下载来源：普通游戏或模拟器游戏
     */
    public enum Sources {
        NORMAL, EMULATOR
    }

    /**
     * Sets empty strings so callers can use img, filepath and gameid without null checks; the
     * other strings stay null until set.
     */
    public DownloadData()
    {
        img = "";
        bmpimg = null;
        filepath = "";
        fdownprogress = 0;
        lsize = 0;
        downtype = 0;
        gameid = "";
    }


    /**
     * 如果是新的 obb 路径，则加进去
     *
     * @return 这个 DownloadData, 支持链式调用
     */
    public DownloadData addObbPath(String newPath) {
        // Each existing entry is checked in order, and the first one for which
        // ApkInstaller.isNewerObb(newPath, entry) is true is overwritten in place, so the array
        // does not grow.
        if (obbPaths != null) {
            for (int i = 0; i < obbPaths.length; i++) {
                if (ApkInstaller.isNewerObb(newPath, obbPaths[i])) {
                    obbPaths[i] = newPath;
                    return this;
                }
            }

            // With no match the array grows by one slot, keeping old order; for example, two paths
            // with no match become three, with newPath at index 2.
            String[] newObbPaths = new String[obbPaths.length + 1];
            System.arraycopy(obbPaths, 0, newObbPaths, 0, obbPaths.length);
            obbPaths = newObbPaths;
        } else {
            // The first path creates a one-slot array, filled by the shared assignment below.
            obbPaths = new String[1];
        }
        obbPaths[obbPaths.length - 1] = newPath;
        return this;
    }

    /**
     * Returns null instead of throwing when building the item fails, including any failure while
     * parsing filesize into a long.
     */
    public GameItemData tryToGameItemData() {
        try {
            return new GameItemData(
                    gameid,
                    img,
                    name,
                    type,
                    (long) ApiUrls.parseSize(filesize),
                    tags,
                    downurl,
                    android_version);
        } catch (Exception ignore) {
            return null;
        }
    }
}
