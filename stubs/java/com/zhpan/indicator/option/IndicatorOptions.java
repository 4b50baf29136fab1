// Stand-in for the zhpan indicator library's IndicatorOptions (not served by any registry reachable here): what an indicator draws and where it stands.
package com.zhpan.indicator.option;

import android.content.res.Resources;

import com.zhpan.indicator.enums.IndicatorOrientation;
import com.zhpan.indicator.enums.IndicatorSlideMode;
import com.zhpan.indicator.enums.IndicatorStyle;

public class IndicatorOptions {
    private int orientation = IndicatorOrientation.HORIZONTAL;
    private int indicatorStyle = IndicatorStyle.CIRCLE;
    private int slideMode = IndicatorSlideMode.NORMAL;
    private int normalSliderColor = 0x88FFFFFF;
    private int checkedSliderColor = 0xFFFFFFFF;
    private float normalSliderWidth;
    private float checkedSliderWidth;
    private float sliderHeight;
    private float sliderGap;
    private int pageSize;
    private int currentPosition;
    private float slideProgress;

    public IndicatorOptions() {
        float dp = Resources.getSystem().getDisplayMetrics().density;
        normalSliderWidth = checkedSliderWidth = 8 * dp;
        sliderHeight = 4 * dp;
        sliderGap = 8 * dp;
    }

    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public int getIndicatorStyle() { return indicatorStyle; }
    public void setIndicatorStyle(int indicatorStyle) { this.indicatorStyle = indicatorStyle; }
    public int getSlideMode() { return slideMode; }
    public void setSlideMode(int slideMode) { this.slideMode = slideMode; }
    public int getNormalSliderColor() { return normalSliderColor; }
    public void setNormalSliderColor(int color) { this.normalSliderColor = color; }
    public int getCheckedSliderColor() { return checkedSliderColor; }
    public void setCheckedSliderColor(int color) { this.checkedSliderColor = color; }
    public float getNormalSliderWidth() { return normalSliderWidth; }
    public void setNormalSliderWidth(float width) { this.normalSliderWidth = width; }
    public float getCheckedSliderWidth() { return checkedSliderWidth; }
    public void setCheckedSliderWidth(float width) { this.checkedSliderWidth = width; }
    public float getSliderHeight() { return sliderHeight; }
    public void setSliderHeight(float sliderHeight) { this.sliderHeight = sliderHeight; }
    public float getSliderGap() { return sliderGap; }
    public void setSliderGap(float sliderGap) { this.sliderGap = sliderGap; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getCurrentPosition() { return currentPosition; }
    public void setCurrentPosition(int currentPosition) { this.currentPosition = currentPosition; }
    public float getSlideProgress() { return slideProgress; }
    public void setSlideProgress(float slideProgress) { this.slideProgress = slideProgress; }
}
