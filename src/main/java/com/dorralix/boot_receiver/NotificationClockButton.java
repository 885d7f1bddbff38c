/*
 * Handles the clock action on a reminder notification. It dismisses that notification using the id
 * carried in the intent and plays a sound. If a work name is present, it makes that work the
 * selected one, asks `ClockManager` to perform the enter-or-exit step, and refreshes the widgets.
 * `getBroadcastIntent` builds the intent that `showNotification` wraps in the action's
 * `PendingIntent`.
 */
package com.dorralix.boot_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.UpdateWidgets;
import com.dorralix.worksclocks.R;

public class NotificationClockButton extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notID";
    /**
     * This value is also used as the preference key for the selected work, the same key the
     * reminder receivers write.
     */
    public static final String WORK_NAME = "workName";

    public static Intent getBroadcastIntent(String work_name, int notId) {
        Intent intent = new Intent(App.getInstance().getApplicationContext(),
                NotificationClockButton.class);
        intent.putExtra(WORK_NAME, work_name);
        intent.putExtra(NOTIFICATION_ID, notId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, the id defaults to 0.
        int notId = intent.getIntExtra(NOTIFICATION_ID, 0);

        App.getInstance().getNotificationManager().cancel(notId);

        Utils.playSound(context, MediaPlayer.create(context, R.raw.blup2));
        String work_name = intent.getStringExtra(WORK_NAME);
        // When the name is null, the notification is still dismissed and the sound played, but the
        // clock state and selection are left unchanged.
        if (work_name != null) {
            MySharedPreferences shared = new MySharedPreferences(context);
            // The tapped work becomes the selection before `ClockManager` is created, so the clock
            // step acts on this work.
            shared.putString(WORK_NAME, work_name);
            new ClockManager(context, null).startEnterOrExit(true);
            UpdateWidgets.updateWidget(context);
        }
    }
}
