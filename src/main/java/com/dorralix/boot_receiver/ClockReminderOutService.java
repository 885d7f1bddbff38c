/*
 * Sends the clock-out reminder: the same 15-minute alarm poll as `ClockReminderInService`, but it
 * checks works that are clocked in against their exit time. It runs on the enter receiver's `BG`
 * thread and reuses its `isTheTime`, `firedToday` and `anyTimeReminderOn`, using the exit
 * direction. `showNotification` is shared by both receivers. It builds a high-importance
 * notification that opens the main activity and carries a clock action handled by
 * `NotificationClockButton`. Enter reminders for quick-shift works also get an action handled by
 * `NotificationQuickShiftButton`.
 */
package com.dorralix.boot_receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.widget.UpdateWidgets;
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.R;

import androidx.core.app.NotificationCompat;

public class ClockReminderOutService extends BroadcastReceiver {

    /**
     * Request code 2 separates this alarm from the enter receiver's code 0.
     */
    private  static final int REQUEST_CODE = 2;
    /**
     * Same 15-minute poll as the enter receiver.
     */
    private static final long POLL_INTERVAL_MS = 15 * 60 * 1000L;

    Context context;
    Intent intent;

    private MySharedPreferences shared;

    private static PendingIntent pendingIntent() {
        android.content.Intent intent = new android.content.Intent(
                App.getInstance(), ClockReminderOutService.class);
        return PendingIntent.getBroadcast(
                App.getInstance(), REQUEST_CODE, intent,
                App.getFlag());
    }

    private static void scheduleNext() {
        App.scheduleAllowWhileIdle(
                System.currentTimeMillis() + POLL_INTERVAL_MS,
                pendingIntent());
    }

    public static void showNotification(Context context, String title, String message, String work_name, boolean isEnter) {

        // Each work has one notification id, so a new reminder for the same work, enter or exit,
        // replaces the last one. The id is also the request code of the action intents, which
        // gives each work its own actions.
        int notificationId = work_name.hashCode();

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only on Android 8 and later; earlier versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = NotificationChannels.createChannel(
                    "my_channel_01",
                    App.getInstance().getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            // The light color comes from the stored base color string. If that string cannot be
            // parsed, `parseColor` throws and nothing is posted; the receivers' catch swallows the
            // exception.
            channel.setLightColor(Color.parseColor(new MySharedPreferences(context).getBaseColor()));
            channel.enableVibration(true);
            channel.setShowBadge(false);

            notifyManager.createNotificationChannel(channel);
        }

        // The channel id here must match the one registered above.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "my_channel_01")
                .setSmallIcon(R.drawable.workcloc_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setLocalOnly(true)
                .setContentText(message);

        Intent contentIntent = new Intent(context, ActivityMainApplication.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adding the parent stack means that Back from the opened activity follows its declared
        // parents.
        stackBuilder.addParentStack(ActivityMainApplication.class);
        stackBuilder.addNextIntent(contentIntent);
        // Every reminder uses request code 0 for this tap intent, whichever work it belongs to.
        notifyBuilder.setContentIntent(stackBuilder.getPendingIntent(0, App.getFlag(contentIntent)));

        // The intent carries the work name and notification id, so the button can cancel this very
        // notification.
        Intent buttonClockIntent = NotificationClockButton.getBroadcastIntent(work_name, notificationId);
        PendingIntent pButtonClockIntent = PendingIntent.getBroadcast(
                context, notificationId, buttonClockIntent, App.getFlag(buttonClockIntent));
        notifyBuilder.addAction(R.drawable.finger_print,
                App.getInstance().getResources().getString(isEnter ? R.string.startClock : R.string.endClock),
                pButtonClockIntent);

        MySharedPreferences shared = new MySharedPreferences(context);
        // The quick-shift action is added only to enter reminders, and only for works with quick
        // shift on.
        if (shared.getIsQuickShift(work_name) && isEnter) {
            Intent buttonQuickShiftIntent = NotificationQuickShiftButton.getIntent(work_name, notificationId);
            PendingIntent pButtonQuickShiftIntent = PendingIntent.getBroadcast(
                    context, notificationId, buttonQuickShiftIntent, App.getFlag(buttonQuickShiftIntent));
            notifyBuilder.addAction(R.drawable.icn_fast_shift,
                    App.getInstance().getResources().getString(R.string.quickShiftTitle),
                    pButtonQuickShiftIntent);
        }
        notifyManager.notify(notificationId, notifyBuilder.build());
    }

    public static void start() {
        App.scheduleAllowWhileIdle(System.currentTimeMillis(), pendingIntent());
    }

    public static void stop() {
        App.getAlarmManager().cancel(pendingIntent());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PendingResult pr = goAsync();
        final Context appCtx = context.getApplicationContext();
        // Uses the enter receiver's executor, so firings of both receivers run one after another
        // on one thread.
        ClockReminderInService.BG.execute(() -> {
            try {
                this.context = appCtx;
                this.intent = intent;

                shared = new MySharedPreferences(appCtx);
                startNotificationAction();
            }
            catch (Exception ignored) {}
            finally {
                try {
                    // Uses the same condition as the enter receiver to decide whether to re-arm,
                    // so both chains stop together once every memo-by-time reminder is off.
                    if (ClockReminderInService.anyTimeReminderOn(appCtx)) {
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

                // Exit reminders go only to works currently clocked in.
                if (shared.getClickEnter(work_name)) {

                    // Passing false selects the exit time, the over-midnight weekday shift and the
                    // separate exit once-a-day key.
                    if (ClockReminderInService.isTheTime(shared, false, work_name)
                            && !ClockReminderInService.firedToday(shared, work_name, false)) {

                        showNotification(context,
                                context.getResources().getString(R.string.memoWorkClock),
                                context.getResources().getString(R.string.memoWorkClockEnterToTurnOff) +
                                " \"" + work_name + "\"",
                                work_name, false);
                        // Set only for a work that was just reminded.
                        shared.putString("workName", work_names[i]);
                        shared.putInt("spCurrentPosition", i);
                        UpdateWidgets.updateWidget(context);
                    }
                }
            }
        }
    }
}
