/*
 * Builds a process start by hand: a saved language and one work with auto-email on. It then runs
 * App's attach and onCreate in the order the system uses. The results are read back from the app's
 * resources, from WorkManager's unique-work records and from the shadow AlarmManager. The default
 * Locale is captured per test instance and put back afterwards, so a language change cannot leak
 * into other tests.
 */
package com.dorralix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.boot_receiver.ClockReminderOutService;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** What App.onCreate sets up when the process starts with a saved language and an auto-email work. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Read when JUnit builds the test instance, so before onCreate runs in the test body.
     */
    private final Locale initialLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(initialLocale);
    }

    @Test
    public void onCreateAppliesLocaleAndSchedulesWorkersAndReminders() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        MySharedPreferences pref = new MySharedPreferences(context);
        // The language is saved before App exists, so onCreate can only find it through
        // preferences.
        pref.putString(MySharedPreferences.K_LANG, "ru");
        // The auto-email flag is keyed by work name, and the one-time job checked below is named
        // after the same work.
        new DbHandler(context).addSetting(true, null, new ClockModel("Office", 8f, 45f));
        pref.putAutoEmailEnabled("Office", true);

        App app = new App();
        // The base context is attached first, so onCreate works on an attached Application, as
        // after a real process start.
        app.attachBaseContext(context.getBaseContext());
        app.onCreate();

        // Only the first locale of the list is checked, the one resources resolve against first.
        assertEquals("ru", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(app, App.getInstance());

        WorkManager wm = WorkManager.getInstance(context);
        assertEnqueued(wm, "AutoBackupWorker");
        assertEnqueued(wm, "AutoEmailExcelWorker");
        // The per-work job's unique name is the shared prefix followed by the work name.
        assertEnqueued(wm, App.AUTO_EMAIL_ONE_TIME_PREFIX + "Office");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Set<String> receivers = new HashSet<>();
        // Each alarm's PendingIntent is unwrapped to the Intent it will fire and reduced to its
        // target class. The set ignores order and repeated alarms for the same receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(receivers.contains(ClockReminderInService.class.getName()));
        assertTrue(receivers.contains(ClockReminderOutService.class.getName()));
    }

    /**
     * Passes only when exactly one WorkInfo exists under the unique name, so a missing enqueue and
     * a doubled one both fail. The name is the failure message.
     */
    private static void assertEnqueued(WorkManager wm, String uniqueName) throws Exception {
        List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(uniqueName).get();
        assertEquals(uniqueName, 1, infos.size());
        // WorkManager may already be running a work without delay or constraints; none was dropped.
        WorkInfo.State state = infos.get(0).getState();
        assertTrue(uniqueName + " " + state, state != WorkInfo.State.CANCELLED && state != WorkInfo.State.FAILED);
    }
}
