// Stand-in for the zhpan indicator library's IndicatorView (not served by any registry reachable here): the ready-made slider indicator, sized by its sliders plus padding.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zhpan.indicator.base.BaseIndicatorView;
import com.zhpan.indicator.drawer.BaseDrawer;
import com.zhpan.indicator.drawer.DrawerProxy;
import com.zhpan.indicator.option.AttrsController;
import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends BaseIndicatorView {
    private final DrawerProxy mDrawerProxy;

    public IndicatorView(Context context) {
        this(context, null, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The options keep their defaults here because this stub's AttrsController reads nothing
        // from the layout, unlike the library's IndicatorView, which takes its colours, sizes and
        // style from XML attributes.
        AttrsController.initAttrs(context, attrs, mIndicatorOptions);
        mDrawerProxy = new DrawerProxy(mIndicatorOptions);
    }

    @Override
    public void setIndicatorOptions(IndicatorOptions options) {
        super.setIndicatorOptions(options);
        mDrawerProxy.setIndicatorOptions(options);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        BaseDrawer.MeasureResult size = mDrawerProxy.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size.getMeasureWidth() + getPaddingLeft() + getPaddingRight(),
                size.getMeasureHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mDrawerProxy.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
