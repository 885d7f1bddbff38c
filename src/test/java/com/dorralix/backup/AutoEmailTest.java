/*
 * Runs the auto-email feature end to end against the local Google server. The dialog opened from
 * the main drawer saves the schedule into per-work preferences and enqueues unique work named from
 * App's prefix and the work name. The test then moves the last-sent key back and reschedules; the
 * worker mails and records the newest occurrence's key. The shift is placed in the newest period
 * first, so that report has data.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.work.WorkManager;

import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The auto-email set up in its dialog is saved and scheduled; the worker mails the missed period's report. */
@RunWith(RobolectricTestRunner.class)
public class AutoEmailTest extends BackupTestBase {

    @Test
    public void savedScheduleMailsTheMissedReport() throws Exception {
        signIn(DRIVE_FILE, GMAIL_SEND);
        MySharedPreferences sp = new MySharedPreferences(ctx);
        // Built to match the dialog choices made below (mode 0 is asserted after saving, the time
        // is 08:00), so newest and its report range agree with the schedule the worker uses.
        AutoEmailSchedule.Config cfg = new AutoEmailSchedule.Config(0, 1, Calendar.SUNDAY, 8, 0);
        Calendar newest = AutoEmailSchedule.lastOccurrence(cfg, Calendar.getInstance());
        AutoEmailSchedule.Range due = AutoEmailSchedule.reportRange(cfg, newest);
        // One shift on the first day of the newest report range gives that report a row.
        addShift("Office", due.fromDay, due.fromMonth, due.fromYear);
        sp.putString(MySharedPreferences.K_CURRENT_WORK_NAME, "Office");

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = MainActivity.getSettingListView(act);
        // Position 5 of the settings drawer opens the auto-email dialog, which getLatestDialog
        // then returns.
        drawer.performItemClick(drawer, 5, 5);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.autoEmail_btnAddEmail).performClick();
        ((EditText) d.findViewById(R.id.autoEmail_rowEmail)).setText("boss@example.com");
        ((MaterialToggle) d.findViewById(R.id.autoEmail_switchRemember)).setChecked(true);
        d.findViewById(R.id.autoEmail_btnNext).performClick();
        d.findViewById(R.id.autoEmail_optMonthStart).performClick();
        ((TimePicker) d.findViewById(R.id.autoEmail_hourPicker)).setHour(8);
        ((TimePicker) d.findViewById(R.id.autoEmail_hourPicker)).setMinute(0);
        d.findViewById(R.id.autoEmail_btnSave).performClick();

        assertTrue(sp.getAutoEmailEnabled("Office"));
        assertEquals(0, sp.getAutoEmailSchedMode("Office"));
        assertEquals("boss@example.com", sp.getAutoEmailRecipients("Office"));
        // A non-empty list of work infos under that unique name shows that saving also scheduled
        // the send.
        assertFalse(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(App.AUTO_EMAIL_ONE_TIME_PREFIX + "Office").get().isEmpty());

        // Two sends were missed; the older period has no shifts, so only the newest report is mailed.
        Calendar older = AutoEmailSchedule.previousOccurrence(cfg, AutoEmailSchedule.previousOccurrence(cfg, newest));
        // Setting the last-sent key two occurrences back makes the worker treat both later
        // occurrences as missed.
        sp.putAutoEmailLastSentKey("Office", AutoEmailSchedule.occurrenceKey(older));
        App.cancelAutoEmail(ctx);
        // The send is scheduled afresh after the key change, so the worker's run sees the moved
        // key.
        App.scheduleAutoEmail(ctx);
        // Ends once the worker stores newest's key as last sent; only then is the server's message
        // list complete.
        waitFor(() -> AutoEmailSchedule.occurrenceKey(newest).equals(sp.getAutoEmailLastSentKey("Office")));

        assertEquals(1, server.sentMessages.size());
        assertTrue(server.sentMessages.get(0).contains("To: boss@example.com"));
        // The To line and the .xls filename show that the single send was the report with its
        // Excel attachment.
        assertTrue(server.sentMessages.get(0).contains(".xls\""));
    }
}
