package com.dorralix.boot_receiver;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date math for the per-work email-backup schedule. Apart from loading a {@link Config} it has no
 * Android dependencies.
 */
public final class AutoEmailSchedule {

    /** Hour-of-day of the month-end send. */
    public static final int MONTH_END_HOUR = 23;
    /** Minute of the month-end send. */
    public static final int MONTH_END_MINUTE = 55;

    private AutoEmailSchedule() {}

    /**
     * The user's schedule for one work, loaded from SharedPreferences via {@link #load}.
     */
    public static class Config {
        public final int mode;       //0 = 1st of month, 1 = month end, 2 = day of month, 3 = weekday
        public final int dayOfMonth; //1..28
        public final int weekday;    //Calendar.SUNDAY..SATURDAY
        public final int hour;
        public final int minute;

        public Config(int mode, int dayOfMonth, int weekday, int hour, int minute) {
            // Stored values are clamped rather than rejected. A day of 31 becomes 28 and a mode of
            // 7 becomes 3.
            this.mode = clamp(mode, SharedPrefSettings.SCHED_MONTH_START, SharedPrefSettings.SCHED_WEEKLY);
            // The cap of 28 means set(DAY_OF_MONTH, d) exists in every month and never rolls over
            // into the next one.
            this.dayOfMonth = clamp(dayOfMonth, 1, 28);
            this.weekday = clamp(weekday, Calendar.SUNDAY, Calendar.SATURDAY);
            this.hour = clamp(hour, 0, 23);
            this.minute = clamp(minute, 0, 59);
        }

        private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

        public static Config load(MySharedPreferences sp, String work) {
            return new Config(
                    sp.getAutoEmailSchedMode(work),
                    sp.getAutoEmailDayOfMonth(work),
                    sp.getAutoEmailWeekday(work),
                    sp.getAutoEmailHour(work),
                    sp.getAutoEmailMinute(work));
        }
    }

    /** Hour/minute of the send for this mode: 23:55 for month-end, else the user's time. */
    public static int effectiveHour(Config cfg) {
        // Month-end mode ignores the stored hour and minute.
        return cfg.mode == SharedPrefSettings.SCHED_MONTH_END ? MONTH_END_HOUR : cfg.hour;
    }

    public static int effectiveMinute(Config cfg) {
        return cfg.mode == SharedPrefSettings.SCHED_MONTH_END ? MONTH_END_MINUTE : cfg.minute;
    }

