/*
 * Checks the tool screen: three tools load, a search narrows the list, a tool tap opens
 * WebActivity and records it as a recent tool, and a fresh screen reads that history from the
 * user_history preferences until clear empties it. The second activity sees what the first wrote
 * because both use the same preferences file.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The tool list (getad?id=114), search by name, a tool opening its page in WebActivity, the recent tools kept and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolListTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    @Test
    public void listSearchAndHistory() {
        ToolActivity tools = Robolectric.buildActivity(ToolActivity.class).setup().get();
        RecyclerView list = tools.findViewById(R.id.tool_list);
        HomeTestSupport.waitFor("the tools", () -> HomeTestSupport.rows(list) == 3);
        // Robolectric starts each test with empty preferences, so no history exists yet and its
        // section is hidden.
        assertEquals(View.GONE, tools.findViewById(R.id.history_layout).getVisibility());

        // the search key of the keyboard runs search(text)
        EditText search = tools.findViewById(R.id.search_input);
        search.setText("天气");
        // The field's text is set too, so it matches the query passed to search.
        tools.search(search.getText().toString());
        HomeTestSupport.idle(100);
        // One of the three tools matches 天气.
        assertEquals(1, HomeTestSupport.rows(list));
        // a search with no match keeps the rows shown
        tools.search("没有这个工具");
        HomeTestSupport.idle(100);
        assertEquals(1, HomeTestSupport.rows(list));

        HomeTestSupport.layout(list);
        // A row holds its tools inside ll_tool_inner, so child 0 is the first tool of the first
        // row.
        LinearLayout inner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_tool_inner);
        inner.getChildAt(0).performClick();
        Intent web = Shadows.shadowOf(tools).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The history section appears right after the tap, with no idling in between.
        assertEquals(View.VISIBLE, tools.findViewById(R.id.history_layout).getVisibility());

        // a new screen reads the kept history; clear empties it
        ToolActivity again = Robolectric.buildActivity(ToolActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.history_list);
        // The new screen lists the one tool tapped on the first screen.
        assertEquals(1, HomeTestSupport.rows(history));
        again.findViewById(R.id.clear_history_button).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.history_layout).getVisibility());
        // Clear stores an empty string under data_history instead of removing the key; with null
        // as the default, a removed key would fail this check.
        assertEquals("", again.getSharedPreferences("user_history", 0).getString("data_history", null));
    }
}
