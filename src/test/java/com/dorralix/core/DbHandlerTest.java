/*
 * Each test writes rows through a DbHandler on the Robolectric application and checks them through
 * the same handler's queries, so each assertion covers both the insert and the read path. Shift
 * ids are never chosen by the test. Rows are read back first, and their ids are passed to the
 * update and delete calls.
 */
package com.dorralix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Shifts and works saved through DbHandler, then filtered and read back. */
@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {

    private DbHandler db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        db = new DbHandler(context);
    }

    /**
     * Every shift is an 8-hour one in 2026, whatever the start hour. The day name and type strings
     * are fixed, so only day, month, work, start hour, comment and price tell rows apart. The id
     * passed is 0; later calls use the id read back from the database.
     */
    private void addShift(String work, int day, int month, int enterHour, String comment, float price) {
        ClockModel m = new ClockModel(0, work, day, month, 2026, "Mon", "Morning", 0f, 0f, price, comment);
        m.setEnterHour(enterHour);
        m.setExitHour(enterHour + 8);
        m.setTotalHour(8);
        db.addDay(m);
    }

    @Test
    public void shiftsAreReadBackByMonthWorkAndDateRange() {
        addShift("Office", 20, 3, 8, "late", 300f);
        addShift("Office", 5, 3, 14, "", 320f);
        addShift("Office", 5, 3, 7, "early", 280f);
        addShift("Office", 2, 4, 8, "", 310f);
        addShift("Shop", 6, 3, 8, "", 200f);

        // Three of the five rows are March Office shifts. The April row and the Shop row must be
        // left out, by month and by work.
        List<ClockModel> march = db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.DATE, "");
        assertEquals(3, march.size());
        // by date, then by start hour on the same day
        assertEquals(7, march.get(0).getEnterHour());
        assertEquals(14, march.get(1).getEnterHour());
        // Day 20 was inserted first yet comes last, so the order comes from the query, not from
        // insertion.
        assertEquals(20, march.get(2).getDateDay());
        assertEquals("early", march.get(0).getComment());
        assertEquals(280f, march.get(0).getPrice(), 0.001f);
        assertEquals("Office", march.get(0).getWorkName());

        // month 0 is the whole year
        assertEquals(4, db.getAll(0, 2026, "Office", DbHandler.SORT_LIST.DATE, "").size());
        // highest pay first
        assertEquals(320f, db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.SALARY, "").get(0).getPrice(), 0.001f);

        // Arguments run work, then start day, month and year, then end day, month and year. From
        // 10 March to 2 April keeps the 20 March and 2 April rows and drops both 5 March rows; the
        // end day counts as inside the range.
        List<ClockModel> range = db.getAllInRange("Office", 10, 3, 2026, 2, 4, 2026);
        assertEquals(2, range.size());
        assertEquals(20, range.get(0).getDateDay());
        assertEquals(2, range.get(1).getDateDay());
    }

    @Test
    public void paidAndRemoteFiltersEditsAndDeletes() {
        addShift("Office", 3, 3, 8, "", 300f);
        addShift("Office", 4, 3, 8, "", 300f);
        addShift("Office", 5, 3, 8, "", 300f);
        List<ClockModel> all = db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.DATE, "");
        // The date-sorted list fixes the roles: day 3 is paid, day 4 gets the note and bonus, day
        // 5 is remote.
        db.markAsPaid(all.get(0).getId(), true);
        db.markAsRemotely(all.get(2).getId(), true);
        db.addNote("overtime approved", all.get(1).getId());
        db.addBonus(50f, all.get(1).getId(), true);

        List<ClockModel> paid = db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.PAID, "");
        assertEquals(1, paid.size());
        assertEquals(3, paid.get(0).getDateDay());
        // Days 4 and 5 are unpaid; being remote does not make the day-5 row paid.
        assertEquals(2, db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.UNPAID, "").size());
        assertEquals(5, db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.REMOTELY, "").get(0).getDateDay());
        // January's filters leave October's paid, unpaid and remote shifts out
        addShift("Office", 3, 10, 8, "", 300f);
        // October has only this one shift, so the first row of its date list is it.
        db.markAsRemotely(db.getAll(10, 2026, "Office", DbHandler.SORT_LIST.DATE, "").get(0).getId(), true);
        assertEquals(0, db.getAll(1, 2026, "Office", DbHandler.SORT_LIST.UNPAID, "").size());
        assertEquals(0, db.getAll(1, 2026, "Office", DbHandler.SORT_LIST.REMOTELY, "").size());

        // getCurrentDay returns a list for one id. The note and the bonus land on the same row
        // without overwriting each other.
        ClockModel second = db.getCurrentDay(all.get(1).getId()).get(0);
        assertEquals("overtime approved", second.getComment());
        assertEquals(50f, second.getAddMoney(), 0.001f);

        ArrayList<ClockModel> gone = new ArrayList<>();
        gone.add(all.get(0));
        // Two delete paths, by a list of models and by a single id. The October row is outside
        // March and not counted.
        db.deleteCurrentList(gone);
        db.deleteDay(all.get(2).getId());
        assertEquals(1, db.getAll(3, 2026, "Office", DbHandler.SORT_LIST.DATE, "").size());
    }

    @Test
    public void worksAreSavedRenamedAndDeletedWithTheirShifts() {
        // The constructor's second and third values come back as basic hours and hourly value, as
        // the asserts below show.
        ClockModel office = new ClockModel("Office", 8f, 45f);
        db.addSetting(true, null, office);
        db.addSetting(true, null, new ClockModel("Shop", 9f, 38f));
        addShift("Office", 3, 3, 8, "", 300f);

        ArrayList<ClockModel> setting = db.getSetting("Office");
        assertEquals(1, setting.size());
        assertEquals(45f, setting.get(0).getMyVal(), 0.001f);
        assertEquals(8f, setting.get(0).getBasicHour(), 0.001f);

        // Renaming reaches the shift rows too: the March shift stored under Office is then found
        // under the new name.
        db.changeWorkName("Office", "Head office");
        List<String> names = new ArrayList<>();
        for (ClockMath w : db.getAllWorkNames()) names.add(w.getWorkName());
        assertTrue(names.contains("Head office"));
        assertTrue(names.contains("Shop"));
        // Month 1234 with year 0 still returns the March 2026 shift, so this pair reads across
        // every date.
        assertEquals(1, db.getAll(1234, 0, "Head office", DbHandler.SORT_LIST.DATE, "").size());

        // Deleting a work removes its setting and its shifts, leaving only Shop.
        db.deleteWork("Head office");
        assertEquals(1, db.getAllWorkNames().size());
        assertEquals(0, db.getAll(1234, 0, "Head office", DbHandler.SORT_LIST.DATE, "").size());
    }
}
