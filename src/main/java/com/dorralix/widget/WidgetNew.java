/*
 * Home-screen widget provider that shows the current work name, the last clock state and status
 * lights, and lets the user clock in or out or start a break from the widget. Taps on the two
 * buttons return as custom broadcasts to onReceive, which runs the matching ClockManager action
 * and then calls update. update finds every placed instance of this widget and redraws it through
 * onUpdate. onUpdate rebuilds the whole RemoteViews for each widget id, so every refresh reads
 * preferences and ClockManager state again.
 */
package com.dorralix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

public class WidgetNew extends AppWidgetProvider {

	public MySharedPreferences preferences;
	public Context context;
	public RemoteViews views;
	public ClockManager enterExit;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A new ClockManager is made on each broadcast because a receiver instance is not kept
		// between broadcasts, so fields set in an earlier call cannot be relied on.
		enterExit = new ClockManager(context, null);
		if ("enterAction".equals(action)) {
			enterExit.startEnterOrExit(true);
			update(context);
		} else if ("breakAction".equals(action)) {
			enterExit.startBreakManually(true);
			update(context);
		} else {
			// Any other action, including the system widget update broadcast, goes to the base
			// class, which routes an update to onUpdate.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		this.context = context;
		enterExit = new ClockManager(context, null);
		preferences = new MySharedPreferences(context);
		for (int i = 0; i < appWidgetIds.length; i++) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_big_clock);

			Intent enterAction = new Intent("enterAction")
					.addCategory("enterAction");
			// Both broadcasts use request code 0, but they stay separate PendingIntents because
			// their actions differ.
			PendingIntent piEnter = PendingIntent.getBroadcast(context, 0,
					enterAction, App.getFlag(enterAction));
			views.setOnClickPendingIntent(R.id.bEnter_Widget_big, piEnter);

			Intent breakAction = new Intent("breakAction")
					.addCategory("breakAction");
			PendingIntent piBreak = PendingIntent.getBroadcast(context, 0,
					breakAction, App.getFlag(breakAction));
			views.setOnClickPendingIntent(R.id.btnManualBreak_Widget_big,
					piBreak);

			Intent openAppIntent = new Intent(context, MainActivity.class);
			PendingIntent piOnClock = PendingIntent.getActivity(context, 0,
					openAppIntent, App.getFlag(openAppIntent));
			views.setOnClickPendingIntent(R.id.imageMachin_Widget, piOnClock);

			views.setTextViewText(R.id.txWorkName_Widget_big,
					preferences.getCurrentWorkName());

			views.setTextViewText(R.id.txOnCLock_Widget_big,
					enterExit.getLastWorkState(true));

			if (enterExit.isClockOnMode()) {
				views.setImageViewResource(R.id.img_greenLight_Widget_big,
						R.drawable.icon_green_light_on);
			} else {
				views.setImageViewResource(R.id.img_greenLight_Widget_big,
						R.drawable.icon_green_light_off);
			}

			// When isClickBreak is false, the yellow light replaces whichever green light image
			// was set just above.
			if (!enterExit.isClickBreak()) {
				views.setImageViewResource(R.id.btnManualBreak_Widget_big,
						R.drawable.icon_pause_on);
				views.setImageViewResource(R.id.img_greenLight_Widget_big,
						R.drawable.icon_yellow_light_on);
			} else {
				views.setImageViewResource(R.id.btnManualBreak_Widget_big,
						R.drawable.icon_pause_off);
			}

			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}

	public void update(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName componentName = new ComponentName(context.getPackageName(),
				WidgetNew.class.getName());
		// Every placed instance of this provider is redrawn, not only the one that was tapped.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
