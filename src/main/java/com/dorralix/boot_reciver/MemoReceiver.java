/*
 * Handles reminder alarms for every configured work. Each broadcast takes one clock snapshot. For
 * each work whose reminder-by-time and current weekday flag are on, it posts a clock-in or
 * clock-out notification when the stored enter or exit time equals the current hour and minute.
 * The intent extra "re" picks the mode: 1 checks enter times for works not clocked in, 2 checks
 * exit times for clocked-in works, and 0 or absent restarts the polling alarm when any work has a
 * time reminder on. Per-call state (context, intent, snapshot, current work, request) lives in
 * fields the helpers read, so onReceive must set it before they run.
 */
package com.dorralix.boot_reciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.widget.UpdateWidgets;
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.Activity_Memo;
import com.dorralix.worksclocks.R;

import java.util.Calendar;

public class MemoReceiver extends BroadcastReceiver {
	private MySharedPreferences shared;
	/**
	 * Holds the one time snapshot taken in onReceive; every day and minute check reads it, so they
	 * all agree on a single moment.
	 */
	private Calendar calender;

	private int currentDay;
	/**
	 * memoDay1 to memoDay7 are the weekday flags, Sunday through Saturday, refreshed by checkDays
	 * for the current workName.
	 */
	private boolean memoDay1;
	private boolean memoDay2;
	private boolean memoDay3;
	private boolean memoDay4;
	private boolean memoDay5;
	private boolean memoDay6;
	private boolean memoDay7;
	/**
	 * Every notification uses this id, so a newer one replaces one still shown, including one
	 * posted earlier in the same loop for another work.
	 */
	public static int UNIQ_ID_NOTIFICATION = 1;

	private String workName;
	String workNames[];
	Context context;
	/**
	 * Copy of the "re" extra: 1 for an enter check, 2 for an exit check; getDayToShow reads it to
	 * decide the overnight case.
	 */
	private int request;
	Intent intent;
	public static String tag = "MemoReciver";

	// Restart alarm after reboot.
	public void InitAfterRebot() {
		if (intent.getIntExtra("re", 0) == 0) {
			// One reminder poll serves every work, so it is started once when any work has a
			// time reminder on.
			if (ClockReminderInService.anyTimeReminderOn(context)) {
				Activity_Memo.startAlarm();
			}
		}
	}

	// Check if current day its work day.If the user push on workday then
	// notification can be popup.
	public boolean checkDays() {
		Log.d(tag, "CheckDays()");
		memoDay1 = shared.getMemoD1(workName);
		memoDay2 = shared.getMemoD2(workName);
		memoDay3 = shared.getMemoD3(workName);
		memoDay4 = shared.getMemoD4(workName);
		memoDay5 = shared.getMemoD5(workName);
		memoDay6 = shared.getMemoD6(workName);
		memoDay7 = shared.getMemoD7(workName);
		currentDay = getDayToShow();
		// Calendar numbers days 1 (Sunday) to 7 (Saturday), so each flag pairs with one value; for
		// example, a Wednesday check needs memoDay4.
		return (currentDay == Calendar.SUNDAY && memoDay1)
				|| (currentDay == Calendar.MONDAY && memoDay2)
				|| (currentDay == Calendar.TUESDAY && memoDay3)
				|| (currentDay == Calendar.WEDNESDAY && memoDay4)
				|| (currentDay == Calendar.THURSDAY && memoDay5)
				|| (currentDay == Calendar.FRIDAY && memoDay6)
				|| (currentDay == Calendar.SATURDAY && memoDay7);
	}

	// This function create notification.
	public void createNotification(Context context, String contentTitle,
			String contentText, String tickerText) {
		Log.d(tag, "Notification popup!");
		// Create notification.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context, "my_channel_01").setSmallIcon(R.drawable.workcloc_icon)
				.setTicker(tickerText).setContentTitle(contentTitle)
				.setContentText(contentText);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setAutoCancel(true);
		Intent openAppIntent = new Intent(context, ActivityMainApplication.class);
		// Tapping opens the main activity; App.getFlag supplies the PendingIntent flags, and
		// auto-cancel removes the notification once tapped.
		PendingIntent pending = PendingIntent.getActivity(context, 0, openAppIntent, App.getFlag(openAppIntent));
		mBuilder.setContentIntent(pending);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(UNIQ_ID_NOTIFICATION, mBuilder.build());
	}

