/*
 * Groups static numeric values by day and shift type; most are final compile-time constants, but
 * the weekend day and time fields are non-final and can be changed at runtime by any caller.
 */
package com.dorralix.math;

public class ClockHelperValues {
    //Basic
    public static final int BASIC_5DAYS = 9;
    public static final int BASIC_6DAYS = 8;

    public static final int BASIC_SEC_5DAYS = 2;
    public static final int BASIC_SEC_6DAYS = 2;

    public static final int EMPTY_VALUE = 0;

    //week ends
    public static int WEEKEND_FIRST = 6;
    public static int WEEKEND_SECOND = 7;

    public static final float MONEY_PER_HOUR_MIN_VALUE = 35.4f;

    /**
     * Hour and minute pairs stay split, so callers combine them, e.g. 15 and 0 for 15:00.
     */
    public static int WEEKEND_FIRST_DAY_ENTER_HOUR = 15;
    public static int WEEKEND_FIRST_DAY_ENTER_MIN = 0;

    public static int WEEKEND_SEC_DAY_EXIT_HOUR = 19;
    public static int WEEKEND_SEC_DAY_EXIT_MIN = 0;

    public static final float BREAK_AFTER_HOUR = 1f;
    public static final int MORNING_SHIFT_BASIC = 8;
    public static final int MORNING_SHIFT_BASIC_SEC = 2;
    /**
     * Tiers rise by 25 per step: 100, 125, 150 for morning, noon and night.
     */
    public static final int MORNING_SHIFT_EXTRA0 = 100;
    public static final int MORNING_SHIFT_EXTRA1 = 125;
    public static final int MORNING_SHIFT_EXTRA2 = 150;

    public static final int NOON_SHIFT_BASIC = 8;
    public static final int NOON_SHIFT_BASIC_SEC = 2;
    public static final int NOON_SHIFT_EXTRA0 = 100;
    public static final int NOON_SHIFT_EXTRA1 = 125;
    public static final int NOON_SHIFT_EXTRA2 = 150;

    public static final int NIGHT_SHIFT_BASIC = 7;
    public static final int NIGHT_SHIFT_BASIC_SEC = 2;
    public static final int NIGHT_SHIFT_EXTRA0 = 100;
    public static final int NIGHT_SHIFT_EXTRA1 = 125;
    public static final int NIGHT_SHIFT_EXTRA2 = 150;

    public static final int SATURDAY_SHIFT_BASIC = 7;
    public static final int SATURDAY_SHIFT_BASIC_SEC = 2;
    /**
     * The Saturday tiers start higher, at 150, 175 and 200.
     */
    public static final int SATURDAY_SHIFT_EXTRA0 = 150;
    public static final int SATURDAY_SHIFT_EXTRA1 = 175;
    public static final int SATURDAY_SHIFT_EXTRA2 = 200;

    /**
     * Final and separate from WEEKEND_FIRST_DAY_ENTER_HOUR, so changing that field leaves this one
     * at 15.
     */
    public static final int NOON_ENTER_HOUR = 15;
    public static final int NOON_ENTER_MIN = 0;
}
