/*
 * Holds the fixtures the clock tests share. These are one work named Cafe, stored through
 * DbHandler and selected in MySharedPreferences, and a reader for all its shifts. They also
 * include a way to make the local clock read a chosen time by swapping the default zone, and a
 * bounded poll that idles the main looper.
 */
package com.dorralix.clock;

import android.content.Context;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;

import java.util.List;
import java.util.TimeZone;

/** Shared set-up for the clock tests: one work paid 40 an hour, and a local clock set by time zone. */
final class ClockTestSupport {

    static final String WORK = "Cafe";

    private ClockTestSupport() {
    }

    /** Stores the work's settings (40 an hour, no extras, no break) and makes it the current work. */
    static void addWork(Context context) {
        ClockMath setting = new ClockMath();
        setting.setWorkName(WORK);
        setting.setMyVal(40f);
        setting.setMyRideType(1);
        new DbHandler(context).addSetting(true, null, setting);
        new MySharedPreferences(context).putString("workName", WORK);
    }

    static List<ClockModel> shifts(Context context) {
        // The range from 1 January 2000 to 31 December 2100 is wide enough to return every shift a
        // test stores.
        return new DbHandler(context).getAllInRange(WORK, 1, 1, 2000, 31, 12, 2100);
    }

    /** Sets the default time zone so that the local clock reads hour:minute now. */
    static void setLocalTime(int hour, int minute) {
        long utcMinute = (System.currentTimeMillis() / 60000L) % 1440L;
        long diff = hour * 60L + minute - utcMinute;
        // The difference is folded into (-720, 720] minutes so the offset stays within twelve
        // hours. For example, at 23:00 UTC (1380) a wanted 01:00 (60) gives -1320, which folds to
        // +120, so the zone is GMT+02:00.
        if (diff > 720) diff -= 1440;
        if (diff <= -720) diff += 1440;
        long abs = Math.abs(diff);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", diff < 0 ? "-" : "+", abs / 60, abs % 60)));
    }

    /** Waits for work that a receiver runs on its background thread. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, for about five seconds in all. On timeout it
        // returns quietly, leaving the caller's assertions to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
