// Stand-in for MagicIndicator's IPagerTitleView (not served by any registry reachable here): a tab title told how selected it is.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** leavePercent 1 means fully left (not selected at all). */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** enterPercent 1 means fully entered (selected). */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
