/*
 * Robolectric tests of MainActivity's navigation drawer, built on the MainTestSupport helpers.
 * Rows are reached by index through tapDrawerRow, and their effect is read back as the next
 * started intent, the latest dialog, the view pager page or the finishing state. The status lines
 * under the backup, auto-email and reminders rows are read with drawerStatus. Prefs and
 * SharedPrefSettings are changed first, then MainActivity.updateDrawerStatusesOf refreshes the
 * lines. afterFirstStart runs before each test.
 */
package com.dorralix.main;

import static com.dorralix.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorralix.Dialog.DialogAutoEmail;
import com.dorralix.Dialog.DialogDriveFiles;
import com.dorralix.Dialog.DialogMemo;
import com.dorralix.Dialog.DialogShare;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.backup.Activity_Backup;
import com.dorralix.google_drive.LocalGoogleCredential;
import com.dorralix.worksclocks.Activity_About;
import com.dorralix.worksclocks.Activity_AddManually;
import com.dorralix.worksclocks.Activity_ContactUs;
import com.dorralix.worksclocks.FragmentBaseContainer;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's rows and its three status lines. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Positions of the three rows that carry status lines; row 8 has none and reads back null.
     */
    private static final int BACKUP = 4, AUTO_EMAIL = 5, REMINDERS = 9;

    @Before
    public void firstStartDone() {
        afterFirstStart();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MainActivity main = launch().get();
        // Starting on page 1 lets the next check show that row 1 switches the pager to page 0.
        MainActivity.viewPager.setCurrentItem(1);
        tapDrawerRow(main, 1);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        tapDrawerRow(main, 2);
        assertEquals(Activity_AddManually.class.getName(), startedClass(nextStarted()));
        tapDrawerRow(main, BACKUP);
        assertEquals(Activity_Backup.class.getName(), startedClass(nextStarted()));
        tapDrawerRow(main, AUTO_EMAIL);
        assertTrue(latestDialog() instanceof DialogAutoEmail);
        tapDrawerRow(main, 6);
        assertTrue(latestDialog() instanceof DialogDriveFiles);
        // Rows 8 and 10 both open FragmentBaseContainer; the openFragment extra picks the work
        // settings or the app settings fragment.
        tapDrawerRow(main, 8);
        Intent work = nextStarted();
        assertEquals(FragmentBaseContainer.class.getName(), startedClass(work));
        assertEquals("settingWorkFragment", work.getStringExtra("openFragment"));
        tapDrawerRow(main, REMINDERS);
        assertTrue(latestDialog() instanceof DialogMemo);
        tapDrawerRow(main, 10);
        assertEquals("settingAppFragment", nextStarted().getStringExtra("openFragment"));
        tapDrawerRow(main, 13);
        assertEquals(Activity_ContactUs.class.getName(), startedClass(nextStarted()));
        // Row 14 opens the app's store listing through an intent's data URI.
        tapDrawerRow(main, 14);
        assertEquals("https://play.google.com/store/apps/details?id=com.dorralix.worksclocks",
                nextStarted().getDataString());
        // Row 15 starts a chooser whose EXTRA_INTENT carries the share text, and the share is
        // recorded in the prefs.
        tapDrawerRow(main, 15);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I record my work hours"));
        assertTrue(pref().getShareApp());
        tapDrawerRow(main, 16);
        assertEquals(Activity_About.class.getName(), startedClass(nextStarted()));
        // Row 17 finishes the main activity.
        tapDrawerRow(main, 17);
        assertTrue(main.isFinishing());
    }

    @Test
    public void invitationPromptSharesTheApp() throws Exception {
        // Tapping the share button sends the same share text as drawer row 15 and closes the
        // prompt.
        DialogShare prompt = new DialogShare(launch().get(), false);
        prompt.show();
        prompt.findViewById(R.id.share_on_facebook).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I record my work hours"));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void statusLinesShowTheSavedState() throws Exception {
        MainActivity main = launch().get();
        // Fresh defaults: no backup saved, auto email and reminders both off.
        assertEquals("No backup yet", drawerStatus(main, BACKUP));
        assertEquals("Off", drawerStatus(main, AUTO_EMAIL));
        assertEquals("Off", drawerStatus(main, REMINDERS));

        SharedPrefSettings.AUTO_BACKUP.set(true);
        // The stored backup time holds a newline between date and time; the status line shows it
        // joined by a space.
        pref().putString("lastBackup", "01/03/2026\n10:15");
        pref().putAutoEmailEnabled(FIRST_WORK, true);
        pref().putMemoByTimeOn(FIRST_WORK, true);
        pref().putMemoD1(FIRST_WORK, true);
        pref().putMemoD2(FIRST_WORK, true);
        // Days 3 to 7 are cleared through raw FIRST_WORK + "d" + n keys; with d1 and d2 on, the
        // reminders line starts "Sun,Mon · ".
        for (int d = 3; d <= 7; d++) pref().putBoolean(FIRST_WORK + "d" + d, false);
        // The test refreshes the statuses itself after each batch of pref changes, before reading
        // them.
        MainActivity.updateDrawerStatusesOf(main);
        assertEquals("01/03/2026 10:15", drawerStatus(main, BACKUP));
        // With auto backup on, a dot shows on the backup row; it is hidden again once auto backup
        // is off.
        assertTrue(drawerDotShown(main, BACKUP));
        // Auto email is enabled but no account is signed in yet, so the line reads "Not
        // connected".
        assertEquals("Not connected", drawerStatus(main, AUTO_EMAIL));
        assertTrue(drawerStatus(main, REMINDERS), drawerStatus(main, REMINDERS).startsWith("Sun,Mon · "));

        SharedPrefSettings.AUTO_BACKUP.set(false);
        // A Drive token plus a local sign-in with the Gmail send scope turn the auto-email line to
        // "Active · Month start · " with a "Next send" line under it.
        SharedPrefSettings.GOOGLE_DRIVE_TOKEN.set("token");
        LocalGoogleCredential.signIn(app(), "Dana Levi", "dana@example.com", "https://www.googleapis.com/auth/gmail.send");
        // All seven days on shortens the reminders line to "Every day · ".
        for (int d = 3; d <= 7; d++) pref().putBoolean(FIRST_WORK + "d" + d, true);
        MainActivity.updateDrawerStatusesOf(main);
        assertFalse(drawerDotShown(main, BACKUP));
        String email = drawerStatus(main, AUTO_EMAIL);
        assertTrue(email, email.startsWith("Active · Month start · ") && email.contains("\nNext send"));
        assertTrue(drawerStatus(main, REMINDERS).startsWith("Every day · "));
        assertNull(drawerStatus(main, 8));
    }
}
