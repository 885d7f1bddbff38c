/*
 * Feeds ClockManager a clock-in written straight into MySharedPreferences and a local time set
 * through ClockTestSupport. It then reads back the single shift stored for the Cafe work at 40 an
 * hour. The cases are a shift crossing midnight and a clock-out whose minute comes before the
 * clock-in's minute within the same hour.
 */
package com.dorralix.clock;

import static com.dorralix.clock.ClockTestSupport.WORK;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.model.ClockModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** How a clock-out is turned into a stored shift when the times are unusual. */
@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {

    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private MySharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ClockTestSupport.addWork(context);
        prefs = new MySharedPreferences(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void clockedInAt(Calendar day, int hour, int minute) {
        // Calendar months count from 0, so 1 is added before storing. The clock-in flag is then
        // set, so the next startEnterOrExit acts as a clock-out.
        prefs.putEnter(WORK, hour, minute, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.YEAR), "Mon", day.get(Calendar.DAY_OF_WEEK));
        prefs.putClickEnter(WORK, true);
    }

    @Test
    public void shiftAcrossMidnightIsStoredOnItsStartDayWithItsFullLength() {
        // Yesterday is taken from the same shifted clock that reads 02:00, so the 22:00 clock-in
        // lies on the previous calendar day.
        ClockTestSupport.setLocalTime(2, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        clockedInAt(yesterday, 22, 0);

        new ClockManager(context, null).startEnterOrExit(true);

        ClockModel shift = ClockTestSupport.shifts(context).get(0);
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), shift.getDateDay());
        assertEquals(22, shift.getEnterHour());
        assertEquals(2, shift.getExitHour());
        assertEquals(4, shift.getTotalHour());
        assertEquals(0, shift.getTotalMin());
        // 22:00 to 02:00 is 4 hours, stored against the start day, and 4 × 40 = 160.
        assertEquals(160f, shift.getPrice(), 0.01f);
    }

    @Test
    public void clockOutBeforeClockInWithinTheHourCountsTheGapBetweenThem() {
        ClockTestSupport.setLocalTime(10, 10);
        clockedInAt(Calendar.getInstance(), 10, 30);

        new ClockManager(context, null).startEnterOrExit(true);

        ClockModel shift = ClockTestSupport.shifts(context).get(0);
        assertEquals(0, shift.getTotalHour());
        assertEquals(20, shift.getTotalMin());
        // From a 10:30 clock-in to a 10:10 clock-out the stored length is 20 minutes, and 20 / 60
        // × 40 ≈ 13.33.
        assertEquals(13.33f, shift.getPrice(), 0.01f);
    }
}
