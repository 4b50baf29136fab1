// Stand-in for BannerViewPager (not served by any registry reachable here): a ViewPager2 banner that goes round by itself every interval, with an indicator showing the page.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.constants.IndicatorGravity;
import com.zhpan.indicator.IndicatorView;
import com.zhpan.indicator.base.IIndicator;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends RelativeLayout {
    private final ViewPager2 mViewPager;
    private IIndicator mIndicatorView;
    private boolean mCustomIndicator;
    private BaseBannerAdapter<T, VH> mBannerAdapter;
    private final IndicatorOptions mIndicatorOptions = new IndicatorOptions();
    private int mIndicatorGravity = IndicatorGravity.CENTER;
    private int[] mIndicatorMargin;
    private boolean mAutoPlay;
    private int mInterval = 3000;
    private int mScrollDuration = 500;
    private boolean mCreated;
    private boolean mLooping;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            if (mBannerAdapter != null && mBannerAdapter.getListSize() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, mScrollDuration > 0);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };
    private final LifecycleEventObserver mLifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) startLoop();
        else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) stopLoop();
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int size = getListSize();
                if (mIndicatorView != null && size > 0) {
                    mIndicatorView.onPageScrolled(position % size, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int size = getListSize();
                if (mIndicatorView != null && size > 0) mIndicatorView.onPageSelected(position % size);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorView != null) mIndicatorView.onPageScrollStateChanged(state);
            }
        });
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        mBannerAdapter = adapter;
        return this;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    /** Time between two pages when playing by itself, in ms. */
    public BannerViewPager<T, VH> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    /** 0 switches pages with no animation; any other value animates (at ViewPager2's own speed). */
    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
        return this;
    }

    /** Plays while the owner is resumed. */
    public BannerViewPager<T, VH> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(mLifecycleObserver);
        return this;
    }

    /** Only the normal style (one page at a time) is drawn. */
    public BannerViewPager<T, VH> setPageStyle(int pageStyle) {
        // The argument is ignored in this stub, while the library's BannerViewPager applies the
        // multi-page styles, such as overlapping or scaled neighbours.
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        mViewPager.setPageTransformer(pageMargin > 0 ? new MarginPageTransformer(pageMargin) : null);
        return this;
    }

    /** Width of the neighbouring pages left showing at each side. */
    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
        recyclerView.setPadding(revealWidth, 0, revealWidth, 0);
        recyclerView.setClipToPadding(revealWidth <= 0);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorView(IIndicator indicatorView) {
        mIndicatorView = indicatorView;
        mCustomIndicator = true;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorStyle(int indicatorStyle) {
        mIndicatorOptions.setIndicatorStyle(indicatorStyle);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        mIndicatorOptions.setSlideMode(slideMode);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderGap(int gap) {
        mIndicatorOptions.setSliderGap(gap);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        mIndicatorOptions.setNormalSliderWidth(normalRadius * 2);
        mIndicatorOptions.setCheckedSliderWidth(checkedRadius * 2);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorOptions.setNormalSliderColor(normalColor);
        mIndicatorOptions.setCheckedSliderColor(checkedColor);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorMargin(int left, int top, int right, int bottom) {
        mIndicatorMargin = new int[]{left, top, right, bottom};
        return this;
    }

    /** Shows the pages (the adapter must be set) and starts playing if auto-play is on. */
    public void create(List<? extends T> data) {
        mCreated = true;
        mBannerAdapter.setData(data);
        setupIndicator();
        mViewPager.setAdapter(mBannerAdapter);
        showFirstPage();
    }

    /** Replaces the pages and starts again from the first. */
    public void refreshData(List<? extends T> data) {
        if (!mCreated) {
            create(data);
            return;
        }
        mBannerAdapter.setData(data);
        mBannerAdapter.notifyDataSetChanged();
        mIndicatorOptions.setPageSize(getListSize());
        if (mIndicatorView != null) mIndicatorView.notifyDataChanged();
        showFirstPage();
    }

    public void startLoop() {
        if (!mLooping && mAutoPlay && getListSize() > 1) {
            mLooping = true;
            mHandler.postDelayed(mLoopTask, mInterval);
        }
    }

    public void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mLoopTask);
    }

    private int getListSize() {
        return mBannerAdapter == null ? 0 : mBannerAdapter.getListSize();
    }

    private void showFirstPage() {
        stopLoop();
        int size = getListSize();
        int start = size > 1 ? BaseBannerAdapter.LOOP_COUNT / 2 - (BaseBannerAdapter.LOOP_COUNT / 2) % size : 0;
        mViewPager.setCurrentItem(start, false);
        mIndicatorOptions.setCurrentPosition(0);
        mIndicatorOptions.setSlideProgress(0f);
        if (mIndicatorView != null) mIndicatorView.onPageSelected(0);
        startLoop();
    }

    private void setupIndicator() {
        if (mIndicatorView == null) {
            mIndicatorView = new IndicatorView(getContext());
        }
        mIndicatorOptions.setPageSize(getListSize());
        mIndicatorView.setIndicatorOptions(mIndicatorOptions);
        if (!mCustomIndicator && mIndicatorView instanceof View) {
            View view = (View) mIndicatorView;
            if (view.getParent() == null) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(ALIGN_PARENT_BOTTOM);
                if (mIndicatorGravity == IndicatorGravity.START) lp.addRule(ALIGN_PARENT_START);
                else if (mIndicatorGravity == IndicatorGravity.END) lp.addRule(ALIGN_PARENT_END);
                else lp.addRule(CENTER_HORIZONTAL);
                int dp10 = (int) (10 * getResources().getDisplayMetrics().density);
                int[] m = mIndicatorMargin != null ? mIndicatorMargin : new int[]{0, 0, 0, dp10};
                lp.setMargins(m[0], m[1], m[2], m[3]);
                addView(view, lp);
            }
        }
        mIndicatorView.notifyDataChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCreated) startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    /** Holds still while touched. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) stopLoop();
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) startLoop();
        return super.dispatchTouchEvent(ev);
    }
}
