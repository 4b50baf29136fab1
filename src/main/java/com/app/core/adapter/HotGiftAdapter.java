/*
 * Lists games with their gifts nested inside each row. Every game row binds its cover, title and
 * count, then inflates one item_game_gift view per gift into a LinearLayout, which
 * GameGiftAdapter.bindGift fills. Gift taps start GiftDetailActivity with the gift's id, using the
 * context given at construction. The item list is kept as passed, and a null list becomes an empty
 * one.
 */
package com.app.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gardevel.tool.R;
import com.jaldevex.install.data.GiftInstallData;
import com.jaldevex.install.ui.gift.GiftDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift list of the gift home and gift centre: one row a game (cover, name, how many gifts) with
 * its gifts under it; a tap on a gift opens its detail (GiftDetailActivity, extra "libaoId").
 */
public class HotGiftAdapter extends RecyclerView.Adapter<HotGiftAdapter.ViewHolder> {
    private final Context context;
    private final List<GiftInstallData.DataDTO.LibaoDTO> items;

    public HotGiftAdapter(Context context, List<GiftInstallData.DataDTO.LibaoDTO> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, whereas gift taps start the activity with the
        // constructor's context.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftInstallData.DataDTO.LibaoDTO game = items.get(position);
        // Glide is tied to the cover view, so the request follows that view's lifecycle and a
        // recycled cover gets the new game's image.
        Glide.with(holder.cover).load(game.getCover()).into(holder.cover);
        holder.title.setText(game.getTitle1());
        holder.count.setText(game.getTitle2());
        // Rows are recycled, so the previous game's gift views must be removed first; without
        // this, gifts would pile up across binds.
        holder.gifts.removeAllViews();
        // A game without a list keeps its header and shows no gifts.
        if (game.getList() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        for (GiftInstallData.DataDTO.LibaoDTO.ListDTO gift : game.getList()) {
            // Gift views are inflated fresh on every bind rather than reused, so a game with 5
            // gifts builds 5 views each time its row is bound.
            View row = inflater.inflate(R.layout.item_game_gift, holder.gifts, false);
            GameGiftAdapter.bindGift(row, gift.getTitle(), gift.getContent(), gift.getStatus());
            row.setOnClickListener(v -> openDetail(gift.getId()));
            holder.gifts.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void openDetail(String giftId) {
        Intent intent = new Intent(context, GiftDetailActivity.class);
        intent.putExtra("libaoId", giftId);
        context.startActivity(intent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView count;
        final LinearLayout gifts;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_game_cover);
            title = itemView.findViewById(R.id.tv_game_title);
            count = itemView.findViewById(R.id.tv_gift_count);
            gifts = itemView.findViewById(R.id.ll_gifts);
        }
    }
}
