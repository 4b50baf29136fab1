/*
 * Builds the tool screen's list: each row shows a tool's picture and name and, below them, a strip
 * of its inner tools. innerTools turns the numbered fields of one ToolData into up to four
 * ToolInnerData, and onBindViewHolder inflates one small tile per entry into the row's inner
 * container. Taps go to a single OnToolClickListener: the row head reports the ToolData, and a
 * tile reports its ToolInnerData.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gardevel.tool.R;
import com.jaldevex.install.data.ToolData;
import com.jaldevex.install.data.ToolInnerData;

import java.util.ArrayList;
import java.util.List;

/**
 * ToolActivity's tool list: each row shows a tool (picture, name) and its inner tools, built from the numbered
 * xwurl/xwlogo/xwshortcut fields of ToolData (1 = xwurl, xwlogo1, xwname1; 2..4 = xwurlN, xwlogoN, xwshortcutN or xwgameN).
 * A tap on the row reports the tool, a tap on an inner tool that inner tool.
 */
public class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.Holder> {
    public interface OnToolClickListener {
        void onToolClick(ToolData tool);

        void onInnerToolClick(ToolInnerData tool);
    }

    private final Context context;
    private List<ToolData> tools = new ArrayList<>();
    private OnToolClickListener listener;

    public ToolListAdapter(Context context) {
        this.context = context;
    }

    public void setOnToolClickListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    public void setTools(List<ToolData> tools) {
        // Does not refresh the list, so the caller must notify the adapter after setting new
        // tools. null becomes an empty list.
        this.tools = tools == null ? new ArrayList<>() : tools;
    }

    /** The inner tools of a tool (entries without a URL are left out). */
    public static List<ToolInnerData> innerTools(ToolData tool) {
        List<ToolInnerData> out = new ArrayList<>();
        // Slot 1 has its own name field. Every slot carries the tool's own picture.
        add(out, tool.getXwurl(), tool.getXwlogo1(), tool.getXwname1(), tool.getXwpic(), tool.getXwshortcut1(), tool.getXwshortcutlogo1());
        // Slots 2 to 4 take their name from the shortcut field and fall back to the game field
        // when it is empty. For example, an empty shortcut2 with game2 set gives game2 as the
        // name.
        add(out, tool.getXwurl2(), tool.getXwlogo2(), first(tool.getXwshortcut2(), tool.getXwgame2()), tool.getXwpic(), tool.getXwshortcut2(), tool.getXwshortcutlogo2());
        add(out, tool.getXwurl3(), tool.getXwlogo3(), first(tool.getXwshortcut3(), tool.getXwgame3()), tool.getXwpic(), tool.getXwshortcut3(), tool.getXwshortcutlogo3());
        add(out, tool.getXwurl4(), tool.getXwlogo4(), first(tool.getXwshortcut4(), tool.getXwgame4()), tool.getXwpic(), tool.getXwshortcut4(), tool.getXwshortcutlogo4());
        return out;
    }

    /**
     * Returns b whenever a is null or empty, even if b is empty too.
     */
    private static String first(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }

    private static void add(List<ToolInnerData> out, String url, String logo, String name, String pic, String shortcut, String shortcutLogo) {
        if (TextUtils.isEmpty(url)) return;
        ToolInnerData inner = new ToolInnerData();
        inner.setXwurl(url);
        inner.setXwlogo(logo);
        inner.setXwname(name);
        inner.setXwpic(pic);
        inner.setXwshortcut(shortcut);
        inner.setXwshortcutlogo(shortcutLogo);
        out.add(inner);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ToolData tool = tools.get(position);
        holder.name.setText(tool.getName());
        Glide.with(holder.pic).load(tool.getXwpic()).into(holder.pic);
        holder.head.setOnClickListener(v -> {
            if (listener != null) listener.onToolClick(tool);
        });
        // Rows are recycled, so tiles from the previous tool are removed before this tool's are
        // added. Without this step the tiles would pile up.
        holder.inner.removeAllViews();
        for (ToolInnerData inner : innerTools(tool)) {
            // Inflated against the inner container for its layout params but not attached, so the
            // addView below adds each tile exactly once.
            View item = LayoutInflater.from(context).inflate(R.layout.item_tool_small, holder.inner, false);
            ImageView logo = item.findViewById(R.id.iv_tool_logo);
            ((TextView) item.findViewById(R.id.tv_tool_label)).setText(inner.getXwname());
            Glide.with(logo).load(inner.getXwlogo()).into(logo);
            // Each tile's listener captures its own entry.
            item.setOnClickListener(v -> {
                if (listener != null) listener.onInnerToolClick(inner);
            });
            holder.inner.addView(item);
        }
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final View head;
        final ImageView pic;
        final TextView name;
        final LinearLayout inner;

        Holder(View v) {
            super(v);
            head = v.findViewById(R.id.ll_tool_head);
            pic = v.findViewById(R.id.iv_tool_pic);
            name = v.findViewById(R.id.tv_tool_name);
            inner = v.findViewById(R.id.ll_tool_inner);
        }
    }
}
