// Stand-in for MagicIndicator's IPagerIndicator (not served by any registry reachable here): a mark drawn under the tab titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Bounds of each title view, in the indicator's own coordinates. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
