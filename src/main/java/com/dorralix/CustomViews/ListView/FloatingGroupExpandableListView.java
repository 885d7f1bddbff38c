/*
 * Adds no behaviour of its own. Each constructor only passes its arguments to the matching
 * ExpandableListView constructor, so the view can be built in code or inflated from layout XML,
 * with or without a default style.
 */
package com.dorralix.CustomViews.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Base of the journal list. The floating (sticky) group header it was named after is off in this
 * app (MySharedPreferences.getStickHeader() is always false), so it is a plain ExpandableListView.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
