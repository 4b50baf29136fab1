package com.jaldevex.install.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** LineWrapLayout's grid mode (2): rows of itemsPerLine equal columns, measured as they are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineWrapLayoutTest {

    /**
     * Each child asks for 30 by 20. The width is fixed at 300 and the height is left free, so the
     * measured height is the row count times 20.
     */
    private static LineWrapLayout grid(int children, int perLine) {
        LineWrapLayout layout = new LineWrapLayout(RuntimeEnvironment.getApplication(), null);
        layout.layoutMode = 2;
        layout.itemsPerLine = perLine;
        for (int i = 0; i < children; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()), new LineWrapLayout.LineWrapParams(30, 20));
        }
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void gridRowsAreMeasuredAsTheyAreLaidOut() {
        // seven children, three per line: rows of 3, 3 and 1
        LineWrapLayout seven = grid(7, 3);
        // Three rows of 20 give 60. Index 6 opens the third row, so its top is 2 × 20 = 40.
        assertEquals(60, seven.getMeasuredHeight());
        assertEquals(40, seven.getChildAt(6).getTop());
        // Columns are 300 / 3 = 100 wide. Index 4 is second in its row, so it starts at 100.
        assertEquals(100, seven.getChildAt(4).getLeft());
        // four children, three per line: the last one starts the second row
        LineWrapLayout four = grid(4, 3);
        // Two rows of 20 give 40.
        assertEquals(40, four.getMeasuredHeight());
        assertEquals(20, four.getChildAt(3).getTop());
        // no per-line count: the children wrap side by side in one row
        LineWrapLayout none = grid(4, 0);
        assertEquals(20, none.getMeasuredHeight());
        // Each child keeps its own 30 width, so the second child starts at 30.
        assertEquals(30, none.getChildAt(1).getLeft());
    }
}
