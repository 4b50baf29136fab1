// Stand-in for the zhpan indicator library's IIndicator (not served by any registry reachable here): an indicator that follows a pager.
package com.zhpan.indicator.base;

import androidx.viewpager.widget.ViewPager;

import com.zhpan.indicator.option.IndicatorOptions;

public interface IIndicator extends ViewPager.OnPageChangeListener {
    void setIndicatorOptions(IndicatorOptions options);

    /** Re-reads the options (page count, colours...) and redraws. */
    void notifyDataChanged();
}
