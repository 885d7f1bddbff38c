package com.dorralix.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

/**
 * Helpers for checking and requesting the home-screen ring widget pin
 * (Android 8+ programmatic widget pinning).
 */
public final class WidgetPinHelper {

    private WidgetPinHelper() {
    }

    /** True if the launcher supports requesting a widget pin (Android 8+). */
    public static boolean canPin(Context context) {
        // isRequestPinAppWidgetSupported exists only from API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            return manager.isRequestPinAppWidgetSupported();
        } catch (Exception e) {
            return false;
        }
    }

    /** True if a ring widget instance is already placed on the home screen. */
    public static boolean isWidgetAdded(Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, WidgetClock.class);
            int[] ids = manager.getAppWidgetIds(provider);
            // Null or empty both count as not added.
            return ids != null && ids.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the launcher to place the ring widget.
     * Shows a toast instead when pinning is unsupported or fails.
     */
    public static void requestPin(Context context) {
        try {
            if (canPin(context)) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context, WidgetClock.class);
                // No extras and no success callback are passed.
                manager.requestPinAppWidget(provider, null, null);
            } else {
                Utils.showToast(context, context.getResources().getString(R.string.widgetPinUnsupported), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            // Any failure while requesting shows the same toast as the unsupported case.
            Utils.showToast(context, context.getResources().getString(R.string.widgetPinUnsupported), Toast.LENGTH_LONG);
        }
    }
}
