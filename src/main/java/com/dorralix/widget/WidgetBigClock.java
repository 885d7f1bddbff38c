/*
 * Home-screen widget provider that shows the current work name, the last clock state and a status
 * light, and offers enter/exit and break buttons. Taps come back as broadcasts to this same class.
 * onReceive acts on them through a fresh ClockManager and then calls update, which gathers every
 * widget id of this provider and rebuilds each one through onUpdate. onUpdate reads preferences
 * and clock state once and writes the same RemoteViews content to every id.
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
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.R;

public class WidgetBigClock extends AppWidgetProvider {
    public Context context;
    public ClockManager enterExit;
    public RemoteViews views;
    public MySharedPreferences preferences;

    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetBigClock.class.getName());

        // Calling onUpdate directly makes the change show as soon as the action is handled.
        onUpdate(context,appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionID = intent.getAction();
        // A new ClockManager is built for every broadcast rather than kept between them.
        enterExit = new ClockManager(context,null);

        // These action strings must match those set on the intents in onUpdate; any other action,
        // including system widget broadcasts, goes to the superclass.
        if ("enterAction".equals(actionID)) {
            App.getInstance().trackEvent(AnnaCategory.BIG_WIDGET, "Clock clicked","");
            enterExit.startEnterOrExit(true);
            update(context);
        }

        else if ("breakAction".equals(actionID)) {
            App.getInstance().trackEvent(AnnaCategory.BIG_WIDGET, "Break clicked","");
            enterExit.startBreakManually(true);
 update(context);
        } else
            super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // context, enterExit, views and preferences are overwritten on each call, so the fields
        // hold only the last call's objects.
        this.context = context;

        enterExit = new ClockManager(context, null);
        preferences = new MySharedPreferences(context);

        // A fresh RemoteViews is built per id, and every id gets the same content.
        for (int i = 0; i < appWidgetIds.length; i++) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_big_clock);

            // Both broadcasts use request code 0, so their different actions are what keep them
            // apart as two PendingIntents.
            Intent enterIntent = new Intent(context, WidgetBigClock.class).setAction("enterAction").
                    addCategory("enterAction");
            PendingIntent enterPending= PendingIntent.getBroadcast(context, 0, enterIntent, App.getFlag(enterIntent));
            views.setOnClickPendingIntent(R.id.bEnter_Widget_big, enterPending);


            Intent breakIntent = new Intent(context, WidgetBigClock.class).setAction("breakAction").
                    addCategory("breakAction");
            PendingIntent breakPending = PendingIntent.getBroadcast(context, 0, breakIntent, App.getFlag(breakIntent));
            views.setOnClickPendingIntent(R.id.btnManualBreak_Widget_big, breakPending);


            Intent openAppIntent = new Intent(context, ActivityMainApplication.class);
            PendingIntent openAppPending = PendingIntent.getActivity(context, 0, openAppIntent, App.getFlag(openAppIntent));
            views.setOnClickPendingIntent(R.id.imageMachin_Widget, openAppPending);

            views.setTextViewText(R.id.txWorkName_Widget_big, preferences.getCurrentWorkName());
            views.setTextViewText(R.id.txOnCLock_Widget_big, enterExit.getLastWorkState(true));

            // The break check below runs after this, so when isClickBreak is false the yellow
            // light replaces whichever light was set here.
            if (enterExit.isClockOnMode())
                views.setImageViewResource(R.id.img_greenLight_Widget_big, R.drawable.icon_green_light_on);
            else
                views.setImageViewResource(R.id.img_greenLight_Widget_big, R.drawable.icon_green_light_off);

            if (!enterExit.isClickBreak()) {
                views.setImageViewResource(R.id.btnManualBreak_Widget_big, R.drawable.icon_pause_on);
                views.setImageViewResource(R.id.img_greenLight_Widget_big, R.drawable.icon_yellow_light_on);
            } else
                views.setImageViewResource(R.id.btnManualBreak_Widget_big, R.drawable.icon_pause_off);


            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }


    }


}
