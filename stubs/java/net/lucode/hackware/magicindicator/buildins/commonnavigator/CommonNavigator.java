// Stand-in for MagicIndicator's CommonNavigator (not served by any registry reachable here): a row of the adapter's title views that follows the pager, with the indicator drawn over it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private int mSelected;
    /** True from a drag until the pager comes to rest: titles then follow the finger; else they switch at once. */
    private boolean mFollowScroll;
    private float mLastPosition;
    /** How selected each title is, 0..1 (-1 before the first dispatch). */
    private float[] mAmounts = new float[0];

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        if (getParent() != null) onAttachToMagicIndicator();
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    /** Adjust mode: titles share the width equally and nothing scrolls. */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    public void onAttachToMagicIndicator() {
        removeAllViews();
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) mAdapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView(title, lp);
        }
        mIndicator = mAdapter == null ? null : mAdapter.getIndicator(context);
        if (mIndicator != null) {
            // Added after the titles, so the indicator draws over them. The library's navigator
            // keeps it behind the titles unless indicatorOnTop is set, and this stub has no such
            // option.
            content.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mAmounts = new float[count];
        Arrays.fill(mAmounts, -1f);
        if (mSelected >= count) mSelected = 0;
        for (int i = 0; i < count; i++) {
            if (i == mSelected) title(i).onSelected(i, count);
            else title(i).onDeselected(i, count);
        }
        snapTo(mSelected);
        if (mIndicator != null) mIndicator.onPageSelected(mSelected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIndicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
                View v = mTitleContainer.getChildAt(i);
                bounds.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
            }
            mIndicator.onPositionDataProvide(bounds);
        }
        if (changed) scrollToSelected(false);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int count = mAmounts.length;
        if (!mFollowScroll || position < 0 || position >= count) return;
        float now = position + positionOffset;
        boolean leftToRight = now >= mLastPosition;
        mLastPosition = now;
        float[] target = new float[count];
        target[position] = 1f - positionOffset;
        if (position + 1 < count) target[position + 1] = positionOffset;
        for (int i = 0; i < count; i++) setAmount(i, target[i], leftToRight);
    }

    public void onPageSelected(int position) {
        if (mIndicator != null) mIndicator.onPageSelected(position);
        int count = mAmounts.length;
        if (position < 0 || position >= count) return;
        int old = mSelected;
        mSelected = position;
        if (old != position && old < count) title(old).onDeselected(old, count);
        title(position).onSelected(position, count);
        if (!mFollowScroll) snapTo(position);
        scrollToSelected(true);
    }

    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) mIndicator.onPageScrollStateChanged(state);
        if (state == ViewPager.SCROLL_STATE_DRAGGING) mFollowScroll = true;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mFollowScroll = false;
            snapTo(mSelected);
        }
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) mTitleContainer.getChildAt(index);
    }

    private void snapTo(int index) {
        for (int i = 0; i < mAmounts.length; i++) setAmount(i, i == index ? 1f : 0f, index >= mLastPosition);
        mLastPosition = index;
    }

    /** Tells title i how selected it now is: entering when it grows, leaving when it shrinks. */
    private void setAmount(int i, float amount, boolean leftToRight) {
        float old = mAmounts[i];
        if (old == amount) return;
        mAmounts[i] = amount;
        boolean entering = old < 0 ? amount > 0 : amount > old;
        if (entering) title(i).onEnter(i, mAmounts.length, amount, leftToRight);
        else title(i).onLeave(i, mAmounts.length, 1f - amount, leftToRight);
    }

    private void scrollToSelected(boolean smooth) {
        if (mScrollView == null || mSelected >= mTitleContainer.getChildCount()) return;
        View v = mTitleContainer.getChildAt(mSelected);
        int x = Math.max(0, v.getLeft() + v.getWidth() / 2 - mScrollView.getWidth() / 2);
        if (smooth) mScrollView.smoothScrollTo(x, 0);
        else mScrollView.scrollTo(x, 0);
    }
}