	// Response back the current day.
	public int getDayToShow() {
		Log.d(tag, "getDayToShow()");
		// Only the hours decide the overnight case; the minute values read here are not used.
		int enterHour = shared.getMemoEnterHour(workName);
		int enterTime = shared.getMemoEnterMin(workName);
		int exitHour = shared.getMemoExitHour(workName);
		int exitTime = shared.getMemoExitMin(workName);
		currentDay = calender.get(Calendar.DAY_OF_WEEK);
		int currenthour = calender.get(Calendar.HOUR_OF_DAY);
		// 16:00 -> 08:00
		if (enterHour > exitHour) {
			if ((exitHour) >= (currenthour)) {
				if (request == 2) { // Exit request.
					currentDay--;
					// The day before Sunday is Saturday.
					if (currentDay < Calendar.SUNDAY) {
						currentDay = Calendar.SATURDAY;
					}
				}
			}
		}
		return currentDay;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d(tag, "Boot reciver started");
			// Init
			this.context = context;
			this.intent = intent;
			calender = Calendar.getInstance();
			shared = new MySharedPreferences(context);
			workNames = AppHelper.getWorkerArray(context);
			// Start
			InitAfterRebot();
			startNotificationAction();
		} catch (Exception e) {
		}

	}

	// Build notifications
	public void startNotificationAction() {
		// workName and request are written to fields on each pass because checkDays, getDayToShow
		// and the time checks read those fields rather than parameters.
		for (int i = 0; i < workNames.length; i++) {
			// Get request.
			request = intent.getIntExtra("re", 0);
			Log.d(tag, "Request number " + request);
			workName = workNames[i];
			boolean enter = shared.getClickEnter(workName);
			boolean time = shared.getMemoByTimeOn(workName);
			// Create Notification by clockin and memo by time:On.
			if (checkDays() && time) {
				if ((request == 1 && !enter) && theHourEnterArrive()) {
					createNotification(this.context, context.getResources()
							.getString(R.string.memoWorkClock), this.context
							.getResources().getString(
									R.string.memoWorkClockEnterToTurnOn)
							+ " \"" + workName + "\"",
							"\"" + workName + "\" "
									+ this.context.getResources().getString(
											R.string.notificationTurnOnClock));
				} else if ((request == 2 && enter) && theHourExitArrive()) {
					createNotification(this.context, context.getResources()
							.getString(R.string.memoWorkClock), this.context
							.getResources().getString(
									R.string.memoWorkClockEnterToTurnOff)
							+ " \"" + workName + "\"",
							"\"" + workName + "\" "
									+ this.context.getResources().getString(
											R.string.notificationTurnOffClock));
				}
				// For every work that passes the day and time-reminder check, whether or not a
				// notification was posted, the work and its index are saved and the widgets
				// refreshed. With several matches, the last one in the array stays stored.
				shared.putString("workName", workNames[i]);
				shared.putInt("spCurrentPosition", i);
				UpdateWidgets.updateWidget(this.context);
			}
		}

	}

	// Return if arrive to enter time for the choosed work.
	public boolean theHourEnterArrive() {
		Log.d(tag, "theHourArrive");
		boolean arrived = false;
		int hour = shared.getMemoEnterHour(workName);
		int min = shared.getMemoEnterMin(workName);
		int currentHour = calender.get(Calendar.HOUR_OF_DAY);
		int currentMin = calender.get(Calendar.MINUTE);
		// Matching is exact to the minute against the snapshot. An enter time of 8:05 fires only
		// for a broadcast whose snapshot reads 08:05, so an alarm delivered a minute late or early
		// misses it.
		if (hour == currentHour) {
			if (min == currentMin) {
				arrived = true;
			}
		}
		return arrived;
	}

	// Return if arrive to exit time for the choosed work.
	public boolean theHourExitArrive() {
		Log.d(tag, "theHourArrive");
		boolean arrived = false;
		int hour = shared.getMemoExitHour(workName);
		int min = shared.getMemoExitMin(workName);
		int currentHour = calender.get(Calendar.HOUR_OF_DAY);
		int currentMin = calender.get(Calendar.MINUTE);
		if (hour == currentHour) {
			if (min == currentMin) {
				arrived = true;
			}
		}
		return arrived;
	}

}
