/*
 * Tracks download tasks as a list of DownloadData loaded from DownloadDao, starts and pauses them
 * through the task-level app.download.DownloadManager, and installs finished files. init must run
 * first: until then getInstance returns null. init also starts an asynchronous query whose
 * callback fills the list and restarts unfinished tasks. Task events update the matching entry's
 * downtype, progress and file path, save it, and then reach listeners on the main executor.
 * Progress writes to the database are batched through pendingProgressUrls and throttled to about
 * once a second. Installs run on the I/O pool behind a non-cancelable dialog, and the last file
 * and obb paths are kept for onActivityResult.
 */
package app.store.core.data.download;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jaldevex.install.data.DownloadData;

import app.download.db.DownloadDao;
import app.download.DownloadListener;
import app.download.DownloadStatusListener;
import app.install.ApkInstaller;
import app.concurrent.TaskExecutors;
import app.util.AppContextHolder;
import app.util.CollectionUtils;
import app.util.PackageUtils;
import app.ui.MessageDialogFragment;

import xapk.PackageFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import okhttp3.HttpUrl;

/**
 * Keeps the in-memory downloads list in step with DownloadDao and app.download.DownloadManager. It
 * forwards task events to one listener and handler, plus any listeners added.
 */
public class DownloadManager {

    /**
     * Null until the DAO query delivers its list. findTask loads it on demand, and getTaskCount
     * treats null as zero tasks.
     */
    public List<DownloadData> downloads;
    public DownloadDao database = DownloadDao.getInstance();
    public app.download.DownloadManager taskManager = app.download.DownloadManager.getInstance();
    public DownloadStatusListener listener;
    public Handler handler;

    /**
     * Time of the last progress flush, shared by all tasks. Any progress event within 1000 ms of
     * it skips both the save and the listener dispatch, so one busy download can delay another's
     * update.
     */
    public long lastUpdateTime = System.currentTimeMillis();
    /**
     * URLs whose progress changed. The flush walks this list while holding its lock, which a
     * synchronized list requires for iteration. Entries leave only on pause, cancel or completion,
     * so every flush saves each URL still listed whose task is running.
     */
    public List<String> pendingProgressUrls = Collections.synchronizedList(new ArrayList<String>());

    public DownloadManager() {
    }

    public static DownloadManager instance;

    /**
     * Returns null before init has run.
     */
    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public static void init() {
        // Each call builds a fresh manager and starts a new load. Callers of getInstance see the
        // new manager at once, before its list arrives.
        instance = new DownloadManager();
        instance.loadAndRestore();
    }

    public final void loadAndRestore() {
        // The list arrives later through the callback, so downloads stays null until then.
        database.queryDownloads(list -> {
            downloads = list;
            restoreTasks();
        });
    }

    /**
     * 恢复任务
     */
    public final void restoreTasks() {
        // A downtype below 3 counts as unfinished: it is set to 1 and re-added, which resumes the
        // task. A downtype of 4 becomes 3 and is saved.
        for (DownloadData task : downloads) {
            if (task.downtype < 3) {
                // 只操作未完成的任务
                task.downtype = 1;
                // Passing null overwrites this.handler, so a handler set earlier by setCallbacks
                // is dropped. Any error message returned by addTask is ignored here.
                addTask(null, task);
            } else if (task.downtype == 4) {
                task.downtype = 3;
                saveTask(task);
            }
        }
    }

    public void saveTask(DownloadData task) {
        // 将任务下载状态保存数据库
        database.updateDownload(task, task.id);
    }

