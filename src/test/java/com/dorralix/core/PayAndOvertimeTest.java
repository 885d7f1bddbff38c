/*
 * ClockMath objects are built in code with one fixed pay setup, and the values their calc methods
 * return are checked; no database or UI is involved. The expected numbers follow from that setup.
 * The rate is 40 an hour for the 8 basic hours, 50 in the 125% band and 60 in the 150% band. The
 * keyword object is created before each test because makeTypeOfShift is compared with
 * ShiftTypeKeyWord constants.
 */
package com.dorralix.core;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ShiftTypeKeyWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shift's hours, overtime bands, type and pay as ClockMath works them out. */
@RunWith(RobolectricTestRunner.class)
public class PayAndOvertimeTest {

    @Before
    public void keywords() {
        // The instance is thrown away; only what its constructor sets up from the application
        // context matters.
        new ShiftTypeKeyWord(RuntimeEnvironment.getApplication());
    }

    /** 40 an hour, 8 basic hours, then 2 hours at 125% and the rest at 150%. */
    private static ClockMath shift(int enterHour, int enterMin, int exitHour, int exitMin) {
        ClockMath m = new ClockMath();
        m.setEnterHour(enterHour);
        m.setEnterMin(enterMin);
        m.setExitHour(exitHour);
        m.setExitMin(exitMin);
        m.setMyVal(40f);
        m.setWithExtra(1);
        m.setBasicHour(8f);
        m.setBasicSec(2f);
        m.setExtra0(100f);
        m.setExtra1(125f);
        m.setExtra2(150f);
        m.setBreakTimeAfter(6f);
        return m;
    }

    @Test
    public void hoursAcrossMidnightAndOvertimeBands() {
        // 22:30 to 06:15 crosses midnight: 1 h 30 to midnight plus 6 h 15 gives 7 h 45, returned
        // as separate hour and minute parts.
        ClockMath night = shift(22, 30, 6, 15);
        assertEquals(7, night.calcTotalHour());
        assertEquals(45, night.calcTotalMin());

        ClockMath longDay = shift(7, 0, 18, 30);
        // 07:00 to 18:30 is 11.5 hours: 8 in the base band, 2 at 125% and 1.5 at 150%, so 3.5
        // hours of overtime. The totals are read after calcFinalExtra2 runs on the object.
        longDay.calcFinalExtra2();
        assertEquals(8f, longDay.getTotalExtra0(), 0.001f);
        assertEquals(2f, longDay.getTotalExtra1(), 0.001f);
        assertEquals(1.5f, longDay.getTotalExtra2(), 0.001f);
        assertEquals(3.5f, longDay.getTotalExtra(), 0.001f);
    }

    @Test
    public void payWithOvertimeBreakRideAndDeduction() {
        // 11 hours: 8 * 40 + 2 * 50 + 1 * 60
        assertEquals(480f, shift(8, 0, 19, 0).calcFinalPrice(), 0.001f);

        // a 30-minute break on a shift longer than 6 hours leaves 10.5 paid hours
        ClockMath withBreak = shift(8, 0, 19, 0);
        // The break is in minutes. 11 hours less 30 minutes gives 320 + 100 + 0.5 × 60 = 450.
        withBreak.setBreakTime(30);
        assertEquals(450f, withBreak.calcFinalPrice(), 0.001f);

        // without overtime rates every hour is paid at the hourly rate
        ClockMath flat = shift(8, 0, 19, 0);
        // 11 × 40 = 440.
        flat.setWithExtra(0);
        assertEquals(440f, flat.calcFinalPrice(), 0.001f);

        // a daily ride is added, a deduction is taken off once
        ClockMath ride = shift(8, 0, 16, 0);
        // Ride type 0 adds the ride for this shift. 8 hours carry no overtime, so 320 + 20 − 30 =
        // 310.
        ride.setMyRideType(0);
        ride.setMyRide(20f);
        ride.setSubMoney(30f);
        assertEquals(320f + 20f - 30f, ride.calcFinalPrice(), 0.001f);

        // a deduction larger than the pay is not taken
        ClockMath tooMuch = shift(8, 0, 9, 0);
        // One hour pays 40, less than the 100 deduction, so the full 40 is returned.
        tooMuch.setSubMoney(100f);
        assertEquals(40f, tooMuch.calcFinalPrice(), 0.001f);
    }

    @Test
    public void weekendAndNightShiftsGetTheirTypeAndRates() {
        ClockMath fridayEvening = shift(16, 0, 23, 0);
        fridayEvening.setDayOfWeek(ClockHelperValues.WEEKEND_FIRST);
        assertEquals(ShiftTypeKeyWord.SHABAT, fridayEvening.makeTypeOfShift());
        // setExtrasByLawDays replaces the helper's setup: 8 basic hours become 7, and the 100% and
        // 150% rates become 150% and 200%.
        fridayEvening.setExtrasByLawDays(5);
        assertEquals(7f, fridayEvening.getBasicHour(), 0.001f);
        assertEquals(150f, fridayEvening.getExtra0(), 0.001f);
        assertEquals(200f, fridayEvening.getExtra2(), 0.001f);

        ClockMath night = shift(22, 0, 6, 0);
        // Same setup on day 2; the overnight span is typed NIGHT.
        night.setDayOfWeek(2);
        assertEquals(ShiftTypeKeyWord.NIGHT, night.makeTypeOfShift());
        // With 6 the base rate stays at 100%, while basic hours still drop to 7.
        night.setExtrasByLawDays(6);
        assertEquals(7f, night.getBasicHour(), 0.001f);
        assertEquals(100f, night.getExtra0(), 0.001f);

        ClockMath weekday = shift(8, 0, 17, 0);
        weekday.setDayOfWeek(2);
        assertEquals(ShiftTypeKeyWord.MORNING, weekday.makeTypeOfShift());
        // A weekday day shift with 5 gets 9 basic hours.
        weekday.setExtrasByLawDays(5);
        assertEquals(9f, weekday.getBasicHour(), 0.001f);
    }
}
