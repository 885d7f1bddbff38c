/*
 * Tests importing a database file from local storage, with Robolectric standing in for the file
 * picker. A picked copy of the app's own database restores a work that was deleted after the copy,
 * and the result travels from the backup screen back to MainActivity, which shows the success
 * toast. A picked file with text in it gets the error toast and leaves the existing data as it
 * was.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorralix.database.DbHandler;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A database file picked on the backup screen replaces the data, and a picked file that
 * isn't a database of the app is refused (MainActivity's request 230).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest extends BackupTestBase {

    @Test
    public void databaseFilePickedOnTheBackupScreenReplacesTheData() throws Exception {
        addShift("Office", 3, 6, 2024);
        File picked = new File(ctx.getCacheDir(), "shifts.db");
        // The copy is taken while the Office shift exists, so importing it must bring that shift
        // back.
        Files.copy(ctx.getDatabasePath("myShifts.db").toPath(), picked.toPath());
        // Deleting the work afterwards makes the restored row observable.
        new DbHandler(ctx).deleteWork("Office");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.openBackupActivity(main, false);
        Intent toBackup = shadowOf(main).getNextStartedActivityForResult().intent;
        // The backup screen is built from the exact intent MainActivity started, so its result
        // goes back to that request.
        Activity_Backup backup = Robolectric.buildActivity(Activity_Backup.class, toBackup).setup().get();
        backup.findViewById(R.id.backup_btn_import_local).performClick();
        Intent picker = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(backup.isFinishing());
        // Robolectric does not pass the finished screen's result on by itself, so it is handed to
        // MainActivity here.
        shadowOf(main).receiveResult(toBackup, shadowOf(backup).getResultCode(), shadowOf(backup).getResultIntent());

        assertEquals(main.getString(R.string.importDatabaseSucceed), ShadowToast.getTextOfLatestToast());
        // The June range query finds the one restored shift.
        assertEquals(1, new DbHandler(ctx).getAllInRange("Office", 1, 6, 2024, 30, 6, 2024).size());
    }

    @Test
    public void fileThatIsNotADatabaseIsRefused() throws Exception {
        addShift("Office", 3, 6, 2024);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts the picker directly from MainActivity, skipping the backup screen.
        new BackUpDBLocal(act).getDbFileExplorer();
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;

        File picked = new File(ctx.getCacheDir(), "shifts.db");
        Files.write(picked.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(act.getString(R.string.errorFile), ShadowToast.getTextOfLatestToast());
        // Still one work name: the refused file did not replace the existing database.
        assertEquals(1, new DbHandler(ctx).getAllWorkNames().size());
    }
}
