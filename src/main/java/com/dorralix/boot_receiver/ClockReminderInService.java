/*
 * Polls on an alarm, while any memo-by-time reminder is on, to remind the user to clock in. Each
 * firing runs on the background worker `BG` and checks every work that has memo-by-time on and is
 * not clocked in. If the time is inside the 60-minute window after that work's enter time, on an
 * enabled weekday, and it has not fired today, it shows a notification through
 * `ClockReminderOutService.showNotification` and makes that work the selected one. After the
 * checks the receiver re-arms itself 15 minutes ahead, as long as some reminder is still on.
 * `ClockReminderOutService` reuses the static helpers here for exit reminders.
 */
package com.dorralix.boot_receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.widget.UpdateWidgets;
import com.dorralix.worksclocks.R;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClockReminderInService extends BroadcastReceiver {

    /**
     * Request code 0 keeps this alarm apart from the exit receiver's, which uses 2. Because
     * `pendingIntent` builds the same intent and code every time, `stop` cancels what `start` and
     * `scheduleNext` set.
     */
    private  static final int REQUEST_CODE = 0;

    // The reminder poll re-arms itself this often while any memo-by-time
    // reminder is on.
    private static final long POLL_INTERVAL_MS = 15 * 60 * 1000L;
    // Minutes after the memo's enter/exit time during which a reminder is shown.
    public static final int REMINDER_WINDOW_MIN = 60;
    private static final String TAG = "ClockReminder";

    /**
     * `context` and `intent` are set only inside the background task in `onReceive`, so
     * `startNotificationAction` must not run before a firing has assigned them and `shared`.
     */
    Context context;
    Intent intent;

    private MySharedPreferences shared;

    // Single background worker shared by the reminder receivers; it keeps
    // their work off the main thread and runs firings one after another.
    static final ExecutorService BG = Executors.newSingleThreadExecutor();

    /**
     * Returns true at the first work with memo-by-time on. An empty worker array returns false,
     * which ends the alarm chain in both receivers.
     */
    public static boolean anyTimeReminderOn(Context context) {
        MySharedPreferences shared = new MySharedPreferences(context);
        String[] work_names = AppHelper.getWorkerArray(context);
        for (String work_name : work_names) {
            if (shared.getMemoByTimeOn(work_name)) return true;
        }
        return false;
    }

    // One reminder per memo per enter/exit event per calendar day: the first
    // call of the day records the day and returns false.
    public static boolean firedToday(MySharedPreferences shared,
                                     String work_name, boolean isEnter) {
        // The key includes both the work and the direction, so a work's enter and exit reminders
        // each get their own once-a-day record.
        String key = work_name + (isEnter ? "memoFiredEnter" : "memoFiredExit");
        Calendar now = Calendar.getInstance();
        // Built from the year and the day of the year, so the stored value changes at local
        // midnight and the same day number in two different years does not match.
        String today = now.get(Calendar.YEAR) + "-" + now.get(Calendar.DAY_OF_YEAR);
        if (today.equals(shared.getString(key))) return true;
        // Calling this method records the day, so it marks the reminder as fired even if no
        // notification follows. Callers therefore check it last.
        shared.putString(key, today);
        return false;
    }

    public static void start() {
        // The first firing is set for the current time, so the first check runs at once; later
        // firings are chained by `scheduleNext`.
        App.scheduleAllowWhileIdle(System.currentTimeMillis(), pendingIntent());
    }

    private static PendingIntent pendingIntent() {
        android.content.Intent intent = new android.content.Intent(
                App.getInstance(), ClockReminderInService.class);
        return PendingIntent.getBroadcast(
                App.getInstance(), REQUEST_CODE, intent,
                App.getFlag(intent));
    }

    public static void stop() {
        App.getAlarmManager().cancel(pendingIntent());
    }

    /**
     * With a 15-minute poll and a 60-minute window, about four polls land inside each window;
     * `firedToday` keeps it to one notification.
     */
    private static void scheduleNext() {
        App.scheduleAllowWhileIdle(
                System.currentTimeMillis() + POLL_INTERVAL_MS,
                pendingIntent());
    }

    // True within REMINDER_WINDOW_MIN minutes after the memo's enter (or exit)
    // time on an enabled weekday. A memo whose enter hour is after its exit
    // hour is an over-midnight shift: its exit is checked against the weekday
    // the shift started on.
    public static boolean isTheTime(MySharedPreferences shared,
                                    boolean isEnterMode, String work_name) {
        Calendar now = Calendar.getInstance();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int enterHour = shared.getMemoEnterHour(work_name);
        int exitHour = shared.getMemoExitHour(work_name);
        int enterMin = shared.getMemoEnterMin(work_name);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMin = now.get(Calendar.MINUTE);
        int exitMin = shared.getMemoExitMin(work_name);

        // Example of an over-midnight shift: enter at 22:00 and exit at 06:00. At 06:15 on a
        // Monday, `exitHour` 6 >= `nowHour` 6, so the weekday moves back to Sunday and Sunday's
        // flag decides.
        if (!isEnterMode && enterHour > exitHour) {
            if (exitHour >= nowHour) {
                // `Calendar.SUNDAY` is 1 and `SATURDAY` is 7, so stepping back from Sunday wraps
                // to Saturday.
                if (--dayOfWeek < Calendar.SUNDAY) {
                    dayOfWeek = Calendar.SATURDAY;
                }
            }
        }

        // `D1` to `D7` are read in Sunday-to-Saturday order. Only the flag for the matching
        // weekday counts.
        boolean dayOn = dayOfWeek == Calendar.SUNDAY && shared.getMemoD1(work_name)
                || dayOfWeek == Calendar.MONDAY && shared.getMemoD2(work_name)
                || dayOfWeek == Calendar.TUESDAY && shared.getMemoD3(work_name)
                || dayOfWeek == Calendar.WEDNESDAY && shared.getMemoD4(work_name)
                || dayOfWeek == Calendar.THURSDAY && shared.getMemoD5(work_name)
                || dayOfWeek == Calendar.FRIDAY && shared.getMemoD6(work_name)
                || dayOfWeek == Calendar.SATURDAY && shared.getMemoD7(work_name);

        // Both times are in minutes since midnight. For an enter time of 08:30 the check time is
        // 510, so the method returns true from 08:30 up to 09:29.
        int nowMinutes = nowHour * 60 + nowMin;
        int checkTimeTotal = isEnterMode
                ? enterHour * 60 + enterMin
                : exitHour * 60 + exitMin;

        return nowMinutes >= checkTimeTotal
                && nowMinutes < checkTimeTotal + REMINDER_WINDOW_MIN
                && dayOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // `goAsync` keeps the broadcast alive after `onReceive` returns. `pr.finish()` sits in
        // `finally` so it runs on every path.
        final PendingResult pr = goAsync();
        // The application context is kept because the receiver's own context is only valid during
        // the broadcast.
        final Context appCtx = context.getApplicationContext();
        // Runs on the single shared thread, so enter and exit firings never write `workName` and
        // `spCurrentPosition` at the same time.
        BG.execute(() -> {
            try {
                this.context = appCtx;
                this.intent = intent;

                shared = new MySharedPreferences(appCtx);

                startNotificationAction();
            }
            catch (Exception ignored) {}
            finally {
                try {
                    // Re-arms only while some work has memo-by-time on. Once all are off, no
                    // further alarm is set until `start` is called again.
                    if (anyTimeReminderOn(appCtx)) {
                        Log.d(TAG, "reminder poll fired, re-arming next");
                        scheduleNext();
                    }
                }
                catch (Exception ignored) {}
                pr.finish();
            }
        });
    }

    public void startNotificationAction() {

        String[] work_names = AppHelper.getWorkerArray(context);
        for (int i = 0; i < work_names.length; i++) {
            String work_name = work_names[i];
            if (shared.getMemoByTimeOn(work_name)) {

                // Enter reminders go only to works not clocked in; the exit receiver handles works
                // that are clocked in.
                if (!shared.getClickEnter(work_name)) {

                    // `&&` evaluates `isTheTime` first, so `firedToday`, which records the day,
                    // only runs inside the window.
                    if (isTheTime(shared, true, work_name)
                            && !firedToday(shared, work_name, true)) {

                        ClockReminderOutService
                                .showNotification(context,
                                        context.getResources().getString(R.string.memoWorkClock),
                                        context.getResources().getString(R.string.memoWorkClockEnterToTurnOn) +
                                        " \"" + work_name + "\"",
                                        work_name, true);
                        // Only a work that was just reminded becomes the selection, so a tap on
                        // the reminder opens it.
                        shared.putString("workName", work_names[i]);
                        // Stores the index in the worker array next to the name, keeping the two
                        // in step.
                        shared.putInt("spCurrentPosition", i);
                        UpdateWidgets.updateWidget(context);
                    }
                }
            }
        }
    }
}
