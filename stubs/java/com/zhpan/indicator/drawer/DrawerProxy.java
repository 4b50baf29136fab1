// Stand-in for the zhpan indicator library's DrawerProxy (not served by any registry reachable here): draws circle, dash or round-rect sliders with the checked one following the page.
package com.zhpan.indicator.drawer;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.zhpan.indicator.enums.IndicatorOrientation;
import com.zhpan.indicator.enums.IndicatorSlideMode;
import com.zhpan.indicator.enums.IndicatorStyle;
import com.zhpan.indicator.option.IndicatorOptions;

public class DrawerProxy extends BaseDrawer {
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private final RectF mRect = new RectF();

    public DrawerProxy(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    @Override
    public void onDraw(Canvas canvas) {
        IndicatorOptions o = mIndicatorOptions;
        int n = o.getPageSize();
        if (n <= 1) return;
        int save = canvas.save();
        if (o.getOrientation() == IndicatorOrientation.VERTICAL) {
            canvas.translate(getCrossSize(), 0);
            canvas.rotate(90);
        }
        int current = Math.min(Math.max(o.getCurrentPosition(), 0), n - 1);
        int next = (current + 1) % n;
        float p = o.getSlideProgress();
        float nw = o.getNormalSliderWidth();
        float cw = o.getCheckedSliderWidth();
        boolean scale = o.getSlideMode() == IndicatorSlideMode.SCALE;
        boolean smooth = o.getSlideMode() == IndicatorSlideMode.SMOOTH;
        float x = 0f;
        float fromCenter = 0f, toCenter = 0f;
        for (int i = 0; i < n; i++) {
            float slot = slotWidth(i == current);
            float width = smooth ? nw : i == current ? cw : nw;
            int color = o.getNormalSliderColor();
            if (!smooth && i == current) color = o.getCheckedSliderColor();
            if (scale && i == current) {
                width = cw + (nw - cw) * p;
                color = blend(p, o.getCheckedSliderColor(), o.getNormalSliderColor());
            } else if (scale && i == next) {
                width = nw + (cw - nw) * p;
                color = blend(p, o.getNormalSliderColor(), o.getCheckedSliderColor());
            }
            if (scale) slot = (i == current || i == next) ? width : nw;
            if (i == current) fromCenter = x + slot / 2;
            if (i == next) toCenter = x + slot / 2;
            drawSlider(canvas, x + (slot - width) / 2, width, color);
            x += slot + o.getSliderGap();
        }
        if (smooth) {
            float center = fromCenter + (toCenter - fromCenter) * p;
            drawSlider(canvas, center - cw / 2, cw, o.getCheckedSliderColor());
        }
        canvas.restoreToCount(save);
    }

    private void drawSlider(Canvas canvas, float left, float width, int color) {
        IndicatorOptions o = mIndicatorOptions;
        float cross = getCrossSize();
        mPaint.setColor(color);
        if (o.getIndicatorStyle() == IndicatorStyle.CIRCLE) {
            canvas.drawCircle(left + width / 2, cross / 2, width / 2, mPaint);
            return;
        }
        float h = o.getSliderHeight();
        mRect.set(left, (cross - h) / 2, left + width, (cross + h) / 2);
        float radius = o.getIndicatorStyle() == IndicatorStyle.ROUND_RECT ? h / 2 : 0f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    private int blend(float fraction, int from, int to) {
        return (Integer) mEvaluator.evaluate(fraction, from, to);
    }
}
