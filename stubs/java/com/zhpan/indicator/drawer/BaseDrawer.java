// Stand-in for the zhpan indicator library's BaseDrawer (not served by any registry reachable here): measures a row of sliders from the options; subclasses draw them.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zhpan.indicator.enums.IndicatorOrientation;
import com.zhpan.indicator.enums.IndicatorSlideMode;
import com.zhpan.indicator.enums.IndicatorStyle;
import com.zhpan.indicator.option.IndicatorOptions;

public abstract class BaseDrawer {
    protected IndicatorOptions mIndicatorOptions;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseDrawer(IndicatorOptions indicatorOptions) {
        mIndicatorOptions = indicatorOptions;
    }

    public void setIndicatorOptions(IndicatorOptions indicatorOptions) {
        mIndicatorOptions = indicatorOptions;
    }

    /** Size of the sliders' row, in the view's own orientation. */
    public MeasureResult onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = (int) Math.ceil(getLength());
        int cross = (int) Math.ceil(getCrossSize());
        if (mIndicatorOptions.getOrientation() == IndicatorOrientation.VERTICAL) {
            return new MeasureResult(cross, length);
        }
        return new MeasureResult(length, cross);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public abstract void onDraw(Canvas canvas);

    /** Width a slider slot takes along the row. */
    protected float slotWidth(boolean checked) {
        IndicatorOptions o = mIndicatorOptions;
        if (o.getSlideMode() == IndicatorSlideMode.SMOOTH) {
            return Math.max(o.getNormalSliderWidth(), o.getCheckedSliderWidth());
        }
        return checked ? o.getCheckedSliderWidth() : o.getNormalSliderWidth();
    }

    protected float getLength() {
        int n = mIndicatorOptions.getPageSize();
        if (n <= 0) return 0f;
        return (n - 1) * (slotWidth(false) + mIndicatorOptions.getSliderGap()) + slotWidth(true);
    }

    protected float getCrossSize() {
        IndicatorOptions o = mIndicatorOptions;
        if (o.getIndicatorStyle() == IndicatorStyle.CIRCLE) {
            return Math.max(o.getNormalSliderWidth(), o.getCheckedSliderWidth());
        }
        return o.getSliderHeight();
    }

    public static class MeasureResult {
        private final int measureWidth;
        private final int measureHeight;

        public MeasureResult(int measureWidth, int measureHeight) {
            this.measureWidth = measureWidth;
            this.measureHeight = measureHeight;
        }

        public int getMeasureWidth() {
            return measureWidth;
        }

        public int getMeasureHeight() {
            return measureHeight;
        }
    }
}
