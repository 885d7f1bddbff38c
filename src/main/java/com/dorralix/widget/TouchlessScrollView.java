/*
 * A ScrollView that ignores user touches, so only code moves it, and that saves its state as if
 * scrolled to the top.
 */
package com.dorralix.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TouchlessScrollView extends ScrollView {

    @Override
    public Parcelable onSaveInstanceState() {
        // Zeroing the offset while the superclass saves means a later restore won't jump back to
        // it; the live offset is then put back.
        int scroll = getScrollY();
        setScrollY(0);
        Parcelable parcelable = super.onSaveInstanceState();
        setScrollY(scroll);

        return parcelable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false here and at interception leaves drags unhandled, so touches never scroll
        // it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public TouchlessScrollView(Context context) {
        this(context, null, 0);
    }

    public TouchlessScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchlessScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
