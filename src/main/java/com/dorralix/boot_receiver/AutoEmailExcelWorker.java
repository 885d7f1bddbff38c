package com.dorralix.boot_receiver;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.backup.BackUpExcel;
import com.dorralix.backup.BackUpText;
import com.dorralix.database.DbHandler;
import com.dorralix.google_drive.GmailSender;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.worksclocks.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background worker that emails the Excel or text export of each work on its own schedule.
 *
 * For every work with auto-email enabled it walks back from the newest occurrence of the configured
 * {@link AutoEmailSchedule} to the saved last-sent key (at most {@value #MAX_CATCHUP} occurrences) and
 * sends the missed ones oldest first. A failure stops that work's catch-up, leaving the failed slot
 * as the oldest unsent one, and makes the run ask for a retry.
 */
public class AutoEmailExcelWorker extends Worker {

    public static final String WORK_NAME = "AutoEmailExcelWorker";

    /** Most prior occurrences a single run will catch up per work. */
    private static final int MAX_CATCHUP = 12;

    /** Bounded wait for one async email dispatch from {@link GmailSender#send}. */
    private static final long SEND_TIMEOUT_MINUTES = 5;

    private static final String TAG = "AutoEmailWorker";

    /** Serializes concurrent runs of this worker within the process. */
    private static final Object SEND_LOCK = new Object();

    public AutoEmailExcelWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * This is a case-insensitive substring match, and null counts as not an auth failure. It only
     * picks the log tag and analytics text. Retry and slot handling are the same either way.
     */
    private static boolean isAuthFailure(String err) {
        if (err == null) return false;
        String errorText = err.toLowerCase();
        return errorText.contains("auth") || errorText.contains("token") || errorText.contains("credential")
                || errorText.contains("consent") || errorText.contains("permission") || errorText.contains("401")
                || errorText.contains("403") || errorText.contains("unauthorized") || errorText.contains("account");
    }

    /**
     * Builds the export for one occurrence's report range and emails it, returning whether it was
     * sent. {@code false} means the slot is not advanced (send/auth/timeout/IO failure) and is retried
     * on a later run. An occurrence with no rows is marked as done without sending.
     */
    private static boolean sendOneWork(Context context, MySharedPreferences sp, String workName,
                                       String[] recipients, AutoEmailSchedule.Config cfg,
                                       Calendar occurrence, String occKey) {
        try {
            AutoEmailSchedule.Range range = AutoEmailSchedule.reportRange(cfg, occurrence);
            ArrayList<ClockModel> data = new DbHandler(context).getAllInRange(workName,
                    range.fromDay, range.fromMonth, range.fromYear,
                    range.toDay, range.toMonth, range.toYear);
            // Empty slots still advance the last-sent key. Without this, a slot with no rows would
            // hold back every later occurrence of this work.
            if (data == null || data.isEmpty()) {
                // No rows in this slot: mark it done, no email sent.
                sp.putAutoEmailLastSentKey(workName, occKey);
                return true;
            }
            // FORMAT_TEXT is text; anything else is Excel.
            File backupFile;
            if (sp.getAutoEmailFormat(workName) == SharedPrefSettings.FORMAT_TEXT) {
                backupFile = new BackUpText(context, workName, range.toMonth, range.toYear)
                        .createTextFileForRange(range.fromDay, range.fromMonth, range.fromYear,
                                range.toDay, range.toMonth, range.toYear);
            } else {
                backupFile = new BackUpExcel(context, workName, range.toMonth, range.toYear)
                        .setAnalyticsExportMode("auto_email")
                        .createExcelFileForRange(range.fromDay, range.fromMonth, range.fromYear,
                                range.toDay, range.toMonth, range.toYear);
            }
            // A null export counts as a failure, so the key stays where it is and this slot is
            // tried again.
            if (backupFile == null) return false;

            String subject = context.getString(R.string.autoEmailSubjectRange, range.label());
            String body = context.getString(R.string.autoEmailBodyRange, range.label());

            // Wait on this worker thread for GmailSender's callback, at most SEND_TIMEOUT_MINUTES.
            CountDownLatch latch = new CountDownLatch(1);
            // Arrays, because lambda captures must be effectively final. The latch's
            // countDown/await pair makes the callback's writes visible here once await returns
            // true.
            boolean[] ok = {false};
            String[] err = {null};
            GmailSender.send(context, recipients, subject, body, backupFile, (success, error) -> {
                ok[0] = success;
                err[0] = error;
                latch.countDown();
            });
            // On timeout the slot is not advanced, even if the callback arrives later.
            if (!latch.await(SEND_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                Log.e(TAG, "auto-email timed out for '" + workName + "' - will retry");
                return false; // this slot is retried on a later run
            }
            if (ok[0]) {
                sp.putAutoEmailLastSentKey(workName, occKey); // advance the resume point ONLY on confirmed send
            } else {
                String errorText = err[0] != null ? err[0] : "unknown";
                // Besides the substring match, the two sign-in and permission messages are matched
                // exactly.
                boolean auth = isAuthFailure(errorText)
                        || errorText.equals(context.getString(R.string.googleSignInAgain))
                        || errorText.equals(context.getString(R.string.gmailPermissionNeeded));
                Log.e(TAG, "auto-email " + (auth ? "AUTH" : "SEND") + " failure for '" + workName
                        + "': " + errorText);
                AnalyticsHelper.recordException(
                        new Exception("auto-email " + (auth ? "auth" : "send") + " failure: " + errorText));
            }
            return ok[0];
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            return false; // abort without advancing; the slot stays oldest and is retried
        } catch (Exception e) {
            // Build or IO failure: stop without advancing so this slot is retried.
            Log.e(TAG, "auto-email build/IO failure for '" + workName + "'", e);
            AnalyticsHelper.recordException(e);
            return false;
        }
    }

    @Override
    public Result doWork() {
        // Serialize concurrent runs, see SEND_LOCK.
        synchronized (SEND_LOCK) {
            Context context = getApplicationContext();
            if (!GoogleDriveManager.get().isLoggedIn()) {
                Log.w(TAG, "auto-email skipped: not logged in");
                return Result.success();
            }
            // Without the gmail.send scope nothing is sent.
            if (!GoogleDriveManager.get().hasGmailSendScope(context)) {
                Log.w(TAG, "auto-email skipped: gmail.send scope not granted");
                return Result.success();
            }

            MySharedPreferences sp = new MySharedPreferences(context);
            // This is set by any work's failure. The other works are still processed, because the
            // break only leaves the inner loop.
            boolean stoppedEarly = false;
            Calendar now = Calendar.getInstance();

            ArrayList<ClockMath> works;
            try {
                works = new DbHandler(context).getAllWorkNames();
            } catch (Exception e) {
                e.printStackTrace();
                // If the work list can't be loaded, nothing is sent and the alarm chain below is
                // not rescheduled.
                return Result.retry();
            }

            for (ClockMath work : works) {
                String workName = work.getWorkName();
                if (workName == null || workName.isEmpty()) continue;
                if (!sp.getAutoEmailEnabled(workName)) continue;

                // No recipient: skip this work.
                String[] recipients = GmailSender.resolveRecipients(context, workName);
                if (recipients.length == 0) continue;

                AutoEmailSchedule.Config cfg = AutoEmailSchedule.Config.load(sp, workName);
                // Collect unsent occurrences newest-first, back to the last sent one.
                Calendar newest = AutoEmailSchedule.lastOccurrence(cfg, now);
                String lastKey = sp.getAutoEmailLastSentKey(workName);
                ArrayList<Calendar> pending = new ArrayList<>();
                // A missing key means there is no backlog. Only the newest slot is sent.
                if (lastKey == null || lastKey.isEmpty()) {
                    pending.add(newest); // first ever run: just the newest slot
                } else {
                    // The walk stops at the slot matching lastKey (which is excluded), at null, or
                    // after 12 slots. In weekly mode with the last send three weeks back, pending
                    // holds the newest slot and the two before it. If the newest slot already
                    // matches, pending is empty and nothing is sent.
                    int budget = MAX_CATCHUP;
                    Calendar occurrence = newest;
                    while (occurrence != null && budget-- > 0
                            && !AutoEmailSchedule.occurrenceKey(occurrence).equals(lastKey)) {
                        pending.add(occurrence);
                        occurrence = AutoEmailSchedule.previousOccurrence(cfg, occurrence);
                    }
                }

                // Oldest-first: stop this work's catch-up at the first failure (see sendOneWork).
                for (int i = pending.size() - 1; i >= 0; i--) {
                    Calendar occurrence = pending.get(i);
                    if (!sendOneWork(context, sp, workName, recipients, cfg, occurrence,
                            AutoEmailSchedule.occurrenceKey(occurrence))) {
                        stoppedEarly = true;
                        break;
                    }
                }
            }
            // Keep the one-time alarm chain scheduled.
            App.scheduleAllAutoEmailOneTimes(context);
            return stoppedEarly ? Result.retry() : Result.success();
        }
    }
}
