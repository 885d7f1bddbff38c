package com.dorralix.Analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.BaseSharedPrefSettings;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.boot_receiver.AutoBackupWorker;
import com.dorralix.boot_receiver.AutoEmailExcelWorker;
import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.boot_receiver.ClockReminderOutService;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.WidgetClock;

import java.util.concurrent.TimeUnit;

/**
 * Holds process-wide state: the instance set in onCreate, plus system services that stay null
 * until onCreate assigns them.
 */
public class App extends Application {
    private static App mInstance;
    public static AlarmManager alarmManager;
    public static NotificationManager notificationManager;

    public static final String AUTO_EMAIL_ONE_TIME_PREFIX = "AutoEmail_";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Early initialization, before onCreate runs.
        startup.EarlyInit.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() returns this object for everything initialised below.
        mInstance = this;

        // Swallow the framework accessibility NPE on the main looper.
        MainLooperGuard.install();

        // Apply stored app locale BEFORE the first Activity starts so its
        // Configuration is built from the right locale.
        Utils.applyAppLocale(this);

        // Static callers such as scheduleAllowWhileIdle see null until this line runs and return
        // without scheduling.
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Application-level setup.
        setup.AppSetup.init(this);

        // Runs before any SharedPrefSettings value is read below.
        BaseSharedPrefSettings.init(this);
        // Initialise our analytics wrapper.
        AnalyticsHelper.init(this);
        // Refresh user-property mirrors from process start.
        AnalyticsHelper.refreshUserProperties(this);
        // KEEP leaves an already-enqueued backup alone, so restarting the app does not reset its
        // 24-hour period.
        if (SharedPrefSettings.AUTO_BACKUP.get()) {
            androidx.work.PeriodicWorkRequest autoBackupRequest = new androidx.work.PeriodicWorkRequest.Builder(AutoBackupWorker.class, 24, TimeUnit.HOURS).build();
            androidx.work.WorkManager.getInstance(App.this).enqueueUniquePeriodicWork("AutoBackupWorker", androidx.work.ExistingPeriodicWorkPolicy.KEEP, autoBackupRequest);
        }
        // One-shot migration of the legacy single auto-email config to the per-work
        // namespace.
        migrateAutoEmailToPerWork(this);

        // Schedule daily email check worker via WorkManager (runs even when app is closed)
        scheduleAutoEmail(this);

        // Migration must run before scheduleAutoEmail, because anyAutoEmailEnabled reads the
        // per-work flags that the migration writes.
        StartClockReminderService();

        // Prompt the home-screen widget to repaint.
        new WidgetClock().update(this);

