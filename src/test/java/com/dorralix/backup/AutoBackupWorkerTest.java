/*
 * Drives the backup screen's automatic-backup switch in a Robolectric test and checks, through the
 * local server, that the scheduled worker uploads the database and records the result. The sign-in
 * with the Drive file scope and the saved shift come first, so the worker has an account and data
 * to upload.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorralix.CustomViews.SwitchToggle;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With the switch on and an account signed in, WorkManager's AutoBackupWorker uploads and records the backup. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupWorkerTest extends BackupTestBase {

    @Test
    public void switchOnSchedulesADailyBackupThatUploads() throws Exception {
        signIn(DRIVE_FILE);
        addShift("Office", 3, 6, 2024);
        Intent start = new Intent(ctx, Activity_Backup.class).putExtra(Activity_Backup.EXTRA_IS_SEARCH_RESULT, false);
        Activity_Backup act = Robolectric.buildActivity(Activity_Backup.class, start).setup().get();
        SwitchToggle autoBackup = act.findViewById(R.id.dial_sendCheckBackupAuto);
        // App keeps the start-up schedule (KEEP), so the user's off/on gives a fresh one that runs now.
        autoBackup.setChecked(true);
        autoBackup.setChecked(false);
        autoBackup.setChecked(true);

        MySharedPreferences sp = new MySharedPreferences(ctx);
        // lastBackup stays empty until the worker records a backup; if that never happens, waitFor
        // returns after about 20 s and the assertions below fail.
        waitFor(() -> !sp.getString("lastBackup").isEmpty());
        assertTrue(sp.getString("lastBackup"), sp.getString("lastBackup").contains("(Google Drive/MyDatabase)"));
        // Both checks are needed: the preference shows the recorded destination, and the server
        // shows that bytes actually arrived.
        assertTrue(server.files.stream().anyMatch(f -> "MyDatabase.db".equals(f.name) && f.content.length > 0));
    }
}
