/*
 * Loads gifts grouped by game over HTTP and shows them with HotGiftAdapter, choosing the full
 * index or a keyword search by whether key is empty. load sends an async OkHttp request whose
 * callback parses the JSON with Gson into a list and hands it to show. show moves to the UI
 * thread, clears the host's loading view and sets a fresh adapter. search and refresh both go
 * through load, and calls before onCreateView or after onDestroyView do nothing because recycler
 * is null then.
 */
package com.app.core.ui.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.HttpClient;

import com.app.core.adapter.HotGiftAdapter;
import com.app.core.widget.GiftDividerDecoration;
import com.gardevel.tool.R;
import com.google.gson.Gson;
import com.jaldevex.install.data.GiftInstallData;
import com.jaldevex.install.data.GiftSearchData;
import com.jaldevex.install.ui.gift.GiftCenterActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The gift centre's first tab: every gift by game (libaoindex), or the gifts matching the last search
 * (searchlibao); a tap on a gift opens its detail. The host's loading view shows while it loads.
 */
public class GiftListFragment extends Fragment {
    private RecyclerView recycler;
    private TextView emptyView;
    private String key = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
        recycler = view.findViewById(R.id.rv_gift_list);
        emptyView = view.findViewById(R.id.tv_gift_empty);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new GiftDividerDecoration(inflater.getContext()));
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks arriving after the view is gone find null and skip the update
        // instead of touching detached views.
        recycler = null;
        emptyView = null;
    }

    /** Shows the gifts matching key (all gifts for an empty key). */
    public void search(String key) {
        this.key = key == null ? "" : key;
        load();
    }

    public void refresh() {
        load();
    }

    private void load() {
        if (recycler == null) {
            return;
        }
        setLoading(true);
        // The key is copied so the callback parses the reply by the key this request was sent
        // with, even if search changes key before the reply arrives.
        final String searched = key;
        String url;
        if (searched.isEmpty()) {
            url = "https://api.giftbox.example/installer/libaoindex";
        } else {
            // The keyword is URL-encoded as UTF-8, so a space, for example, becomes "+"; the catch
            // falls back to the raw keyword.
            try {
                url = "https://api.giftbox.example/installer/searchlibao?skw=" + URLEncoder.encode(searched, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url = "https://api.giftbox.example/installer/searchlibao?skw=" + searched;
            }
        }
        HttpClient.getInstance().getAsync(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null when parsing throws or the data is missing, and show treats null the
                // same as an empty list.
                List<GiftInstallData.DataDTO.LibaoDTO> gifts = null;
                try {
                    String json = response.body().string();
                    // The two endpoints return different shapes: the index nests the list under
                    // data.libao, while the search returns the list directly as data.
                    if (searched.isEmpty()) {
                        GiftInstallData data = new Gson().fromJson(json, GiftInstallData.class);
                        if (data != null && data.getData() != null) {
                            gifts = data.getData().getLibao();
                        }
                    } else {
                        GiftSearchData data = new Gson().fromJson(json, GiftSearchData.class);
                        if (data != null) {
                            gifts = data.getData();
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                show(gifts);
            }
        });
    }

    private void show(List<GiftInstallData.DataDTO.LibaoDTO> gifts) {
        // Checked first because the callback runs off the UI thread and may arrive after the
        // fragment has left its activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            setLoading(false);
            if (recycler == null) {
                return;
            }
            recycler.setAdapter(new HotGiftAdapter(activity, gifts));
            emptyView.setVisibility(gifts == null || gifts.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void setLoading(boolean loading) {
        if (getActivity() instanceof GiftCenterActivity) {
            GiftCenterActivity host = (GiftCenterActivity) getActivity();
            if (loading) {
                host.showLoading();
            } else {
                host.hideLoading();
            }
        }
    }
}
