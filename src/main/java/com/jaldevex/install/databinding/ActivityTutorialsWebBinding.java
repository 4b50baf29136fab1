// View binding of res/layout/activity_tutorials_web.xml, written as the generated class would be.
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardevel.tool.R;

/**
 * Wraps only the root FrameLayout of activity_tutorials_web. No child views are looked up, so
 * callers add or find content under getRoot themselves.
 */
public final class ActivityTutorialsWebBinding {
    private final FrameLayout rootView;

    private ActivityTutorialsWebBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityTutorialsWebBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTutorialsWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflated FrameLayout itself is returned and bound. When
        // attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_tutorials_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTutorialsWebBinding bind(View rootView) {
        return new ActivityTutorialsWebBinding((FrameLayout) rootView);
    }
}
