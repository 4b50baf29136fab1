// Stand-in for XRecyclerView (cn.droidlover, not served by any registry reachable here): a RecyclerView that asks for the next page when scrolled to its end while the page count allows.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }

    private OnRefreshAndLoadMoreListener mListener;
    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    private boolean mLoading;
    private Adapter<?> mUserAdapter;
    private LoadMoreFooter mFooter;
    private final List<Adapter<?>> mWatched = new ArrayList<>();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) checkLoadMore();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        return this;
    }

    public XRecyclerView setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    /** The page just loaded and how many there are; the next load asks for currentPage + 1. */
    public void setPage(int currentPage, int totalPage) {
        mCurrentPage = currentPage;
        mTotalPage = totalPage;
        mLoading = false;
        refreshFooter();
    }

    /** Asks the listener to load the list again from the start. */
    public void refreshData() {
        mLoading = false;
        if (mListener != null) mListener.onRefresh();
    }

    /** Shows a footer saying whether more is loading or nothing more is left. */
    public XRecyclerView useDefLoadMoreView() {
        if (mFooter == null) {
            mFooter = new LoadMoreFooter();
            if (mUserAdapter != null) setAdapter(mUserAdapter);
        }
        return this;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mUserAdapter = adapter;
        if (mFooter != null && adapter != null) {
            if (!mWatched.contains(adapter)) {
                mWatched.add(adapter);
                adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        refreshFooter();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        refreshFooter();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        refreshFooter();
                    }
                });
            }
            super.setAdapter(new ConcatAdapter(adapter, mFooter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Posted: the footer may not change while the list is laying out or scrolling. */
    private void refreshFooter() {
        if (mFooter != null) post(() -> mFooter.notifyItemChanged(0));
    }

    private void checkLoadMore() {
        if (mListener == null || mLoading || mCurrentPage >= mTotalPage) return;
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || lm.getItemCount() == 0) return;
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (last >= lm.getItemCount() - 1 - (mFooter != null ? 1 : 0)) {
            mLoading = true;
            refreshFooter();
            mListener.onLoadMore(mCurrentPage + 1);
        }
    }

    private class LoadMoreFooter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF999999);
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            boolean empty = mUserAdapter == null || mUserAdapter.getItemCount() == 0;
            view.setVisibility(empty ? View.GONE : View.VISIBLE);
            view.setText(mLoading ? "正在加载..." : mCurrentPage >= mTotalPage ? "没有更多了" : "上拉加载更多");
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
