/*
 * Lists recently opened tools as small logo-and-name tiles and passes a tapped tool to one
 * OnHistoryClickListener. setHistory replaces the whole list and redraws it. Binding reads the
 * list by position, so later changes to the list given need another setHistory or notify call to
 * show.
 */
package app.shared.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gardevel.tool.R;
import com.jaldevex.install.data.ToolInnerData;

import java.util.ArrayList;
import java.util.List;

/** ToolActivity's recently opened tools (logo, name); a tap reports the tool. */
public class ToolHistoryAdapter extends RecyclerView.Adapter<ToolHistoryAdapter.Holder> {
    public interface OnHistoryClickListener {
        void onHistoryToolClick(ToolInnerData tool);
    }

    private List<ToolInnerData> history = new ArrayList<>();
    private OnHistoryClickListener listener;

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public void setHistory(List<ToolInnerData> history) {
        // Keeps the caller's list itself. null becomes an empty list, so getItemCount never sees
        // null.
        this.history = history == null ? new ArrayList<>() : history;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_small, parent, false);
        // Replaces the layout params from inflation with full width and wrapped height, whatever
        // the shared tile layout declares.
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ToolInnerData tool = history.get(position);
        holder.name.setText(tool.getXwname());
        Glide.with(holder.logo).load(tool.getXwlogo()).into(holder.logo);
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, taps are ignored.
            if (listener != null) listener.onHistoryToolClick(tool);
        });
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        Holder(View v) {
            super(v);
            logo = v.findViewById(R.id.iv_tool_logo);
            name = v.findViewById(R.id.tv_tool_label);
        }
    }
}
