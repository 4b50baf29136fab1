/*
 * Runs a paged game search and shows the results with download controls. search trims and stores
 * the keyword and calls request(1); request runs a ResultThread whose reply is re-posted to
 * handler with the requested page in arg1. showResults parses the JSON, replaces or extends
 * results and the adapter's rows together, and tells the XRecyclerView whether another page
 * follows. A listener added to DownloadManager keeps each result row's state and percentage in
 * step with its task until onDestroy removes it. Row taps go to onResultAction, which opens the
 * detail page or adds, pauses, resumes or installs the download.
 */
package com.jaldevex.install.ui.install;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardevel.tool.R;
import com.jaldevex.install.data.GameSearchData;
import com.jaldevex.install.data.DownloadData;
import com.jaldevex.install.ui.home.DetailPageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ItemClickListener;
import app.analytics.ApiUrls;
import app.analytics.ResultThread;
import app.download.DownloadStatusListener;
import app.list.AppListAdapter;
import app.list.AppListAdapter.AppItem;
import app.list.AppListAdapter.AppViewHolder;
import app.store.core.data.download.DownloadManager;
import cn.droidlover.xrecyclerview.XRecyclerView;

/**
 * Game search (the home, ranking, detail and install screens open it; the extra "search" brings
 * a keyword to start with). A keyword is searched through ApiUrls.searchUrl, 20 results a page,
 * the next page loading at the end of the list. A result's button downloads it (then pauses,
 * resumes or installs it like the other lists); its icon or text opens the game's detail page.
 * An empty keyword is refused with a toast.
 */
public class GameSearchActivity extends AppCompatActivity {

    /**
     * The same code goes to prepareSearch and is checked by handler, so a reply is recognised by
     * it.
     */
    public static final int WHAT_SEARCH = 1;
    /**
     * A page holding fewer results than this is treated as the last page in showResults.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Parallel to the adapter's rows: a tap's position and updateRow's index address both.
     */
    private final List<GameSearchData> results = new ArrayList<>();
    private AppListAdapter adapter;
    private EditText keywordInput;
    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * The last accepted keyword; while it is empty a swipe refresh does nothing.
     */
    private String keyword = "";
    private int page = 1;

