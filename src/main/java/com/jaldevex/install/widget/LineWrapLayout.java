/*
 * Arranges children in rows that wrap, using one of three modes chosen by layoutMode: plain
 * left-to-right wrapping (the default), justified rows whose leftover width is handed out as gaps,
 * or a grid of equal columns. Settings come from styled attributes, and onMeasure works out the
 * total size with the same wrapping rules. In justified mode, each child's unshifted bounds are
 * stored in its LineWrapParams and the child is queued in pendingViews; distributeExtraSpace then
 * drains the queue at each row end and places the children shifted. checkLayoutParams accepts only
 * LineWrapParams, so the framework converts other params through generateLayoutParams, and that
 * keeps the casts in the layout methods valid.
 */
package com.jaldevex.install.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardevel.tool.R;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

public class LineWrapLayout extends LinearLayout {
    /**
     * Maximum number of children per row; zero or less means no count limit, since every check
     * tests itemsPerLine > 0.
     */
    public int itemsPerLine;
    /**
     * Children of the current justified row, waiting for their final shifted layout; it is emptied
     * at the end of each row.
     */
    public Queue<View> pendingViews;
    public int layoutMode;
    public boolean distributeEvenly = true;
    public boolean fixedCount = true;
    public boolean equalWidth = true;
    /**
     * When set, a row with fewer than itemsPerLine children never wraps, even if the next child
     * overflows the width.
     */
    public boolean lineLimitEnabled;

