/*
 * Shows a list of tools fetched from a remote JSON endpoint, a grid of recently opened tools
 * stored in SharedPreferences, and a search over tool names. onCreate must call setupViews first,
 * because loadHistory fills the grid adapter that setupViews creates; loadTools then fetches the
 * list in the background. Opening a history or inner tool opens its web page and rewrites the
 * stored history with that tool first. The tools field holds the full list, and search swaps the
 * list adapter over to searchResults; clearing the search field swaps it back.
 */
package com.jaldevex.install.ui.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.generated.view.binding.ActivityToolBinding;
import app.shared.core.adapter.ToolHistoryAdapter;
import app.shared.core.adapter.ToolListAdapter;
import app.analytics.HttpClient;
import app.shared.core.util.StatusBarUtil;
import app.util.AppContextHolder;

import com.jaldevex.install.data.GameItemData;
import com.jaldevex.install.data.ToolData;
import com.jaldevex.install.data.ToolInnerData;
import com.jaldevex.install.ui.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ToolActivity extends androidx.appcompat.app.AppCompatActivity implements ToolListAdapter.OnToolClickListener,
        ToolHistoryAdapter.OnHistoryClickListener {
    public SharedPreferences prefs;
    public List<ToolInnerData> history = new ArrayList<>();
    public List<ToolData> tools = new ArrayList<>();
    public ToolListAdapter listAdapter;
    public ActivityToolBinding binding;
    public ToolHistoryAdapter gridAdapter;
    public List<ToolData> searchResults = new ArrayList<>();

    @Override
    public void onHistoryToolClick(ToolInnerData tool) {
        // The web page is opened before the history is rewritten, so a slow preferences commit
        // does not delay navigation.
        WebActivity.open(this, tool.getXwurl());
        saveHistory(tool);
    }

    @Override
    public void onInnerToolClick(ToolInnerData tool) {
        WebActivity.open(this, tool.getXwurl());
        saveHistory(tool);
    }

    @Override
    public void onToolClick(ToolData tool) {
        // Only the tool's xbid, picture and name are passed on; the other fields are left empty.
        DetailPageActivity.Companion.launch(this, new GameItemData(
                tool.getXbid(),
                tool.getXwpic(),
                tool.getName(),
                null,
                0L,
                null,
                tool.getXbid(),
                null,
                null,
                null,
                true
        ), "工具", 1);
    }

    /**
     * Returns an empty list for an empty string, and also when the text is not a JSON array. If one element
     * fails to convert, the elements read before it are returned. The data must not be null.
     */
    public <T> List<T> parseList(String data, Class<T> clz) {
        if (data.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> items = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser()
                    .parse(data).getAsJsonArray();
            items = new ArrayList<>();
            for (JsonElement json : array) {
                items.add(gson.fromJson(json, clz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public final void loadTools() {
        // The response is parsed on the HTTP client's callback thread, and only the adapter update
        // is posted to the UI thread. On failure the message is only logged and the list keeps
        // whatever it showed before.
        HttpClient
                .getInstance()
                .getAsync("https://api.apphost.example/feedearn/getad?id=114", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("msg", "onFailure: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() != null) {
                            String json = response.body().string();
                            // The whole list is replaced, and both search and showToolList read
                            // this field. A body that is not a JSON array yields an empty list,
                            // which empties the view.
                            tools = parseList(json, ToolData.class);
                            // RecyclerView adapters may only be touched on the UI thread, so the
                            // update is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.setTools(tools);
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityToolBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtil.setStatusBarColor(this, 2131034457);

        // The order matters: loadHistory calls gridAdapter, which setupViews creates, and
        // loadHistory also assigns prefs, which the clear button and saveHistory use later.
        setupViews();
        loadHistory();
        loadTools();
    }

    public final void loadHistory() {
        // prefs is only assigned here, so any history read or write before onCreate reaches this
        // line would find it null.
        prefs = getSharedPreferences("user_history", MODE_PRIVATE);
        history = readHistory();
        if (history == null || history.size() == 0) {
            binding.historyLayout.setVisibility(View.GONE);
        } else {
            binding.historyLayout.setVisibility(View.VISIBLE);
            gridAdapter.setHistory(history);
        }
    }

    public final void setupViews() {
        binding.backButton.setOnClickListener(view -> ToolActivity.this.finish());

        gridAdapter = new ToolHistoryAdapter();
        binding.historyList.setLayoutManager(
                new GridLayoutManager(this, 3));
        gridAdapter.setOnHistoryClickListener(this);
        binding.historyList.setAdapter(gridAdapter);
        // Clearing writes an empty string rather than removing the key; readHistory treats both
        // null and an empty string as no history.
        binding.clearHistoryButton.setOnClickListener(view -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("data_history", "");
            editor.commit();
            binding.historyLayout.setVisibility(View.GONE);
        });

        binding.toolList.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new ToolListAdapter(this);
        listAdapter.setOnToolClickListener(this);
        binding.toolList.setAdapter(listAdapter);

        binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action key triggers a search. Returning true consumes the event
                // so the editor does not run its default action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = String.valueOf(binding.searchInput.getText());
                    // An empty query returns false, which leaves the key event unconsumed and the
                    // keyboard open.
                    if (query == null || "".equals(query)) {
                        return false;
                    }
                    InputMethodManager imm = (InputMethodManager) binding.searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ToolActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search(query);
                    return true;
                }
                return false;
            }
        });
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field brings back the full tool list and the history section,
                // undoing a previous search.
                if (s.length() == 0) {
                    showToolList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public final List readHistory() {
        String data = prefs.getString("data_history", null);
        List entries = new ArrayList<>();
        if (data != null && !"".equals(data)) {
            entries = parseList(data, ToolInnerData.class);
        }

        return entries;
    }

    public final void saveHistory(ToolInnerData tool) {
        // The list is reread from preferences rather than taken from the field, so it reflects the
        // last commit, including a clear.
        history = readHistory();
        int i, oldIndex = -1, count = history.size();
        Gson gson = new Gson();
        List<ToolInnerData> saved = new ArrayList<>();
        for (i = 0; i < count; ++i) {
            // If several stored entries share the URL, only the last match is remembered and
            // dropped; the earlier ones stay.
            if (tool.getXwurl().equals(history.get(i).getXwurl())) {
                oldIndex = i;
            }
        }
        saved.add(tool);

        // the opened tool goes first, followed by the earlier entries among the first six, without its old copy
        for (i = 0; i < count; ++i) {
            // Example: with 8 stored entries and the opened tool at index 2, the result is the
            // tool followed by entries 0, 1, 3, 4 and 5, six in all. Without a match it is the
            // tool plus entries 0 to 5, seven in all.
            if (oldIndex != i && i < 6) {
                saved.add(history.get(i));
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("data_history", gson.toJson(saved));
        editor.commit();

        // The section is shown again even if it was hidden by a clear or a search, since the list
        // now has at least the opened tool.
        this.binding.historyLayout.setVisibility(View.VISIBLE);
        gridAdapter.setHistory(saved);
        gridAdapter.notifyDataSetChanged();
    }

    public void search(String query) {
        this.searchResults = new ArrayList<>();
        if (query != null && !"".equals(query)) {
            int i = 0;
            for(int count = this.tools.size(); i < count; ++i) {
                ToolData tool = this.tools.get(i);
                // The match is a case-sensitive substring test on the name; for example, the query
                // "ab" matches "xabc" but not "XABC".
                if (tool.getName().contains(query)) {
                    this.searchResults.add(tool);
                }
            }

            // When nothing matches, only a toast is shown and the list keeps its current rows.
            if (this.searchResults.size() > 0) {
                this.binding.historyLayout.setVisibility(View.GONE);
                // The adapter is given searchResults itself; the next search builds a new list, so
                // the rows shown stay as they are until it has matches.
                this.listAdapter.setTools(this.searchResults);
                this.listAdapter.notifyDataSetChanged();
            } else {
                AppContextHolder.INSTANCE.makeToast("未匹配到相关内容", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public final void showToolList() {
        if (this.listAdapter != null) {
            // Posting to the UI thread lets this run safely from the text watcher or any other
            // thread. The null check skips calls made before setupViews has created the adapter.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    listAdapter.setTools(tools);
                    listAdapter.notifyDataSetChanged();
                    if (ToolActivity.this.history != null) {
                        ToolActivity.this.binding.historyLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }
}
