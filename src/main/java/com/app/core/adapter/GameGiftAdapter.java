/*
 * Adapts one game's gift list to RecyclerView rows. Each row is an item_game_gift layout filled by
 * bindGift, and a tap passes the row's gift id to the listener set with setListener. bindGift is
 * shared with HotGiftAdapter, which builds the same rows by hand, so both lists show title,
 * content and state the same way. The list passed in is kept as the same reference, not copied,
 * and a null list becomes an empty one.
 */
package com.app.core.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.data.GiftGameData;

import java.util.ArrayList;
import java.util.List;

/**
 * One game's gifts in GiftDetailActivity's bottom sheet; a tap reports the gift's id to the listener,
 * which shows that gift in place.
 */
public class GameGiftAdapter extends RecyclerView.Adapter<GameGiftAdapter.ViewHolder> {

    public interface Listener {
        void onGiftClick(String giftId);
    }

    private final Context context;
    private final List<GiftGameData.DataDTO> items;
    /**
     * Not final and may stay null, in which case taps are ignored; the null check runs at tap
     * time, so a listener set after binding still receives taps.
     */
    private Listener listener;

    public GameGiftAdapter(Context context, List<GiftGameData.DataDTO> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_game_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftGameData.DataDTO gift = items.get(position);
        // Each bind replaces the click lambda, so a recycled holder's tap reports the gift it was
        // bound to last.
        bindGift(holder.itemView, gift.getTitle(), gift.getContent(), gift.getStatus());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGiftClick(gift.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Fills an item_game_gift row: title, content (HTML as plain text) and the state by status (0 open, 1 all drawn, else ended). */
    static void bindGift(View row, String title, String content, int status) {
        ((TextView) row.findViewById(R.id.tv_gift_title)).setText(title);
        ((TextView) row.findViewById(R.id.tv_gift_content)).setText(content == null ? null : Html.fromHtml(content).toString().trim());
        // Any status other than 0 gets the closed background; for example, status 2 or -1 shows
        // the ended text, and only 1 shows all drawn.
        TextView state = row.findViewById(R.id.tv_gift_state);
        if (status == 0) {
            state.setBackgroundResource(R.drawable.shape_gift_receive_open);
            state.setText(R.string.gift_receive);
        } else {
            state.setBackgroundResource(R.drawable.shape_gift_receive_closed);
            state.setText(status == 1 ? R.string.gift_all_drawn : R.string.gift_ended);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
