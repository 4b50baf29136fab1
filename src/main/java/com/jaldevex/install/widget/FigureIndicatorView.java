/*
 * Draws a page indicator as a rounded rectangle with "current/total" text centred in it, but only
 * when there is more than one page. Its size is fixed from the width of the text "99/99" plus
 * padding, whatever the parent offers. setBackgroundColor is overridden to store the colour that
 * onDraw paints, rather than changing the view's own background.
 */
package com.jaldevex.install.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.util.DensityUtil;

import com.zhpan.indicator.base.BaseIndicatorView;

public class FigureIndicatorView extends BaseIndicatorView {
    public int backgroundColor;
    public final int textColor;
    public final int textSize;
    public final int cornerRadius;
    public final int padding;
    public final Paint paint;

    public FigureIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FigureIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sizes are converted from sp and dp to pixels and truncated to whole pixels; the
        // background starts from a colour resource until setBackgroundColor replaces it.
        backgroundColor = context.getResources().getColor(2131034454);
        textColor = Color.WHITE;
        textSize = (int) DensityUtil.spToPx(context, 9f);
        cornerRadius = (int) DensityUtil.dpToPx(context, 6f);
        padding = (int) DensityUtil.dpToPx(context, 2f);
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With one page or none, nothing beyond what the base class draws appears.
        if (getPageSize() > 1) {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(),
                    cornerRadius, cornerRadius, paint);
            paint.setColor(textColor);
            // The base position is zero-based, so the first of five pages reads "1/5".
            int currentPosition = getCurrentPosition() + 1;
            String body = currentPosition + "/" + getPageSize();
            int bodyWidth = (int) paint.measureText(body);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // The font metric top is negative, so this centres the text box and converts it to a
            // baseline. Example: height 30, top -25, bottom 7 gives (30 - 7 - 25) / 2 = -1, then
            // -1 + 25 = 24 for the baseline.
            int offsetY = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
            canvas.drawText(body, (getWidth() - bodyWidth) / 2f, offsetY, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored; the width fits two-digit counts on both sides of the
        // slash, and the height is the text size plus padding.
        int contentWidth = (int) paint.measureText("99/99");
        setMeasuredDimension(contentWidth + padding * 2, textSize + padding * 2);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the view's own background stays unchanged and the new colour is
        // used on the next draw.
        this.backgroundColor = color;
    }
}
