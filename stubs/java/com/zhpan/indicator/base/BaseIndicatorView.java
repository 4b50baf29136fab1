// Stand-in for the zhpan indicator library's BaseIndicatorView (not served by any registry reachable here): a view that keeps the page count and position for its subclasses to draw.
package com.zhpan.indicator.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.enums.IndicatorSlideMode;
import com.zhpan.indicator.option.IndicatorOptions;

public class BaseIndicatorView extends View implements IIndicator {
    protected IndicatorOptions mIndicatorOptions = new IndicatorOptions();

    public BaseIndicatorView(Context context) {
        this(context, null, 0);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPageSize() {
        return mIndicatorOptions.getPageSize();
    }

    public void setPageSize(int pageSize) {
        mIndicatorOptions.setPageSize(pageSize);
        notifyDataChanged();
    }

    public int getCurrentPosition() {
        return mIndicatorOptions.getCurrentPosition();
    }

    @Override
    public void setIndicatorOptions(IndicatorOptions options) {
        mIndicatorOptions = options;
    }

    @Override
    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicatorOptions.getSlideMode() != IndicatorSlideMode.NORMAL && getPageSize() > 1) {
            mIndicatorOptions.setCurrentPosition(position % getPageSize());
            mIndicatorOptions.setSlideProgress(positionOffset);
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        boolean normal = mIndicatorOptions.getSlideMode() == IndicatorSlideMode.NORMAL;
        if ((normal || mIndicatorOptions.getSlideProgress() == 0f) && getPageSize() > 0) {
            mIndicatorOptions.setCurrentPosition(position % getPageSize());
            mIndicatorOptions.setSlideProgress(0f);
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