    /** The calendar date + time of this config's next send (strictly after {@code now}). */
    public static Calendar nextOccurrence(Config cfg, Calendar now) {
        // This keeps now's date at the send time. Each branch then moves it to the first matching
        // day strictly after now.
        Calendar n = atSendTime(cfg, now);
        switch (cfg.mode) {
            case SharedPrefSettings.SCHED_WEEKLY:
                while (n.get(Calendar.DAY_OF_WEEK) != cfg.weekday) n.add(Calendar.DAY_OF_YEAR, 1);
                // The weekday loop moves at most 6 days. If it lands on today after the send time
                // has passed, the next week's slot is used.
                if (!n.after(now)) n.add(Calendar.DAY_OF_YEAR, 7);
                break;
            case SharedPrefSettings.SCHED_MONTH_END:
                n.set(Calendar.DAY_OF_MONTH, n.getActualMaximum(Calendar.DAY_OF_MONTH));
                if (!n.after(now)) {
                    // Resetting to day 1 before adding a month makes the result independent of how
                    // add() clamps a day that the next month lacks, such as a 31st.
                    n.set(Calendar.DAY_OF_MONTH, 1);
                    n.add(Calendar.MONTH, 1);
                    n.set(Calendar.DAY_OF_MONTH, n.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
            default: {
                // Mode 2 uses the configured day, any other mode the 1st of the month.
                int d = cfg.mode == SharedPrefSettings.SCHED_MONTH_DAY ? cfg.dayOfMonth : 1;
                n.set(Calendar.DAY_OF_MONTH, d);
                if (!n.after(now)) {
                    n.set(Calendar.DAY_OF_MONTH, 1);
                    n.add(Calendar.MONTH, 1);
                    n.set(Calendar.DAY_OF_MONTH, d);
                }
                break;
            }
        }
        return n;
    }

    /** The most recent occurrence at-or-before {@code now}. Used for catch-up. */
    public static Calendar lastOccurrence(Config cfg, Calendar now) {
        Calendar n = atSendTime(cfg, now);
        switch (cfg.mode) {
            case SharedPrefSettings.SCHED_WEEKLY:
                while (n.get(Calendar.DAY_OF_WEEK) != cfg.weekday) n.add(Calendar.DAY_OF_YEAR, -1);
                if (n.after(now)) n.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case SharedPrefSettings.SCHED_MONTH_END:
                n.set(Calendar.DAY_OF_MONTH, n.getActualMaximum(Calendar.DAY_OF_MONTH));
                if (n.after(now)) {
                    n.set(Calendar.DAY_OF_MONTH, 1);
                    // Day 1 first, for the same reason as in nextOccurrence.
                    n.add(Calendar.MONTH, -1);
                    n.set(Calendar.DAY_OF_MONTH, n.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
            default: {
                // Mode 2 uses the configured day, any other mode the 1st of the month.
                int d = cfg.mode == SharedPrefSettings.SCHED_MONTH_DAY ? cfg.dayOfMonth : 1;
                n.set(Calendar.DAY_OF_MONTH, d);
                if (n.after(now)) {
                    n.set(Calendar.DAY_OF_MONTH, 1);
                    n.add(Calendar.MONTH, -1);
                    n.set(Calendar.DAY_OF_MONTH, d);
                }
                break;
            }
        }
        return n;
    }

    /**
     * Key of an occurrence's calendar day (year-month-day), independent of its send time.
     */
    public static String occurrenceKey(Calendar occurrence) {
        // Months are 1-based and unpadded, so keys only support equality checks, not ordering. The
        // time of day is left out, so changing the send time doesn't break matching against a
        // saved key. Every mode has at most one occurrence per day.
        return occurrence.get(Calendar.YEAR) + "-" + (occurrence.get(Calendar.MONTH) + 1) + "-" + occurrence.get(Calendar.DAY_OF_MONTH);
    }

    /** The occurrence strictly before {@code occurrence} (walks back one schedule step). */
    public static Calendar previousOccurrence(Config cfg, Calendar occurrence) {
        // An occurrence sits exactly on its send time, because atSendTime zeroes seconds and
        // milliseconds. Stepping back one second is enough to exclude it from lastOccurrence's
        // at-or-before search.
        Calendar before = (Calendar) occurrence.clone();
        before.add(Calendar.SECOND, -1);
        return lastOccurrence(cfg, before);
    }

    /**
     * Inclusive date range of a report, with 1-based months.
     */
    public static class Range {
        public final int fromDay, fromMonth, fromYear;
        public final int toDay, toMonth, toYear;

        public Range(Calendar from, Calendar to) {
            fromDay = from.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is 0-based.
            fromMonth = from.get(Calendar.MONTH) + 1;
            fromYear = from.get(Calendar.YEAR);
            toDay = to.get(Calendar.DAY_OF_MONTH);
            toMonth = to.get(Calendar.MONTH) + 1;
            toYear = to.get(Calendar.YEAR);
        }

        /** Short label, e.g. "01.06.2026-30.06.2026", for the email subject and body. */
        public String label() {
            return String.format(Locale.US, "%02d.%02d.%d-%02d.%02d.%d",
                    fromDay, fromMonth, fromYear, toDay, toMonth, toYear);
        }
    }

    /**
     * What to export for an occurrence at {@code occ}: weekday mode the 7 days ending on it, day-of-month
     * mode the month up to the day before it, month-end mode its own month, and the 1st-of-month mode
     * the previous month.
     */
    public static Range reportRange(Config cfg, Calendar occ) {
        if (cfg.mode == SharedPrefSettings.SCHED_WEEKLY) {
            Calendar from = (Calendar) occ.clone();
            // Minus 6 days gives 7 inclusive days ending on the occurrence day.
            from.add(Calendar.DAY_OF_YEAR, -6);
            return new Range(from, occ);
        }
        if (cfg.mode == SharedPrefSettings.SCHED_MONTH_DAY) {
            int d = cfg.dayOfMonth;
            Calendar from = (Calendar) occ.clone();
            // d is at most 28, so it survives the month shift. With d = 15 the range runs from the
            // 15th of the previous month to the 14th of this one. With d = 1 it ends on the
            // previous month's last day.
            from.set(Calendar.DAY_OF_MONTH, d);
            from.add(Calendar.MONTH, -1);
            Calendar to = (Calendar) occ.clone();
            to.set(Calendar.DAY_OF_MONTH, d);
            to.add(Calendar.DAY_OF_YEAR, -1);
            return new Range(from, to);
        }
        if (cfg.mode == SharedPrefSettings.SCHED_MONTH_END) {
            // Month-end: the occurrence's own month.
            Calendar from = (Calendar) occ.clone();
            from.set(Calendar.DAY_OF_MONTH, 1);
            Calendar to = (Calendar) occ.clone();
            to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
            return new Range(from, to);
        }
        // 1st of month: the previous month.
        Calendar from = (Calendar) occ.clone();
        from.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 before the month shift, and the end taken from that same month. This way the range
        // covers the whole previous month, including the 29th in leap years.
        from.add(Calendar.MONTH, -1);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Range(from, to);
    }

    /** Label of the next send, with the weekday name in {@code locale} ("Monday, 08.06.2026, 08:55"). */
    public static String nextSendLabel(Config cfg, Calendar now, Locale locale) {
        Calendar next = nextOccurrence(cfg, now);
        // getWeekdays() is indexed by Calendar.SUNDAY..SATURDAY (1..7), so DAY_OF_WEEK can index
        // it directly.
        String day = new DateFormatSymbols(locale).getWeekdays()[next.get(Calendar.DAY_OF_WEEK)];
        return String.format(Locale.US, "%s, %02d.%02d.%d, %02d:%02d",
                day,
                next.get(Calendar.DAY_OF_MONTH),
                next.get(Calendar.MONTH) + 1,
                next.get(Calendar.YEAR),
                next.get(Calendar.HOUR_OF_DAY),
                next.get(Calendar.MINUTE));
    }

    /**
     * Sets the last-sent key to the most recent occurrence, so catch-up only covers later ones.
     */
    public static void baselineLastSent(MySharedPreferences sp, String work) {
        Config cfg = Config.load(sp, work);
        // After this, the catch-up walk stops at the current slot. Only occurrences after it are
        // sent.
        sp.putAutoEmailLastSentKey(work, occurrenceKey(lastOccurrence(cfg, Calendar.getInstance())));
    }

    /** Copy of {@code now} at this config's send time of day, seconds and milliseconds zeroed. */
    private static Calendar atSendTime(Config cfg, Calendar now) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, effectiveHour(cfg));
        c.set(Calendar.MINUTE, effectiveMinute(cfg));
        // Zeroing seconds and milliseconds gives every occurrence an exact instant. The after()
        // comparisons and previousOccurrence's one-second step rely on this.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
