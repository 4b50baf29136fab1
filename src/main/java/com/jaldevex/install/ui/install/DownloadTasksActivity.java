/*
 * Shows the download tasks that DownloadManager.loadTasks delivers and keeps each row in step with
 * its task. onCreate hands the manager a main-thread handler and a listener through setCallbacks,
 * then loadTasks fills tasks and the adapter's items from the same list, so one position indexes
 * both. Listener events go to updateRow, which copies a task's fields into its row, while handler
 * message 1 reloads the whole list. Row taps reach onTaskAction, which installs, pauses, resumes,
 * re-adds or removes a task. onDestroy clears the callbacks only while they are still this
 * screen's.
 */
package com.jaldevex.install.ui.install;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.data.DownloadData;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ItemClickListener;
import app.download.DownloadStatusListener;
import app.list.DownloadAdapter;
import app.list.DownloadAdapter.DownloadItem;
import app.list.DownloadAdapter.DownloadViewHolder;
import app.store.core.data.download.DownloadManager;

/**
 * The download tasks (MainActivity, MainFragment, RankingFragment, UserCenterFragment,
 * ApkListFragment and the detail page open it): each row shows the progress of one task; its
 * button pauses or resumes a running task and installs a finished one, and the swiped-out button
 * cancels the task and deletes its file. The rows follow the DownloadManager's events.
 */
public class DownloadTasksActivity extends AppCompatActivity {

    /**
     * Index for index the same tasks as adapter.getItems(); updateRow and onTaskAction look up a
     * row and its task by the same position, so both lists must change together.
     */
    private final List<DownloadData> tasks = new ArrayList<>();
    private DownloadAdapter adapter;
    private TextView emptyView;

    /** what 1 (a task added or finished): the list is read again. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                loadTasks();
            }
        }
    };

    /** DownloadManager delivers each task event on the main thread. */
    private final DownloadStatusListener downloadListener = new DownloadStatusListener() {
        @Override
        public void onStart(String url) {
            updateRow(url);
        }

        @Override
        public void onProgress(String url, long total, float progress) {
            updateRow(url);
        }

        @Override
        public void onFinish(String url, String filePath) {
            updateRow(url);
        }

        @Override
        public void onPause(String url) {
            updateRow(url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tasks);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.download_tasks_title);
        emptyView = findViewById(R.id.tv_no_download_task);
        RecyclerView recyclerView = findViewById(R.id.rv_download_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this);
        adapter.setItemClickListener(new ItemClickListener<DownloadItem, DownloadViewHolder>() {
            @Override
            public void onItemClick(int position, DownloadItem item, int itemTag, DownloadViewHolder vh) {
                // A position past the end of tasks has no task behind it, so the tap is dropped.
                if (position >= tasks.size()) return;
                onTaskAction(tasks.get(position), item, itemTag);
            }
        });
        recyclerView.setAdapter(adapter);
        // The manager keeps one handler and listener pair, which this call replaces; onDestroy
        // relies on comparing manager.listener with this screen's listener.
        DownloadManager.getInstance().setCallbacks(handler, downloadListener);
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        DownloadManager manager = DownloadManager.getInstance();
        // If another screen has installed its own pair since, it is left in place.
        if (manager.listener == downloadListener) {
            manager.setCallbacks(null, null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DownloadManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void loadTasks() {
        // The callback rebuilds both lists from the delivered list in one pass, so an empty list
        // clears every row and shows the empty view.
        DownloadManager.getInstance().loadTasks(list -> {
            tasks.clear();
            tasks.addAll(list);
            List<DownloadItem> items = new ArrayList<>();
            for (DownloadData task : tasks) {
                items.add(toItem(task));
            }
            adapter.setData(items);
            emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Action 0 is the row's button (the adapter has already flipped the row to the state it
     * shows next), 1 the cancel button.
     */
    public void onTaskAction(DownloadData task, DownloadItem item, int itemTag) {
        DownloadManager manager = DownloadManager.getInstance();
        if (itemTag == 0) {
            // A task at state 3 or above is finished; the adapter's flip is undone by setting the
            // row back to the task's own state, and the app is installed.
            if (task.downtype >= 3) {
                DownloadItem.setState(item, task.downtype);
                manager.installApp(this, task);
            } else if (DownloadItem.getState(item) == 2) {
                manager.pause(task.downurl);
            } else if (manager.taskManager.hasTask(task.downurl)) {
                manager.start(task.downurl);
            } else {
                task.downtype = 1;
                manager.addTask(handler, task);
            }
        } else if (itemTag == 1) {
            // The transfer is cancelled before its file is deleted and its record removed. The
            // task is then dropped at the same position from tasks and from the adapter's items to
            // keep them aligned.
            manager.cancelDownload(task.downurl);
            manager.deleteFile(task.filepath);
            manager.removeTask(task.id);
            int position = tasks.indexOf(task);
            tasks.remove(position);
            adapter.getItems().remove(position);
            emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Copies the task's state and progress into its row. */
    public void updateRow(String url) {
        // The first task whose url matches wins, and the loop returns; an unknown url changes no
        // row.
        for (int i = 0; i < tasks.size(); i++) {
            DownloadData task = tasks.get(i);
            if (url.equals(task.downurl)) {
                DownloadItem item = adapter.getItems().get(i);
                item.state = task.downtype;
                item.progress = task.fdownprogress;
                item.downloadedSize = task.lsize;
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * The row starts from the task's current state, progress fraction and downloaded size.
     */
    private static DownloadItem toItem(DownloadData task) {
        return new DownloadItem(task.name, task.img, task.filesize, null, task.downurl,
                task.downtype, false, task.fdownprogress, task.lsize);
    }
}
