/*
 * Builds the tab strip for a MagicIndicator navigator over a ViewPager: one title view per string
 * in titles, plus a single line indicator under the selected tab. Each title view's colour moves
 * between a grey normal colour and the primary colour. A tap sets the pager's current item to that
 * title's index, so titles must be in the same order as the pager's pages.
 */
package com.app.core.adapter;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.tool.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.List;

/** The gift centre's tab titles (MagicIndicator); a tap on a title switches the pager to its page. */
public class GiftTabAdapter extends CommonNavigatorAdapter {
    private final List<String> titles;
    private final ViewPager viewPager;
    private final Context context;

    public GiftTabAdapter(List<String> titles, ViewPager viewPager, Context context) {
        this.titles = titles;
        this.viewPager = viewPager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
        titleView.setNormalColor(Color.rgb(0x66, 0x66, 0x66));
        // The colour resource is resolved with the adapter's own context, while the view itself is
        // built with the context the navigator passes in.
        titleView.setSelectedColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        titleView.setText(titles.get(index));
        titleView.setTextSize(16F);
        // 16dp of left and right padding, converted to pixels for the screen density; at density
        // 2, for example, this is 32 px.
        int padding = UIUtil.dip2px(context, 16.0);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY keeps the line at the set lineWidth of 20dp instead of matching the title's
        // width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(UIUtil.dip2px(context, 20.0));
        indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
        indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
        indicator.setColors(ContextCompat.getColor(this.context, R.color.colorPrimary));
        return indicator;
    }
}