        // Warm the number formatters in background so they are ready
        // by the time the user opens the edit dialogs.
        warmUpNumberFormatting();
    }

    public static int getFlag(Intent intent) {
        // setFlags replaces every flag already on the intent; it does not add to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return getFlag();
    }

    public static int getFlag() {
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but swaps in the new
        // extras. FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;
        FLAGS |= PendingIntent.FLAG_IMMUTABLE;
        return FLAGS;
    }

    public static synchronized App getInstance() {
        if (mInstance == null)
            mInstance = new App();
        return mInstance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void trackScreenView(String screenName) {
        AnalyticsHelper.logScreenView(screenName);
    }

    /** Legacy event wrapper. Forwards to AnalyticsHelper. */
    public void trackEvent(String category, String action, String label) {
        AnalyticsHelper.logLegacyEvent(category, action, label);
    }

    public void trackException(Exception e) {
        AnalyticsHelper.recordException(e);
    }

    public static AlarmManager getAlarmManager() {
        return alarmManager;
    }

    /**
     * Prime the {@link java.text.NumberFormat} locale data cache off the main
     * thread.
     */
    private static void warmUpNumberFormatting() {
        // Every Throwable is ignored because this thread only primes caches; if it fails, the
        // formatters just load on first use.
        new Thread(() -> {
            try {
                java.text.NumberFormat.getInstance(java.util.Locale.getDefault()).format(0L);
                // android.icu exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    android.icu.text.DecimalFormatSymbols.getInstance();
                }
            } catch (Throwable ignored) {
            }
        }, "number-format-warmup").start();
    }

    private static void enqueueAutoEmail(Context context, androidx.work.ExistingPeriodicWorkPolicy policy) {
        // This constraint requires a connected network; the worker waits until one is available.
        androidx.work.Constraints networkConstraint = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                .build();
        androidx.work.PeriodicWorkRequest autoEmailRequest =
                new androidx.work.PeriodicWorkRequest.Builder(AutoEmailExcelWorker.class, 24, TimeUnit.HOURS)
                        .setConstraints(networkConstraint)
                        .build();
        // The unique name must match the one in cancelAutoEmail. The caller's policy decides what
        // happens to a worker that is already enqueued.
        androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork("AutoEmailExcelWorker", policy, autoEmailRequest);
    }

    public static void scheduleAutoEmail(Context context) {
        // Only schedule when at least one per-work auto-email flag is on.
        // (The periodic fallback keeps the KEEP policy so already-enqueued work
        // isn't disturbed.)
        if (!anyAutoEmailEnabled(context)) {
            return;
        }
        // The periodic worker and each work's one-time chain all run AutoEmailExcelWorker.
        enqueueAutoEmail(context, androidx.work.ExistingPeriodicWorkPolicy.KEEP);
        // Per-work one-time chain.
        scheduleAllAutoEmailOneTimes(context);
    }

    public static void cancelAutoEmail(Context context) {
        // Uses the same unique name that enqueueAutoEmail enqueues under.
        androidx.work.WorkManager.getInstance(context).cancelUniqueWork("AutoEmailExcelWorker");
    }

    /** Cancel THIS work's one-time chain, and the periodic worker if no work needs it. */
    public static void cancelAutoEmailForWork(Context context, String workName) {
        // A null or empty name skips this work's chain, but the periodic worker is still checked.
        if (workName != null && !workName.isEmpty()) {
            androidx.work.WorkManager.getInstance(context).cancelUniqueWork(AUTO_EMAIL_ONE_TIME_PREFIX + workName);
        }
        // Reads the stored flags, so the caller must clear this work's flag first. Otherwise the
        // periodic worker stays.
        if (!anyAutoEmailEnabled(context)) {
            cancelAutoEmail(context);
        }
    }

    /** True if ANY work has its per-work auto-email flag enabled. */
    public static boolean anyAutoEmailEnabled(Context context) {
        // Any exception, such as a database failure, yields false. Callers then skip scheduling or
        // drop the periodic worker.
        try {
            MySharedPreferences myPrefs = new MySharedPreferences(context);
            DbHandler dbHandler = new DbHandler(context);
            for (ClockMath work : dbHandler.getAllWorkNames()) {
                String w = work.getWorkName();
                // Works with null or empty names are never considered.
                if (w != null && !w.isEmpty() && myPrefs.getAutoEmailEnabled(w)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Schedule THIS work's next email as its own unique one-time chain. */
    public static void scheduleAutoEmailForWork(Context context, String workName) {
        androidx.work.WorkManager wm = androidx.work.WorkManager.getInstance(context);
        // Returns before touching prefs when the name is null or empty.
        if (workName == null || workName.isEmpty()) return;
        MySharedPreferences myPrefs = new MySharedPreferences(context);
        // One unique name per work, e.g. "AutoEmail_Office", so each work has its own chain.
        String unique = AUTO_EMAIL_ONE_TIME_PREFIX + workName;
        // A disabled work acts on its own unique name and returns without enqueuing anything.
        if (!myPrefs.getAutoEmailEnabled(workName)) {
            wm.cancelUniqueWork(unique);
            return;
        }
        AutoEmailSchedule.Config cfg = AutoEmailSchedule.Config.load(myPrefs, workName);
        // Example: next occurrence at 08:00 with now at 07:30 gives a delay of 1,800,000 ms.
        long delay = AutoEmailSchedule.nextOccurrence(cfg, java.util.Calendar.getInstance())
                .getTimeInMillis() - System.currentTimeMillis();
        // An occurrence already in the past runs as soon as the network constraint is met.
        if (delay < 0) delay = 0;
        androidx.work.Constraints networkConstraint = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                .build();
        androidx.work.OneTimeWorkRequest autoEmail =
                new androidx.work.OneTimeWorkRequest.Builder(AutoEmailExcelWorker.class)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .setConstraints(networkConstraint)
                        .build();
        // REPLACE drops this work's pending request, so each work keeps at most one queued email.
        wm.enqueueUniqueWork(unique, androidx.work.ExistingWorkPolicy.REPLACE, autoEmail);
    }

    /** Schedule (or re-arm) every work's auto-email chain. */
    public static void scheduleAllAutoEmailOneTimes(Context context) {
        // One try wraps the whole loop, so an exception on one work skips every work after it.
        try {
            for (ClockMath work : new DbHandler(context).getAllWorkNames()) {
                scheduleAutoEmailForWork(context, work.getWorkName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One-time, guarded migration of the legacy single auto-email config. */
    public static void migrateAutoEmailToPerWork(Context context) {
        // The flag is set only after the body succeeds. An exception leaves it false, and the
        // migration retries on the next start.
        if (SharedPrefSettings.AUTO_EMAIL_MIGRATED_PER_WORK.get()) return;
        try {
            MySharedPreferences myPrefs = new MySharedPreferences(context);
            String cw = myPrefs.getCurrentWorkName();
            // Non-empty legacy recipients alone count as "on", but the copied enabled flag is
            // taken only from AUTO_EMAIL_EXCEL.
            boolean legacyOn = SharedPrefSettings.AUTO_EMAIL_EXCEL.get()
                    || !SharedPrefSettings.AUTO_EMAIL_RECIPIENTS.get().isEmpty();
            // Legacy settings go only to the current work; other works keep their own values.
            if (cw != null && !cw.isEmpty() && legacyOn) {
                myPrefs.putAutoEmailRecipients(cw, SharedPrefSettings.AUTO_EMAIL_RECIPIENTS.get());
                myPrefs.putAutoEmailSendSelf(cw, SharedPrefSettings.AUTO_EMAIL_SEND_SELF.get());
                myPrefs.putAutoEmailSchedMode(cw, SharedPrefSettings.AUTO_EMAIL_SCHED_MODE.get());
                myPrefs.putAutoEmailDayOfMonth(cw, SharedPrefSettings.AUTO_EMAIL_DAY_OF_MONTH.get());
                myPrefs.putAutoEmailWeekday(cw, SharedPrefSettings.AUTO_EMAIL_WEEKDAY.get());
                myPrefs.putAutoEmailHour(cw, SharedPrefSettings.AUTO_EMAIL_HOUR.get());
                myPrefs.putAutoEmailMinute(cw, SharedPrefSettings.AUTO_EMAIL_MINUTE.get());
                myPrefs.putAutoEmailEnabled(cw, SharedPrefSettings.AUTO_EMAIL_EXCEL.get());
            }
            // One-time cleanup of each work's last-emailed-period key.
            for (ClockMath work : new DbHandler(context).getAllWorkNames()) {
                String w = work.getWorkName();
                if (w != null && !w.isEmpty()) myPrefs.remove(w + "lastEmailedPeriod");
            }
            SharedPrefSettings.AUTO_EMAIL_MIGRATED_PER_WORK.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void StartClockReminderService() {
	    ClockReminderInService.start();
	    ClockReminderOutService.start();
    }

    /** Allow-while-idle alarm using exact-alarm capability when available (S+). */
    public static void scheduleAllowWhileIdle(long triggerAtMillis, PendingIntent intent) {
        AlarmManager am = getAlarmManager();
        if (am == null) return;
        // canScheduleExactAlarms exists only from API 31. Short-circuiting keeps older devices on
        // the inexact call.
        boolean exact = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && am.canScheduleExactAlarms();
        if (exact) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        }
    }
}