    /**
     * The screens' listeners (besides the one of setCallbacks): each, and the one of setCallbacks,
     * hears every task event on the main thread. A listener is added once however often it is added.
     */
    public final List<DownloadStatusListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * contains uses equals, so a listener equal to one already held is not added again. Null is
     * ignored.
     */
    public void addListener(DownloadStatusListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(DownloadStatusListener l) {
        listeners.remove(l);
    }

    /**
     * Each event posts one runnable to the main executor. It calls the setCallbacks listener
     * first, read when the runnable runs, then the added listeners in insertion order. The
     * copy-on-write list lets listeners be removed while this loop runs.
     */
    private void dispatch(java.util.function.Consumer<DownloadStatusListener> event) {
        TaskExecutors.getInstance().getMainExecutor().execute(() -> {
            if (listener != null) {
                event.accept(listener);
            }
            for (DownloadStatusListener l : listeners) {
                event.accept(l);
            }
        });
    }

    /** The number of download tasks (the download badge). */
    public int getTaskCount() {
        return downloads == null ? 0 : downloads.size();
    }

    /**
     * A screen's result: coming back from the install-permission settings (request 10999 or
     * 20000) installs the file that was waiting for it.
     */
    public void onActivityResult(android.app.Activity activity, int requestCode, int resultCode, android.content.Intent data) {
        // filePath and obbPaths hold whatever installApp or installFile stored last, so this
        // retries the most recent install. An empty path, or an activity that is not a
        // FragmentActivity, does nothing.
        if ((requestCode == 10999 || requestCode == 20000) && !TextUtils.isEmpty(filePath)
                && activity instanceof FragmentActivity) {
            installFile((FragmentActivity) activity, filePath, obbPaths);
        }
    }

    /**
     * 设置监听器和handler
     */
    public void setCallbacks(Handler handler, DownloadStatusListener listener) {
        // addTask overwrites this handler on every call, including with null.
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * 添加一个下载任务
     *
     * @param handler 用来更新界面 如果根本不需要界面 可以传null
     * @param task    要添加的任务
     */
    public String addTask(Handler handler, DownloadData task) {
        // Returns null on success, or a user-facing message for a bad URL or a URL that is already
        // queued. HttpUrl.parse returns null for anything that is not a well-formed http or https
        // URL.
        if (task.downurl == null) {
            return "下载地址错误";
        }
        if (HttpUrl.parse(task.downurl) == null) {
            return "下载地址错误";
        }
        // The handler is stored on the manager rather than per task, so the latest caller's
        // handler receives messages for every task.
        DownloadManager.this.handler = handler;
        // 先将下载任务加入数据库
        addOrUpdateTask(task);
        // The task has already been written by addOrUpdateTask at this point, so a refused
        // duplicate still updates its stored row.
        if (taskManager.hasTask(task.downurl)) {
            return "重复添加任务";
        }
        taskManager.addTask(task.downurl, new DownloadListener() {
            @Override
            public void onProgress(final String url, long total, long progress) {
                // The counts give a fraction from 0 to 1; for example, 2,500,000 of 10,000,000
                // gives 0.25. With a total of 0, the double division yields NaN or infinity rather
                // than throwing.
                float fdownprogress = (float) ((double) progress / total);
                // 延时刷新数据库
                String alreadyPending = CollectionUtils.find(pendingProgressUrls, url::equals);
                if (alreadyPending == null) {
                    pendingProgressUrls.add(url);
                }
                final DownloadData task = findTask(url);
                if (task != null) {
                    task.fdownprogress = fdownprogress;
                    task.lsize = progress;
                }
                // Example: after a flush at 0 ms, an event at 400 ms saves nothing and notifies no
                // one. An event at 1200 ms then flushes, and that flush carries the 400 ms values
                // too, because they sit on the same task object.
                if (System.currentTimeMillis() - lastUpdateTime < 1000) {
                    return; // 一秒内不重复刷新 保留一秒内的刷新操作 等待一秒后处理下一次刷新
                }
                // 刷新
                TaskExecutors.getInstance().getIoPool().execute(() -> {
                    // Only tasks whose downtype is 1 are saved. The list is held while it is walked.
                    synchronized (pendingProgressUrls) {
                        for (String pendingUrl : pendingProgressUrls) {
                            DownloadData pendingTask = findTask(pendingUrl);
                            if (pendingTask != null && pendingTask.downtype == 1) {
                                saveTask(pendingTask);
                            }
                        }
                    }
                });

                // Set once the flush has been queued, not once it has finished.
                lastUpdateTime = System.currentTimeMillis();
                // 界面回调
                dispatch(l -> l.onProgress(url, total, fdownprogress));
            }

            @Override
            public void onStart(String url) {
                // 更新任务状态 并保存到数据库
                DownloadData task = findTask(url);
                // Marks the task as running (downtype 1) when it starts.
                if (task != null) {
                    task.downtype = 1;
                    saveTask(task);
                }
                // 界面回调
                dispatch(l -> l.onStart(url));
            }

            // Drops the URL from the flush queue so no later flush saves this task, then tells
            // listeners.
            @Override
            public void onPause(String url) {
                // 界面回调
                pendingProgressUrls.remove(url);
                dispatch(l -> l.onPause(url));
            }

            @Override
            public void onComplete(final String url, String file) {

                // For an unknown URL the event ends here, so listeners never hear of that
                // completion.
                final DownloadData task = findTask(url);
                if (task == null) {
                    return;
                }

                // 文件下载完成后 更新任务状态 并保存到数据库
                task.filepath = file;
                task.downtype = 3;
                task.fdownprogress = 1.0f;
                // Saved at once rather than through the throttled flush, so the final state is
                // written even inside the 1000 ms window.
                database.updateDownload(task, task.id);
                // 刷新完成 从等待队列移除
                CollectionUtils.removeIf(pendingProgressUrls, url::equals);
                // Message 1 is the same refresh signal that addOrUpdateTask sends.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                // 界面回调
                dispatch(l -> l.onFinish(url, file));
            }

            // Cancel only removes the URL from the flush queue. The task stays in downloads and
            // the database, and listeners are not told.
            @Override
            public void onCancel(String url) {
                pendingProgressUrls.remove(url);
            }

            // An error only shows a toast. downtype is left unchanged and no listener is called.
            @Override
            public void onError(String url, Exception e) {
                // 提示错误信息
                AppContextHolder.INSTANCE
                        .makeToast(e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Starts the task just registered. restoreTasks depends on this to resume unfinished work.
        taskManager.resumeTasks(task.downurl);
        return null;
    }

    /**
     * 暂停任务
     *
     * @param url 任务所对应的url
     */
    public void pause(String url) {
        // An empty URL is ignored. The URL must not be null.
        if (!url.isEmpty()) {
            getInstance().taskManager.pauseTasks(url);
            // 更新任务状态 并保存到数据库
            DownloadData task = findTask(url);
            if (task != null) {
                // This is the only place downtype 2 is written. restoreTasks later treats it as
                // unfinished, below 3, and restarts the task.
                task.downtype = 2;
                database.updateDownload(task, task.id);
            }
        }
    }

    /**
     * 开始任务
     *
     * @param url 任务所对应的url
     */
    public void start(String url) {
        if (!url.isEmpty()) {
            taskManager.resumeTasks(url);
            // 更新任务状态 并保存到数据库
            DownloadData task = findTask(url);
            if (task != null) {
                task.downtype = 1;
                database.updateDownload(task, task.id);
            }
        }
    }

    /**
     * 添加或更新任务
     */
    public void addOrUpdateTask(DownloadData task) {
        // 首先根据url查询任务是否已添加
        DownloadData oldTask = findTask(task.downurl);
        // A new URL is appended to the list and inserted. For a known URL the old list entry is
        // kept, and the row under task.id is updated from the passed object, which may not be the
        // instance held in the list.
        if (oldTask == null) {
            // 未添加
            // 先将该任务加入集合
            downloads.add(task);
            // 再将该任务加入数据库
            database.insertDownload(task);
        } else {
            // 更新任务
            database.updateDownload(task, task.id);
        }
        // 同时更新界面
        if (handler != null) {
            // Message 1 asks the screen holding the handler to refresh.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 删除任务
     *
     * @param id 任务ID
     */
    public void removeTask(int id) {
        // The break right after remove leaves the loop before the iterator advances again. The
        // downloaded file stays on disk; deleteFile removes it separately.
        for (DownloadData task : downloads) {
            if (task.id == id) {
                downloads.remove(task);
                database.deleteDownload(id);
                taskManager.removeTask(task.downurl);
                break;
            }
        }
    }

    /**
     * 取消下载任务
     *
     * @param url 下载地址
     */
    public void cancelDownload(String url) {
        // Only the task manager is told. The list entry and database row remain until removeTask.
        if (!url.isEmpty()) {
            getInstance().taskManager.cancelTasks(url);
        }
    }

    /**
     * 删除本地文件
     *
     * @param filepath 文件路径
     */
    public void deleteFile(String filepath) {
        try {
            if (!filepath.isEmpty()) {
                File file = new File(filepath);
                if (file.exists()) {
                    // The result of delete is ignored. A null path throws NullPointerException,
                    // which is caught and printed below.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据URL查找下载任务
     *
     * @param url 下载地址
     * @return DownloadData
     */
    public DownloadData findTask(final String url) {

        // If the list was never loaded, the calling thread waits up to 5 seconds for loadTasks to
        // notify. After a timeout or an interrupt it carries on, and it returns null if the list
        // is still missing.
        if (downloads == null) {
            // A new lock object on each call, shared only with this call's callback.
            Object lock = new Object();
            synchronized (lock) {
                try {
                    loadTasks(list -> {
                        synchronized (lock) {
                            lock.notify();
                        }
                    });
                    lock.wait(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // 获取所有任务 然后进行查找
        if (downloads == null) {
            return null;
        }
        for (DownloadData task : downloads) {
            if (task.downurl.equals(url)) {
                return task; // 返回找到的第一个任务 没找到返回null
            }
        }
        return null;
    }

    /**
     * 判断文件是否存在
     *
     * @param downloadfile 文件路径
     */
    public boolean fileExists(String downloadfile) {
        // An empty path gives false without touching the disk.
        if (!downloadfile.isEmpty()) {
            return new File(downloadfile).exists();
        }
        return false;
    }

    /**
     * Replaces downloads with the fresh list before calling back. Unlike loadAndRestore, it
     * restarts no tasks.
     */
    public void loadTasks(DownloadListCallback callback) {
        database.queryDownloads(list -> {
            downloads = list;
            if (callback != null) {
                callback.onLoaded(list);
            }
        });
    }

    public boolean isLoaded() {
        return downloads != null;
    }

    public interface DownloadListCallback {
        void onLoaded(List<DownloadData> list);
    }

    public final File extractIcon(String path) {
        return PackageFormats.extractIcon(path);
    }

    public File getIconFile(String path) {
        if (!path.isEmpty()) {
            return extractIcon(path);
        }
        return null;
    }

    /**
     * The last install request, kept so onActivityResult can retry it after the install-permission
     * screen returns.
     */
    public String filePath;
    public String[] obbPaths;

    public Map<String, String[]> getObbMap() {
        // A one-entry immutable map; a null filePath is allowed as its key.
        return Collections.singletonMap(filePath, obbPaths);
    }

    /**
     * Both branches store filePath. obbPaths is set to null when the task has none, so paths from
     * an earlier install are not carried over.
     */
    public void installApp(FragmentActivity context, DownloadData task) {
        if (TextUtils.isEmpty(task.filepath)) {
            Toast.makeText(context, "安装失败，文件路径错误", Toast.LENGTH_LONG).show();
        } else {
            if (task.obbPaths == null || task.obbPaths.length == 0) {
                filePath = task.filepath;
                obbPaths = null;
            } else {
                filePath = task.filepath;
                obbPaths = task.obbPaths;
            }

            DialogFragment dialog = MessageDialogFragment.newInstance("正在安装...");
            dialog.setCancelable(false);
            FragmentManager manager = context.getSupportFragmentManager();
            // Showing the dialog after state is saved would throw, so the dialog is skipped then,
            // but the install still runs.
            if (!manager.isStateSaved()) {
                dialog.show(manager, MessageDialogFragment.TAG);
            }
            Runnable run = () -> {
                // An .obb download is copied rather than installed. The name checked by
                // matchObbName is built from task.name plus .obb, while the copy uses the file
                // path.
                if (task.filepath.endsWith(".obb")) {
                    String fileName = task.name + ".obb";
                    Matcher matcher = ApkInstaller.matchObbName(fileName);
                    if (matcher == null) {
                        context.runOnUiThread(() ->
                                Toast.makeText(context, "obb名称错误", Toast.LENGTH_LONG).show());
                        return;
                    }
                    boolean copied = ApkInstaller.copyObbFiles(task.filepath);
                    context.runOnUiThread(() ->
                            Toast.makeText(context, "安装obb" + (copied ? "成功" : "失败"), Toast.LENGTH_LONG).show());
                } else {
                    PackageInfo pkgInfo = PackageUtils.findInstalledPackage(context, task.packagename);
                    // Skips the install when the installed versionCode is equal or newer. For
                    // example, installed 120 against task 120 shows the up-to-date toast.
                    if (pkgInfo != null && pkgInfo.versionCode >= task.versioncode) {
                        context.runOnUiThread(() -> Toast.makeText(context, "已是最新版本，无需安装", Toast.LENGTH_LONG).show());
                    } else {
                        ApkInstaller.installFile(context, new File(task.filepath), task.obbPaths);
                    }
                }
                context.runOnUiThread(() -> {
                    // getFragmentManager is null when the dialog was never shown or has already
                    // been removed, and the dismiss is skipped then.
                    if (dialog.getFragmentManager() != null) {
                        dialog.dismissAllowingStateLoss();
                    }
                });
            };
            // The runnable does the file work on the I/O pool, and every toast and the dismiss are
            // posted back with runOnUiThread.
            TaskExecutors.getInstance().getIoPool().execute(run);
        }
    }

    /**
     * Follows the same flow as installApp but for a bare path. The obb name check uses the file's
     * own name, and APK files install without a version check.
     */
    public void installFile(FragmentActivity context, String filepath, String... obbPaths) {
        if (TextUtils.isEmpty(filepath)) {
            Toast.makeText(context, "安装失败，文件路径错误", Toast.LENGTH_LONG).show();
        } else {
            if (obbPaths == null || obbPaths.length <= 0) {
                this.filePath = filepath;
                this.obbPaths = null;
            } else {
                this.filePath = filepath;
                this.obbPaths = obbPaths;
            }

            DialogFragment dialog = MessageDialogFragment.newInstance("正在安装...");
            dialog.setCancelable(false);
            FragmentManager manager = context.getSupportFragmentManager();
            if (!manager.isStateSaved()) {
                dialog.show(manager, MessageDialogFragment.TAG);
            }
            Runnable run = () -> {
                if (filepath.endsWith(".obb")) {
                    // Takes the text after the last separator, so /a/b/name.obb gives name.obb.
                    // With no separator, lastIndexOf returns -1 and the whole path is used.
                    String fileName = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
                    Matcher matcher = ApkInstaller.matchObbName(fileName);
                    if (matcher == null) {
                        context.runOnUiThread(() ->
                                Toast.makeText(context, "obb名称错误", Toast.LENGTH_LONG).show());
                        return;
                    }
                    boolean copied = ApkInstaller.copyObbFiles(filepath);
                    context.runOnUiThread(() ->
                            Toast.makeText(context, "安装obb" + (copied ? "成功" : "失败"), Toast.LENGTH_LONG).show());
                } else {
                    // Picks the installFile overload with or without obb paths, depending on
                    // whether any were given.
                    if (obbPaths != null && obbPaths.length > 0) {
                        ApkInstaller.installFile(context, new File(filepath), obbPaths);
                    } else {
                        ApkInstaller.installFile(context, new File(filepath));
                    }
                }
                context.runOnUiThread(() -> {
                    if (dialog.getFragmentManager() != null) {
                        dialog.dismissAllowingStateLoss();
                    }
                });
            };
            TaskExecutors.getInstance().getIoPool().execute(run);
        }
    }
}
