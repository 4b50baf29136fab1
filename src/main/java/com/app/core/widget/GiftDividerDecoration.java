/*
 * Reserves space under each row in getItemOffsets and paints a rect into that space in onDraw.
 * Both methods skip the last item by comparing the adapter position with the item count in the
 * same way.
 */
package com.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A thin grey line under every row of the gift lists but the last, inset from the left. */
public class GiftDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int inset;

    public GiftDividerDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // One pixel per density unit, never less than 1; for example, density 2.75 rounds to 3 px
        // and density 0.75 rounds to 1 px.
        height = Math.max(1, Math.round(density));
        // 12dp converted to pixels, for example 33 px at density 2.75.
        inset = Math.round(12 * density);
        paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            // The line is drawn from the child's bottom edge down by height pixels, into the space
            // that getItemOffsets left there.
            int top = child.getBottom();
            c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }
}
