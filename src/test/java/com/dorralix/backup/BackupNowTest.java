/*
 * Tests the backup screen's upload-now button against the local Drive server. The helper types a
 * file name, waits for the app's success toast and returns the server's record of that name plus
 * .db. The first upload creates the backup folder and the file inside it; a second upload under
 * the same name must update that same file with the newer database bytes.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dorralix.database.DbHelper;
import com.dorralix.google_drive.LocalGoogleServer.DriveFile;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** "back up now" uploads the database into the backup folder; the same name again updates that file. */
@RunWith(RobolectricTestRunner.class)
public class BackupNowTest extends BackupTestBase {

    /**
     * Returns the server record for the upload; findFirst().get() throws if no file with that name
     * arrived.
     */
    private DriveFile backupNow(Activity_Backup act, String name) throws Exception {
        act.findViewById(R.id.dial_sendBtnUpload).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.backupDbEditTextName)).setText(name);
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.backupDbBtnOk).performClick();
        // The app's own end of the upload (its toast); the server has the file a moment before.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(ctx.getString(R.string.backupOk), ShadowToast.getTextOfLatestToast());
        // The .db suffix is added by the app to the name typed in the dialog.
        return server.files.stream().filter(f -> (name + ".db").equals(f.name)).findFirst().get();
    }

    @Test
    public void uploadsIntoTheBackupFolderAndUpdatesTheSameName() throws Exception {
        signIn(DRIVE_FILE);
        new DbHelper(ctx).getWritableDatabase().close();
        addShift("Office", 3, 6, 2024);
        Intent start = new Intent(ctx, Activity_Backup.class).putExtra(Activity_Backup.EXTRA_IS_SEARCH_RESULT, false);
        Activity_Backup act = Robolectric.buildActivity(Activity_Backup.class, start).setup().get();

        DriveFile first = backupNow(act, "weekly");
        // The folder is created before the first file, so it is the server's first record.
        DriveFile folder = server.files.get(0);
        assertEquals("WorkClockPro_Backups", folder.name);
        assertEquals(folder.id, first.parent);
        // The uploaded bytes must match the database file on disk exactly.
        assertArrayEquals(Files.readAllBytes(ctx.getDatabasePath("myShifts.db").toPath()), first.content);

        addShift("Office", 4, 6, 2024);
        // Saved before the second upload, since the update may change this same record's fields
        // and a later read would compare the value with itself.
        String firstTime = first.modifiedTime;
        DriveFile second = backupNow(act, "weekly");
        assertNotEquals(firstTime, second.modifiedTime);
        assertEquals(first.id, second.id);
        // Two records, the folder and one file, prove that the second upload updated rather than
        // added.
        assertEquals(2, server.files.size());
        assertArrayEquals(Files.readAllBytes(ctx.getDatabasePath("myShifts.db").toPath()), second.content);
    }
}
