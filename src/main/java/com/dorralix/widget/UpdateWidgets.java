/*
 * Redraws all three clock widget providers in a fixed order by calling update on a new instance of
 * each, needing only a context.
 */
package com.dorralix.widget;

import android.content.Context;

/**
 * Repaints every widget the app has placed: the ring, the big and the small widget.
 * Each provider's update() redraws only its placed instances, so nothing happens when none are placed.
 */
public final class UpdateWidgets {

    private UpdateWidgets() {
    }

    public static void updateWidget(Context context) {
        new WidgetClock().update(context);
        new WidgetBigClock().update(context);
        new WidgetSmallClock().update(context);
    }
}
