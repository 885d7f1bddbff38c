/*
 * Robolectric tests that drive the manual-entry screen through its widgets and then read the
 * stored rows back from the database. They check hours, shift type and pay for a work day, the
 * sick and vacation days, an edit of one row and a conversion of several rows, and the overlap
 * warning. Each test starts from the work settings that ReportTestSupport.addWork stores, so every
 * expected price follows from its 40-an-hour rate and its fixed vacation and sick amounts. A
 * screen is opened either through the same launch helper the list screen uses or with a hand-built
 * intent that carries the edit extras. Each save is a click on the save view, followed by a
 * database query.
 */
package com.dorralix.report;

import static com.dorralix.report.ReportTestSupport.WORK;
import static com.dorralix.report.ReportTestSupport.addWork;
import static com.dorralix.report.ReportTestSupport.march;
import static com.dorralix.report.ReportTestSupport.shift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.worksclocks.Activity_AddManually;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A shift, a day off and an edit entered by hand, and the overlap rules of that screen. */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

    /**
     * Application context from Robolectric. The database helper and the preference calls use it,
     * and it is set again before each test.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Must run before any screen opens, because the expected prices below rely on the
        // 40-an-hour rate and the day-off amounts stored here.
        addWork(ctx);
    }

    /** Opens the screen with the intent FragList.openManualActivity sends (March 2026, day 1). */
    private Activity_AddManually openManual(String title, boolean sick, int month, int year) {
        // A bare host activity exists only so that FragList.openManualActivity has something to
        // start from. Robolectric records the started intent instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragList.openManualActivity(host, title, sick, month, year, false);
        // getNextStartedActivity hands back the recorded intent, so the screen is built with
        // exactly the extras the helper put in.
        Intent sent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_AddManually.class, sent).setup().get();
    }

    /**
     * Sets the enter picker to eh:em and the exit picker to xh:xm. The tests call it again on the
     * same open screen before each further save.
     */
    private static void times(Activity a, int eh, int em, int xh, int xm) {
        TimePicker enter = a.findViewById(R.id.dial_mTimeEnter);
        TimePicker exit = a.findViewById(R.id.dial_MtimeExit);
        enter.setHour(eh);
        enter.setMinute(em);
        exit.setHour(xh);
        exit.setMinute(xm);
    }

    @Test
    public void workDayAddedByHandIsStoredWithHoursAndPay() {
        // Month 3 and year 2026 put the date picker on 1 March, which the day assertion below
        // checks.
        Activity_AddManually a = openManual("Add", false, 3, 2026);
        times(a, 8, 0, 16, 30);
        a.findViewById(R.id.dial_mSave).performClick();

        ArrayList<ClockModel> rows = march(ctx);
        assertEquals(1, rows.size());
        ClockModel m = rows.get(0);
        assertEquals(1, m.getDateDay());
        assertEquals(8, m.getEnterHour());
        assertEquals(16, m.getExitHour());
        assertEquals(30, m.getExitMin());
        // 08:00 to 16:30 is 8 h 30 min, so the total hour is 8 and the total minute is 30. The pay
        // is 8.5 × 40 = 340.
        assertEquals(8, m.getTotalHour());
        assertEquals(30, m.getTotalMin());
        assertEquals(ShiftTypeKeyWord.MORNING, m.getShiftType());
        assertEquals(8.5f * 40f, m.getPrice(), 0.01f);
    }

    @Test
    public void sickAndVacationDaysAndTheOverlapWarning() {
        // FragClock's sick-day button: no date (the picker's own day), the sick segment alone
        Activity_AddManually sick = openManual("Sick", true, 0, 0);
        // Saved with no month or year, so the row lands on the picker's own date rather than in
        // March. That is why the sick row is looked for later across all dates.
        sick.findViewById(R.id.dial_mSave).performClick();

        Activity_AddManually a = openManual("Add", false, 3, 2026);
        // The vacation segment turns the entry into a day off. The price typed here, 250, is what
        // the stored row must carry, with zero hours.
        a.findViewById(R.id.adding_manual_seg_vication).performClick();
        ((EditText) a.findViewById(R.id.dial_mEdPriceFreeDay)).setText("250");
        a.findViewById(R.id.dial_mSave).performClick();

        // a work day on 2 March, then a second one at 12:00-20:00 that overlaps it
        shift(ctx, 2, 8, 0, 16, 0, 8, 0, ShiftTypeKeyWord.MORNING, 320f);
        // Back to the working segment on the same open screen. DatePicker months are zero-based,
        // so (2026, 2, 2) is 2 March.
        a.findViewById(R.id.adding_manual_seg_working).performClick();
        android.widget.DatePicker date = a.findViewById(R.id.dial_mDate);
        date.updateDate(2026, 2, 2);
        times(a, 12, 0, 20, 0);
        a.findViewById(R.id.dial_mSave).performClick();
        // The overlap holds the save and shows a confirm dialog. Until its positive button is
        // pressed, only the row stored by shift() is on 2 March.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(1, countOn(2));
        warning.findViewById(R.id.confirm_btnPositive).performClick();
        assertEquals(2, countOn(2));
        // save-and-next moves the picker on at once; a confirmed overlap is still stored on its own day
        a.findViewById(R.id.save_and_move_next_day).performClick();
        // A second confirm is needed for the same overlapping times. After it, three rows are on 2
        // March and none on 3 March, even though the picker has moved on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        assertEquals(3, countOn(2));
        assertEquals(0, countOn(3));

        boolean sickFound = false, vacationFound = false;
        for (ClockModel m : march(ctx)) {
            if (m.getShiftType().equals(ShiftTypeKeyWord.VACATION)) {
                vacationFound = true;
                assertEquals(250f, m.getPrice(), 0.01f);
                assertEquals(0, m.getTotalHour());
            }
        }
        // The sick row is searched from 1900 to 2100 because its date came from the picker, not
        // from March. Its price of 200 is the work's sick-day amount.
        for (ClockModel m : new com.dorralix.database.DbHandler(ctx).getAllInRange(WORK, 1, 1, 1900, 31, 12, 2100)) {
            if (m.getShiftType().equals(ShiftTypeKeyWord.SICK)) {
                sickFound = true;
                assertEquals(200f, m.getPrice(), 0.01f);
            }
        }
        assertTrue(sickFound && vacationFound);
    }

    /**
     * Counts the work's rows on one day of March 2026, using that day as both ends of the query
     * range.
     */
    private int countOn(int day) {
        return new com.dorralix.database.DbHandler(ctx).getAllInRange(WORK, day, 3, 2026, day, 3, 2026).size();
    }

    @Test
    public void editOneShiftAndConvertSeveralDays() {
        shift(ctx, 5, 8, 0, 16, 0, 8, 0, ShiftTypeKeyWord.MORNING, 320f);
        shift(ctx, 6, 8, 0, 16, 0, 8, 0, ShiftTypeKeyWord.MORNING, 320f);
        ArrayList<ClockModel> rows = march(ctx);

        // AdapterWorkingDay.editDay's extras
        Intent edit = new Intent(ctx, Activity_AddManually.class);
        edit.putExtra("manually_title", "Edit");
        edit.putExtra("isEditDayManual", true);
        // The stored row's id is what goes under this key; edited is later fetched by the same id.
        edit.putExtra("currentPositionForEdit", rows.get(0).getId());
        Activity_AddManually a = Robolectric.buildActivity(Activity_AddManually.class, edit).setup().get();
        TimePicker exit = a.findViewById(R.id.dial_MtimeExit);
        // Only the exit moves, from 16:00 to 18:00, so the total becomes 10 h. The screen finishes
        // after the save, and the row count stays 2, so the edit replaced the row instead of
        // adding one.
        exit.setHour(18);
        a.findViewById(R.id.dial_mSave).performClick();
        assertTrue(a.isFinishing());
        ClockModel edited = new com.dorralix.database.DbHandler(ctx).getCurrentDay(rows.get(0).getId()).get(0);
        assertEquals(18, edited.getExitHour());
        assertEquals(10, edited.getTotalHour());
        assertEquals(2, march(ctx).size());

        // Every March row is marked paid first, so the conversion can be shown to leave each row's
        // paid flag as it was.
        new com.dorralix.database.DbHandler(ctx).markAllAsPaid(march(ctx), true);
        Intent multi = new Intent(ctx, Activity_AddManually.class);
        multi.putExtra("manually_edit_multi", true);
        // The ids of both rows; the one change made on this screen is applied to each of them.
        multi.putExtra("manually_edit_multi_ids", new int[]{rows.get(0).getId(), rows.get(1).getId()});
        Activity_AddManually m = Robolectric.buildActivity(Activity_AddManually.class, multi).setup().get();
        // No price is typed, yet each row gets 250, the work's vacation amount from addWork.
        m.findViewById(R.id.adding_manual_seg_vication).performClick();
        m.findViewById(R.id.dial_mSave).performClick();
        for (ClockModel row : march(ctx)) {
            assertEquals(ShiftTypeKeyWord.VACATION, row.getShiftType());
            assertEquals(250f, row.getPrice(), 0.01f);
            // the paid toggle was left alone, so each day keeps its own flag
            assertEquals(1, row.getPaid());
        }
        // Still two rows, so the conversion changed the existing rows rather than adding new ones.
        assertEquals(2, march(ctx).size());
    }

    @Test
    public void anExitBeforeTheEnterEndsNextDayAndOverlapsOnItsDate() {
        Activity_AddManually a = openManual("Add", false, 3, 2026);
        // An exit of 06:00 before an enter of 22:00 is taken to end the next day. 22:00 to 06:00
        // is 8 h, and the row is typed NIGHT.
        times(a, 22, 0, 6, 0);
        a.findViewById(R.id.dial_mSave).performClick();
        ClockModel night = march(ctx).get(0);
        assertEquals(8, night.getTotalHour());
        assertEquals(ShiftTypeKeyWord.NIGHT, night.getShiftType());

        // 23:00-02:00 falls inside 22:00-06:00 of the same date: warned, not stored
        times(a, 23, 0, 2, 0);
        a.findViewById(R.id.dial_mSave).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing instead of confirming drops the save, so the count stays at 1.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, march(ctx).size());

        // 06:00-10:00 lies before 22:00 on that date: stored at once
        times(a, 6, 0, 10, 0);
        // Dialogs shown so far. An unchanged count after the save proves that no warning appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.dial_mSave).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(2, march(ctx).size());
    }
}
