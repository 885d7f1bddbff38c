/*
 * Checks AutoEmailSchedule's occurrence arithmetic for the month-end, fixed-day and weekday modes,
 * using calendars set to exact minutes and compared as formatted strings. The boundary cases show
 * that nextOccurrence is strictly after the given time and previousOccurrence strictly before it.
 */
package com.dorralix.backup;

import static org.junit.Assert.assertEquals;

import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.boot_receiver.AutoEmailSchedule.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Next and previous occurrences of the auto-email schedule in each mode. */
@RunWith(RobolectricTestRunner.class)
public class AutoEmailScheduleTest {

    /**
     * Month is 1-based here and converted for Calendar; clear() zeroes seconds and milliseconds,
     * so a time equal to an occurrence is exact.
     */
    private static Calendar at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c;
    }

    /**
     * Locale.US keeps the digits and separators the same on any test machine.
     */
    private static String fmt(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
    }

    @Test
    public void monthEndRunsAt2355OnTheLastDayOfEachMonth() {
        // Mode 1 ignores the 08:00 in the config: every result falls at 23:55.
        Config cfg = new Config(1, 1, Calendar.SUNDAY, 8, 0);
        // After Jan 31's send, the next is the last day of February (leap year).
        assertEquals("2024-02-29 23:55", fmt(AutoEmailSchedule.nextOccurrence(cfg, at(2024, 1, 31, 23, 56))));
        // At 10:00 on 31 Jan that day's 23:55 is still ahead, so the same day is returned.
        assertEquals("2024-01-31 23:55", fmt(AutoEmailSchedule.nextOccurrence(cfg, at(2024, 1, 31, 10, 0))));
        assertEquals("2024-02-29 23:55", fmt(AutoEmailSchedule.previousOccurrence(cfg, at(2024, 3, 31, 23, 55))));
    }

    @Test
    public void dayPastTheMonthsLengthIsHeldAt28() {
        Config cfg = new Config(2, 31, Calendar.SUNDAY, 9, 30);
        // The constructor holds 31 at 28, so the day exists in every month, February included.
        assertEquals(28, cfg.dayOfMonth);
        // From 30 Jan 12:00 the 28th has already passed, so the next run is 28 Feb.
        assertEquals("2023-02-28 09:30", fmt(AutoEmailSchedule.nextOccurrence(cfg, at(2023, 1, 30, 12, 0))));
        assertEquals("2023-01-28 09:30", fmt(AutoEmailSchedule.previousOccurrence(cfg, at(2023, 2, 28, 9, 30))));
    }

    @Test
    public void weekdayMovesToTheNextWeekOnceTodaysTimeHasPassed() {
        Config cfg = new Config(3, 1, Calendar.MONDAY, 8, 15);
        // 2024-06-03 is a Monday.
        assertEquals("2024-06-03 08:15", fmt(AutoEmailSchedule.nextOccurrence(cfg, at(2024, 6, 3, 8, 0))));
        assertEquals("2024-06-10 08:15", fmt(AutoEmailSchedule.nextOccurrence(cfg, at(2024, 6, 3, 8, 15))));
        assertEquals("2024-05-27 08:15", fmt(AutoEmailSchedule.previousOccurrence(cfg, at(2024, 6, 3, 8, 15))));
        // From Wednesday 00:00, lastOccurrence goes back to Monday 08:15 of the same week.
        assertEquals("2024-06-03 08:15", fmt(AutoEmailSchedule.lastOccurrence(cfg, at(2024, 6, 5, 0, 0))));
    }
}
