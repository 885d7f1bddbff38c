/*
 * Runs as a WorkManager job that uploads a backup to Google Drive, named from the last saved file
 * name, but only when the user is logged in, auto backup is on and the account and storage
 * permission check passes. It blocks its worker thread on a latch until the upload callback fires.
 * On success it stores a "last update" message with the start time and file name; on a reported
 * upload failure it asks for a retry.
 */
package com.dorralix.boot_receiver;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorralix.Dialog.DialogPickDbFileName;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.ui_helper.Permission;
import com.dorralix.worksclocks.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Background auto-backup worker.
 */
public class AutoBackupWorker extends Worker {

    public static final String WORK_NAME = "AutoBackupWorker";

    public AutoBackupWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Logged-out or disabled states return success rather than failure, so the job ends
        // quietly with no retry.
        if (!SharedPrefSettings.IS_LOGIN.get() || !SharedPrefSettings.AUTO_BACKUP.get()) {
            return Result.success();
        }

        Context context = getApplicationContext();

        if (!Permission.get().isAccountAndStoragePermmisionOk(context)) {
            return Result.success();
        }

        try {
            MySharedPreferences sp = new MySharedPreferences(context);
            // The time is taken before the upload starts, so the saved message shows when the
            // backup began.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            String date = sdf.format(Calendar.getInstance().getTime());
            String fileName = DialogPickDbFileName.autoBackupName(sp.getLastFileName());

            CountDownLatch latch = new CountDownLatch(1);
            // The one-element array lets the callback lambda set the result, since captured locals
            // must be effectively final.
            boolean[] success = {false};

            GoogleDriveManager.uploadFile(context, fileName, (ok, id) -> {
                if (ok) {
                    String msg = context.getResources().getString(R.string.lastUpdate)
                            + ": " + date + ".\n(Google Drive/" + fileName + ")";
                    sp.putString("lastBackup", msg);
                    success[0] = true;
                }
                latch.countDown();
            });

            latch.await();
            return success[0] ? Result.success() : Result.retry();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before asking WorkManager to retry.
            Thread.currentThread().interrupt();
            return Result.retry();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is logged and ends the work as failed, with no retry.
            return Result.failure();
        }
    }
}