    /** Each task event (on the main thread) shows the task's state and progress in its rows. */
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

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SEARCH) {
                // The reply's JSON travels in the bundle under "json"; arg1 is the page that
                // request asked for.
                showResults(msg.getData().getString("json"), msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);
        keywordInput = findViewById(R.id.et_search_keyword);
        refreshLayout = findViewById(R.id.srl_search_result);
        emptyView = findViewById(R.id.tv_search_empty);
        recyclerView = findViewById(R.id.xrv_search_result);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_search_button).setOnClickListener(v -> search(keywordInput.getText().toString()));
        keywordInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a search and consumes the event; other
            // actions keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(keywordInput.getText().toString());
                return true;
            }
            return false;
        });
        adapter = new AppListAdapter(this);
        adapter.setItemClickListener(new ItemClickListener<AppItem, AppViewHolder>() {
            @Override
            public void onItemClick(int position, AppItem item, int itemTag, AppViewHolder vh) {
                if (position < results.size()) {
                    onResultAction(results.get(position), item, itemTag);
                }
            }
        });
        recyclerView.verticalLayoutManager(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh restarts at page 1 with the current keyword; load-more asks for the page
        // number the XRecyclerView passes in.
        recyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                request(1);
            }

            @Override
            public void onLoadMore(int page) {
                request(page);
            }
        });
        // Before any search there is no keyword to refresh with, so the spinner is stopped at
        // once.
        refreshLayout.setOnRefreshListener(() -> {
            if (TextUtils.isEmpty(keyword)) {
                refreshLayout.setRefreshing(false);
            } else {
                request(1);
            }
        });
        // Added to the manager's listeners rather than replacing them, so it must be removed in
        // onDestroy.
        DownloadManager.getInstance().addListener(downloadListener);
        String initial = getIntent().getStringExtra("search");
        if (!TextUtils.isEmpty(initial)) {
            keywordInput.setText(initial);
            search(initial);
        }
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DownloadManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /** Starts a new search for the keyword; an empty keyword is refused. */
    public boolean search(String text) {
        // Null counts as empty, and surrounding spaces are dropped: "  dragon " searches for
        // "dragon", and "   " is refused.
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            Toast.makeText(this, R.string.search_empty_keyword, Toast.LENGTH_SHORT).show();
            return false;
        }
        keyword = trimmed;
        // The spinner stays on until showResults handles the reply.
        refreshLayout.setRefreshing(true);
        request(1);
        return true;
    }

    private void request(int page) {
        // The page is captured per request, so each reply carries the page it was asked for even
        // when several requests are in flight.
        final int requested = page;
        ResultThread thread = new ResultThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The reply is copied into a new message for handler, keeping its what and bundle
                // and adding the page in arg1.
                Message forwarded = Message.obtain(handler, msg.what);
                forwarded.setData(msg.getData());
                forwarded.arg1 = requested;
                handler.sendMessage(forwarded);
            }
        });
        thread.prepareSearch(WHAT_SEARCH, keyword, page);
        thread.start();
    }

    /** json is a JSON array of results; page 1 replaces the list, later pages add to it. */
    public void showResults(String json, int page) {
        refreshLayout.setRefreshing(false);
        List<GameSearchData> pageResults = new ArrayList<>();
        // Missing fields fall back to optInt and optString defaults instead of failing the page.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                GameSearchData data = new GameSearchData();
                data.setId(entry.optInt("id"));
                data.setTitle(entry.optString("title"));
                data.setImg(entry.optString("img"));
                data.setType(entry.optString("type"));
                data.setSize(entry.optString("size"));
                data.setUrl(entry.optString("url"));
                pageResults.add(data);
            }
        } catch (Exception e) {
            if (page == 1) {
                Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        }
        // The page is recorded even when parsing failed.
        this.page = page;
        List<AppItem> items = new ArrayList<>();
        for (GameSearchData data : pageResults) {
            items.add(toItem(data));
        }
        // Page 1 replaces both results and the rows; later pages append the same entries to both,
        // in the same order.
        if (page == 1) {
            results.clear();
            results.addAll(pageResults);
            adapter.setData(items);
        } else {
            results.addAll(pageResults);
            adapter.addData(items);
        }
        // The second value is the last page on offer: a full page 2 of 20 results gives (2, 3), so
        // page 3 can be loaded, while 7 results give (2, 2).
        recyclerView.setPage(page, pageResults.size() < PAGE_SIZE ? page : page + 1);
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Action 0 is the button (the adapter passes the state shown before the tap), 2 the icon or
     * text.
     */
    public void onResultAction(GameSearchData data, AppItem item, int itemTag) {
        DownloadManager manager = DownloadManager.getInstance();
        if (itemTag == 2) {
            // The icon or text opens the detail page with the result converted to game item data.
            DetailPageActivity.Companion.launch(this, data.tryToGameItemData(), "搜索", 11000);
        } else if (itemTag == 0) {
            // States 0 to 4 as they were before the tap: 0 no task yet, 1 pause, 2 resume, 3 or 4
            // install the found task.
            int state = AppItem.getState(item);
            if (state == 0) {
                // No handler is passed here; a non-null return is an error text shown as a toast,
                // null means the download started.
                String error = manager.addTask(null, data.toDownloadData());
                if (error != null) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "已开始下载", Toast.LENGTH_SHORT).show();
                }
            } else if (state == 1) {
                manager.pause(data.getUrl());
            } else if (state == 2) {
                manager.start(data.getUrl());
            } else if (state == 3 || state == 4) {
                // If the manager holds no task for the url, the tap does nothing.
                DownloadData task = manager.findTask(data.getUrl());
                if (task != null) {
                    manager.installApp(this, task);
                }
            }
        }
    }

    /** Copies the task's state and progress into the rows of its url. */
    public void updateRow(String url) {
        // State and progress come from the manager's task, not the search result; a url without a
        // task changes nothing.
        DownloadData task = DownloadManager.getInstance().findTask(url);
        if (task == null) {
            return;
        }
        // There is no early return, so each row with this url is updated.
        for (int i = 0; i < results.size(); i++) {
            if (url.equals(results.get(i).getUrl())) {
                AppItem item = adapter.getItems().get(i);
                item.state = task.downtype;
                // Below state 3 the row shows a rounded percentage, e.g. a progress of 0.456 gives
                // 46%; from 3 on the text is empty.
                item.speedText = task.downtype < 3 ? Math.round(task.fdownprogress * 100) + "%" : "";
                adapter.notifyItemChanged(i);
            }
        }
    }

    private AppItem toItem(GameSearchData data) {
        // A result that already has a task starts in that task's state, otherwise in state 0; the
        // size text goes through ApiUrls.formatSize.
        DownloadData task = DownloadManager.getInstance().findTask(data.getUrl());
        int state = task == null ? 0 : task.downtype;
        return new AppItem(data.getTitle(), data.getImg(), null, data.getType(), data.getUrl(),
                ApiUrls.formatSize(data.getSize()), state, false, "");
    }
}
