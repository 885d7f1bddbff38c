/*
 * Tests the backup screen's mail path for each export choice, using Robolectric to capture the
 * activity the screen starts instead of a real mail client. The database choice asks for a name
 * first and starts a chooser wrapping the mail intent; the attached content URI is read back and
 * opened as SQLite to count its rows. The text choice starts the mail intent directly, and the
 * name dialog must fill the screen width.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The backup screen mails the database, the Excel or the text to the address its field shows. */
@RunWith(RobolectricTestRunner.class)
public class BackupMailTest extends BackupTestBase {

    /**
     * Opens the screen in its non-search mode and fills the address field that every send reads.
     */
    private Activity_Backup openWithAddress(String typed) {
        Intent start = new Intent(ctx, Activity_Backup.class).putExtra(Activity_Backup.EXTRA_IS_SEARCH_RESULT, false);
        Activity_Backup act = Robolectric.buildActivity(Activity_Backup.class, start).setup().get();
        ((EditText) act.findViewById(R.id.dial_send_EdMail)).setText(typed);
        return act;
    }

    @Test
    public void databaseIsMailedToTheTypedAddressAsTheAppsDatabase() throws Exception {
        addShift("Office", 3, 6, 2024);
        Activity_Backup act = openWithAddress("boss@example.com");
        ((CheckBox) act.findViewById(R.id.dial_sendCheckDrive2)).setChecked(true);
        act.findViewById(R.id.dial_sendBtnSend).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.backupDbEditTextName)).setText("my shifts");
        name.findViewById(R.id.backupDbBtnOk).performClick();

        // The started activity is a chooser, so the real mail intent is taken from its
        // EXTRA_INTENT extra.
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The name typed in the dialog becomes the mail subject.
        assertEquals("my shifts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        // The content URI is copied to a plain file because SQLiteDatabase opens only paths, not
        // streams.
        File copy = new File(ctx.getFilesDir(), "received.db");
        try (InputStream in = ctx.getContentResolver().openInputStream(attached)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Exactly one row: the single shift saved by addShift arrived in the attached copy.
            assertEquals(1, db.rawQuery("SELECT * FROM tableofdays", null).getCount());
        }
        // No toast means no error message was shown along the way.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void textMailGoesToTheAddressTheFieldShows() {
        addShift("Office", 3, 6, 2024);
        Activity_Backup act = openWithAddress("boss@example.com");
        ((CheckBox) act.findViewById(R.id.dial_sendCheckText)).setChecked(true);
        act.findViewById(R.id.dial_sendBtnSend).performClick();

        // Unlike the database path, the text mail is started directly, with no chooser wrapper.
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertArrayEquals(new String[]{"boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void fileNameDialogSpansTheScreenWidth() {
        // An empty address is enough, since only the dialog's window size is checked.
        Activity_Backup act = openWithAddress("");
        ((CheckBox) act.findViewById(R.id.dial_sendCheckDrive2)).setChecked(true);
        act.findViewById(R.id.dial_sendBtnSend).performClick();

        assertEquals(WindowManager.LayoutParams.MATCH_PARENT,
                ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
    }
}
