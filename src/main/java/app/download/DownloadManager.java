/*
 * Keeps an in-memory map of download tasks keyed by URL and works out where each task saves its
 * file. The directory and file name are optional: if either is missing, the default directory
 * under external storage or a name derived from the URL is used. Pause, resume and cancel look
 * each URL up in the map and skip any URL that has no task. A single shared instance is created
 * lazily through getInstance.
 */
package app.download;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// 下载管理类
public class DownloadManager {

    public static DownloadManager instance;
    /**
     * Keyed by URL, so adding a second task for the same URL replaces the earlier entry without
     * calling cancel on it.
     */
    public Map<String, DownloadTask> tasks = new HashMap<>();
    public String saveDirectory;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addTask(String url, DownloadListener listener) {
        addTaskWithPaths(url, null, null, listener);
    }

    public void addTaskWithPaths(String url, String directory, String fileName, DownloadListener listener) {
        // A null or empty directory or file name falls back to the default, so callers may pass
        // null for either one.
        String actualDirectory = TextUtils.isEmpty(directory) ? getDefaultDirectory() : directory;
        String actualFileName = TextUtils.isEmpty(fileName) ? buildFileName(url) : fileName;
        DownloadTarget target = new DownloadTarget(url, actualDirectory, actualFileName);
        DownloadTask task = new DownloadTask(target, listener);
        tasks.put(url, task);
    }

    public void cancelTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).cancel();
            }
        }
    }

    public boolean hasTask(String url){
        return tasks.containsKey(url);
    }

    public void pauseTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).stopJobs();
            }
        }
    }

    public void resumeTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).start();
            }
        }
    }

    public void removeTask(String url) {
        tasks.remove(url);
    }

    /**
     * Computed on the first call and cached in saveDirectory. It ends with a separator so that a
     * file name can be appended directly.
     */
    public String getDefaultDirectory() {
        if (TextUtils.isEmpty(saveDirectory)) {
            saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"xapkinstall"+File.separator;
        }
        return saveDirectory;
    }

    public static String buildFileName(String url) {
        int idIndex = url.indexOf("id=");
        int paramStartIndex = url.indexOf("?");
        int lastPathIndex = url.lastIndexOf("/");
        String fileName;
        String identifier = "";

        if (paramStartIndex > lastPathIndex) {
            fileName = url.substring(lastPathIndex + 1, paramStartIndex);
            if (idIndex != -1) {
                identifier = url.substring(idIndex + 3);
            }
        } else {
            fileName = url.substring(lastPathIndex + 1);
        }

        return identifier + "_" + fileName;
    }
}
