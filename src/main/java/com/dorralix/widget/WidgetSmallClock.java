/*
 * Single-button widget that toggles the work clock between enter and exit. onUpdate gives each
 * instance a button that broadcasts back to this provider, and sets an on/off icon from
 * ClockManager plus the current work name. onReceive toggles the clock through a new ClockManager,
 * rebuilds all instances through update, then shows a toast with the result.
 */
package com.dorralix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class WidgetSmallClock extends AppWidgetProvider {
    /**
     * Overwritten on every onUpdate and onReceive, so they hold only the most recent call's
     * objects.
     */
    public RemoteViews views;
    public ClockManager enterExit;
    public MySharedPreferences preferences;
    public Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        enterExit = new ClockManager(context, null);
        if ("enterActionSmall".equals(action)) {
            App.getInstance().trackEvent(AnnaCategory.SMALL_WIDGET, "Clock clicked", "");
            enterExit.startEnterOrExit(true);
            update(context);
            // Checked after the toggle, so the toast describes the new state: the work state while
            // running, otherwise the work-complete message.
            if (enterExit.isClockOnMode()) {
                Utils.showToast(context, "" + enterExit.getLastWorkState(true));
            } else {
                Utils.showToast(context, context.getResources().getString(R.string.workComplete));
            }

        }
        else
            super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        this.context = context;
        enterExit = new ClockManager(context, null);
        preferences = new MySharedPreferences(context);

        for (int i = 0; i < appWidgetIds.length; i++) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_small_clock);

            Intent intent = new Intent(context, WidgetSmallClock.class);
            intent.setAction("enterActionSmall");
            intent.addCategory("enterActionSmall");
            // Every instance gets an identical intent with request code 0, so all instances share
            // one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, App.getFlag(intent));
            views.setOnClickPendingIntent(R.id.bEnter_Widget_small, pendingIntent);
            // The icon reflects the shared clock state, so every instance shows the same on/off
            // image.
            if (enterExit.isClockOnMode())
                views.setImageViewResource(R.id.bEnter_Widget_small, R.drawable.icon_widgetsmall_on);
            else
                views.setImageViewResource(R.id.bEnter_Widget_small, R.drawable.icon_widgetsmall_off);
            views.setTextViewText(R.id.txWorkName_Widget_small, preferences.getCurrentWorkName());

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context.getPackageName(), WidgetSmallClock.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // Unlike WidgetClock.update there is no empty check; with no ids the loop simply does
        // nothing.
        onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