    public LineWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public LineWrapLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.LineWrapLayout);
        // The indices follow the styleable declaration order. Each default is the field's current
        // value, so the initializers above apply when an attribute is absent.
        itemsPerLine = typedArray.getInt(2, itemsPerLine);
        lineLimitEnabled = typedArray.getBoolean(0, lineLimitEnabled);
        layoutMode = typedArray.getInt(1, layoutMode);
        distributeEvenly = typedArray.getBoolean(4, distributeEvenly);
        fixedCount = typedArray.getBoolean(3, fixedCount);
        equalWidth = typedArray.getBoolean(5, equalWidth);
        typedArray.recycle();
    }

    @Override
    public LineWrapParams generateLayoutParams(AttributeSet attrs) {
        return new LineWrapParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LineWrapParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // LayoutParams here is LinearLayout's, so its copy constructor is used first, and plain
        // margin or base params are converted after that.
        if (p instanceof LayoutParams) {
            return new LineWrapParams((LayoutParams) p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LineWrapParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LineWrapParams(p);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LineWrapParams;
    }

    /**
     * Positions are relative to this view; l and r are used only for the available width r - l.
     * Example: width 300, padding 10 on each side, children 100 wide with no margins: the first
     * two children go at 10 and 110, and the third wraps because 210 + 100 + 10 > 300.
     */
    public final void layoutWrapped(int l, int t, int r, int b) {
        final int childCount = getChildCount();

        int childTop = 0;
        int childLeft = 0;

        childLeft += getPaddingLeft();
        childTop += getPaddingTop();

        int rowHeight = 0;
        for (int i = 0, partSize = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            final LinearLayout.LayoutParams lp = (LineWrapParams) child.getLayoutParams();

            int measuredHeight = child.getMeasuredHeight();
            int measuredWidth = child.getMeasuredWidth();

            // The per-line limit and the overflow test both apply only when mustFillLine is false.
            boolean mustFillLine = lineLimitEnabled && partSize < itemsPerLine;
            if (!mustFillLine
                    && (itemsPerLine > 0 && partSize >= itemsPerLine
                    || childLeft + lp.leftMargin + measuredWidth + lp.rightMargin + getPaddingRight() > r - l)) {
                partSize = 0;
                childLeft = getPaddingLeft();
                childTop += rowHeight;
                rowHeight = 0;
            }

            child.layout(childLeft + lp.leftMargin, childTop + lp.topMargin,
                    childLeft + lp.leftMargin + measuredWidth,
                    childTop + lp.topMargin + measuredHeight);

            rowHeight = Math.max(rowHeight, measuredHeight + lp.topMargin + lp.bottomMargin);
            childLeft += lp.leftMargin + measuredWidth + lp.rightMargin;

            ++partSize;
        }
    }

    /**
     * Rows are laid out as in layoutWrapped, but GONE children are skipped and each child's final
     * placement is deferred until its row is known.
     */
    public final void layoutJustified(int l, int t, int r, int b) {
        final int childCount = getChildCount();

        int childTop = 0;
        int childLeft = 0;

        childLeft += getPaddingLeft();
        childTop += getPaddingTop();

        // The queue is created lazily and reused; each row end drains it completely, so it starts
        // every pass empty.
        if (pendingViews == null) {
            pendingViews = new LinkedList<>();
        }

        int rowHeight = 0;
        for (int i = 0, partSize = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LineWrapParams lp = (LineWrapParams) child.getLayoutParams();

            int measuredHeight = child.getMeasuredHeight();
            int measuredWidth = child.getMeasuredWidth();

            boolean mustFillLine = lineLimitEnabled && partSize < itemsPerLine;
            if (!mustFillLine
                    && (itemsPerLine > 0 && partSize >= itemsPerLine
                    || childLeft + lp.leftMargin + measuredWidth + lp.rightMargin + getPaddingRight() > r - l)) {
                // The row just finished is placed before the counters reset. childLeft +
                // paddingRight is the width that row uses, left padding included.
                distributeExtraSpace(r - l, childLeft + getPaddingRight());
                partSize = 0;
                childLeft = getPaddingLeft();
                childTop += rowHeight;
                rowHeight = 0;
            }

            // remember the unshifted position; the final layout happens once the line is complete
            Rect bounds = LineWrapParams.getBounds(lp);
            bounds.set(childLeft + lp.leftMargin, childTop + lp.topMargin,
                    childLeft + lp.leftMargin + measuredWidth,
                    childTop + lp.topMargin + measuredHeight);
            pendingViews.offer(child);
            rowHeight = Math.max(rowHeight, measuredHeight + lp.topMargin + lp.bottomMargin);
            childLeft += lp.leftMargin + measuredWidth + lp.rightMargin;

            ++partSize;
        }

        // The last row never meets the wrap test, so it is placed here.
        distributeExtraSpace(r - l, childLeft + getPaddingRight());
    }

    /**
     * Children keep their own measured width; only the column start varies, and horizontal margins
     * do not shift them.
     */
    public final void layoutGrid(int l, int t, int r, int b) {
        final int childCount = getChildCount();

        int childTop = getPaddingTop();
        final int contentWidth = r - l - getPaddingLeft() - getPaddingRight();

        int rowHeight = 0;
        for (int i = 0, partSize = 0; i < childCount; ++i) {
            View child = getChildAt(i);

            final LinearLayout.LayoutParams lp = (LineWrapParams) child.getLayoutParams();

            int measuredHeight = child.getMeasuredHeight();
            int measuredWidth = child.getMeasuredWidth();

            // itemsPerLine is positive here (onLayout wraps the rows of a grid that has no count),
            // so the column width below never divides by zero.
            if (itemsPerLine > 0 && partSize >= itemsPerLine) {
                partSize = 0;
                childTop += rowHeight;
                rowHeight = 0;
            }

            // each child starts at the left edge of its equal-width column
            int childLeft = getPaddingLeft() + contentWidth / itemsPerLine * partSize;
            child.layout(childLeft, childTop + lp.topMargin,
                    childLeft + measuredWidth,
                    childTop + lp.topMargin + measuredHeight);

            rowHeight = Math.max(rowHeight, measuredHeight + lp.topMargin + lp.bottomMargin);

            ++partSize;
        }
    }

    /**
     * The row's leftover width is spread as cumulative shifts. Example: width 300, used 240, two
     * children, fixedCount off: evenly gives 60 / 3 = 20, so the shifts are 20 and 40; otherwise
     * the first shift is 0 and the second is 60, which puts the row flush right.
     */
    public final void distributeExtraSpace(int availWidth, int usedWidth) {
        final int childCount = pendingViews.size();
        int partCount = fixedCount ? itemsPerLine : childCount;
        // With fixedCount, a full row's width is estimated as the average per child times
        // itemsPerLine. Example: width 500, used 200, two children, four per line: 500 - 400 =
        // 100, and evenly spaced shifts of 100 / 5 = 20 and 40.
        int availableExtraSpace = availWidth - (fixedCount && childCount > 0 ? (usedWidth / childCount) * itemsPerLine : usedWidth);
        int shift = 0;
        for (int i = 1; i <= childCount; ++i) {
            View child = pendingViews.poll();
            Rect bounds = LineWrapParams.getBounds((LineWrapParams) Objects.requireNonNull(child).getLayoutParams());
            int space = distributeEvenly ? availableExtraSpace / (partCount + 1) : i == 1 ? 0 : availableExtraSpace / (partCount - 1);
            shift += space;
            child.layout(bounds.left + shift, bounds.top, bounds.right + shift, bounds.bottom);
        }
    }

    @Override
    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // Equal widths apply only to grid mode with a positive count. Example: width 320, padding
        // 10 on each side, three per line gives children exactly 100 wide.
        if (layoutMode == 2 && equalWidth && itemsPerLine > 0) {
            widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
            int itemWidth = (widthMeasureSpec - getPaddingLeft() - getPaddingRight())
                    / itemsPerLine;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // The width is also written into each child's params, GONE children included, so
                // later measure passes see it as well.
                child.getLayoutParams().width = itemWidth;
                if (child.getVisibility() != GONE) {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else {
            super.measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (layoutMode) {
            // Any layoutMode other than 1 or 2 falls back to plain wrapping.
            default:
                layoutWrapped(l, t, r, b);
                break;
            case 1:
                layoutJustified(l, t, r, b);
                break;
            case 2:
                // A grid with no per-line count would divide by zero in layoutGrid, so it wraps
                // like the default mode instead.
                if (itemsPerLine > 0) {
                    layoutGrid(l, t, r, b);
                } else {
                    layoutWrapped(l, t, r, b);
                }
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured first, so grid mode's forced widths are already in place for the
        // size sums below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;
        int width = horizontalPadding;
        int maxHeight = 0;
        int height = verticalPadding;
        int noOfItemsInThisLine = 0;
        int availableWidth = widthSize - horizontalPadding;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wider than the content area is remeasured to exactly that width so it fits
            // one line, and its height is read again after the remeasure.
            if (childWidth > availableWidth) {
                child.measure(MeasureSpec.makeMeasureSpec(availableWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(536870912, MeasureSpec.AT_MOST));
                childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                childWidth = availableWidth;
            }
            // The count includes this child, so the child after itemsPerLine others starts a new
            // line, the last one too, as in layout.
            boolean partLimitReached = itemsPerLine > 0 && ++noOfItemsInThisLine > itemsPerLine;
            if (layoutMode == 2) {
                if (itemsPerLine > 0 && partLimitReached) {
                    maxWidth = Math.max(maxWidth, width);
                    width = horizontalPadding + childWidth;
                    height += maxHeight;
                    maxHeight = childHeight;
                    noOfItemsInThisLine = 1;
                } else {
                    width += childWidth;
                    maxHeight = Math.max(maxHeight, childHeight);
                }
                // The row being built is only added to the height once the last child is reached.
                if (i == childCount - 1) {
                    height += maxHeight;
                }
            } else {
                // width starts at the horizontal padding, so comparing it against the full
                // widthSize accounts for padding. Example: with no padding, 100-wide children and
                // no limit, the fourth child makes 300 + 100 > 300 and starts a second row.
                boolean mustFillLine = lineLimitEnabled && noOfItemsInThisLine < itemsPerLine;
                // This reads as (!mustFillLine and the child overflows) or the per-line limit is reached.
                if (!mustFillLine && width + childWidth > widthSize || partLimitReached) {
                    maxWidth = Math.max(maxWidth, width);
                    width = horizontalPadding + childWidth;
                    height += maxHeight;
                    // A last child that opens a new row adds its own height, because no later
                    // child will close that row.
                    if (i == childCount - 1) {
                        height += childHeight;
                    } else {
                        maxHeight = childHeight;
                        noOfItemsInThisLine = 1;
                    }
                } else {
                    width += childWidth;
                    maxHeight = Math.max(maxHeight, childHeight);
                    if (i == childCount - 1) {
                        height += maxHeight;
                    }
                }
            }
        }
        // the last line is never closed inside the loop, so take its width into account as well
        maxWidth = Math.max(maxWidth, width);
        // Only an EXACTLY spec is taken as given; for the other modes the computed size is used
        // without clamping to the offered limit.
        final int finalWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : maxWidth;
        final int finalHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : height;
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Adds a bounds rectangle per child; layoutJustified writes it and distributeExtraSpace reads
     * it to shift the child.
     */
    public static class LineWrapParams extends LayoutParams {
        public final Rect bounds = new Rect();

        public LineWrapParams(int width, int height) {
            super(width, height);
        }

        public LineWrapParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LineWrapParams(LayoutParams source) {
            super(source);
        }

        public LineWrapParams(MarginLayoutParams source) {
            super(source);
        }

        public LineWrapParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        /**
         * Static accessor used by the layout code to reach a child's stored bounds.
         */
        public static Rect getBounds(LineWrapParams lp) {
            return lp.bounds;
        }
    }
}
