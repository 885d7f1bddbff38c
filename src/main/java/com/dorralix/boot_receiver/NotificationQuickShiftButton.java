/*
 * Handles the quick-shift action on an enter reminder. It cancels the notification by its carried
 * id, plays a sound, and stores the carried work as the selected one. It then calls
 * `ClockManager.exit(true)` and starts a `TaskList` run. The intent is built by `getIntent` with
 * the same extra keys that `NotificationClockButton` uses.
 */
package com.dorralix.boot_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.controllers.TaskList;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class NotificationQuickShiftButton extends BroadcastReceiver {

    public static Intent getIntent(String work_name, int notId) {
        Intent intent = new Intent(App.getInstance().getApplicationContext(),
                NotificationQuickShiftButton.class);
        // These literal keys match `NotificationClockButton`'s `WORK_NAME` and `NOTIFICATION_ID`
        // values.
        intent.putExtra("workName", work_name);
        intent.putExtra("notID", notId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, the id defaults to 0.
        int notId = intent.getIntExtra("notID", 0);

        App.getInstance().getNotificationManager().cancel(notId);

        Utils.playSound(context, MediaPlayer.create(context, R.raw.blup2));
        String work_name = intent.getStringExtra("workName");
        // With no work name, only the dismissal and the sound take place.
        if (work_name != null) {
            MySharedPreferences shared = new MySharedPreferences(context);
            // The work is selected before `ClockManager` is built, so `exit` applies to it.
            shared.putString("workName", work_name);
            ClockManager clockManager = new ClockManager(context, null);
            clockManager.exit(true);
            new TaskList(
                    "NotificationClockButton",
                    context, true, TaskList.mListInterfaceListener).execute();
        }
    }
}
