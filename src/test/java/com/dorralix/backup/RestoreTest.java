/*
 * Exercises restoring a backup against the test Drive server held in server. Each test uploads the
 * current database with GoogleDriveManager and waits for its callback, then changes the local data
 * so that a restore would show. The first test follows the UI from a drawer item through the file
 * dialog and its confirmation, and checks that the uploaded work is back. The second replaces the
 * stored bytes with text, calls downloadFile directly, and checks that nothing local changes.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.database.DbHandler;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The drawer's import item lists the Drive backups; the chosen one is checked and put in place. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest extends BackupTestBase {

    @Test
    public void chosenBackupReplacesTheDatabase() throws Exception {
        signIn(DRIVE_FILE);
        addShift("Office", 3, 6, 2024);
        boolean[] done = {false};
        GoogleDriveManager.uploadFile(ctx, "before", (ok, err) -> done[0] = ok);
        waitFor(() -> done[0]);
        // Deleting the work after the upload makes the restore visible: only the downloaded copy
        // can bring Office back.
        new DbHandler(ctx).deleteWork("Office");

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = MainActivity.getSettingListView(act);
        drawer.performItemClick(drawer, 6, 6);
        Dialog files = ShadowDialog.getLatestDialog();
        RecyclerView list = files.findViewById(R.id.files_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView has no child views, so getChildAt(0)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        waitFor(() -> new DbHandler(ctx).getAllWorkNames().size() == 1);

        assertEquals("Office", new DbHandler(ctx).getAllWorkNames().get(0).getWorkName());
        assertEquals(1, new DbHandler(ctx).getAllInRange("Office", 1, 6, 2024, 30, 6, 2024).size());
    }

    @Test
    public void downloadThatIsNotADatabaseIsRefused() throws Exception {
        signIn(DRIVE_FILE);
        addShift("Office", 3, 6, 2024);
        boolean[] done = {false};
        GoogleDriveManager.uploadFile(ctx, "notes", (ok, err) -> done[0] = ok);
        waitFor(() -> done[0]);
        // Overwrites the stored content of the second file the server holds with plain text, so
        // the download reaches the database check with bytes that are not SQLite.
        server.files.get(1).content = "just some text, not SQLite".getBytes(StandardCharsets.UTF_8);
        // Adding a second work after the upload gives a count of 2, which any restore of the
        // uploaded copy would change.
        new DbHandler(ctx).addSetting(true, "Shop", new com.dorralix.model.ClockModel("Shop", 8f, 40f));

        String[] result = {null};
        GoogleDriveManager.downloadFile(ctx, server.files.get(1).id, (ok, err) -> result[0] = ok + ":" + err);
        waitFor(() -> result[0] != null);
        assertEquals("false:Invalid database file", result[0]);
        assertEquals(2, new DbHandler(ctx).getAllWorkNames().size());
        // The temporary copy in the cache directory must also be gone after the refusal.
        assertFalse(new java.io.File(ctx.getCacheDir(), "drive_restore_temp.db").exists());
    }
}
