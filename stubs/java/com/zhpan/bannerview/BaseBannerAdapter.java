// Stand-in for BannerViewPager's BaseBannerAdapter (not served by any registry reachable here): inflates and binds banner pages, repeating the list so the banner can go round.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    /** Page count shown for a list of more than one item: enough to scroll round for a very long time. */
    static final int LOOP_COUNT = Integer.MAX_VALUE / 2;

    private final List<T> mData = new ArrayList<>();

    public abstract int getLayoutId(int viewType);

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBind(VH holder, T data, int position, int pageSize);

    public List<T> getData() {
        return mData;
    }

    void setData(List<? extends T> data) {
        mData.clear();
        if (data != null) mData.addAll(data);
    }

    public int getListSize() {
        return mData.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // ViewPager2 takes only pages that fill it.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return createViewHolder(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int size = mData.size();
        int real = position % size;
        onBind(holder, mData.get(real), real, size);
    }

    @Override
    public int getItemCount() {
        return mData.size() > 1 ? LOOP_COUNT : mData.size();
    }
}
