/*
 * Static helpers shared by the report tests. They store one work's settings and its March 2026
 * rows through DbHandler, read the month back sorted by date, set the export columns and pump the
 * main looper. addWork must run first, because shift and march use the same WORK name, and the
 * stored settings supply the rates the tests expect.
 */
package com.dorralix.report;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared set-up of the report tests: one work paid 40 an hour, and shifts stored in March 2026. */
final class ReportTestSupport {

    static final String WORK = "Office";

    private ReportTestSupport() {
    }

    /**
     * The work's settings (40 an hour, vacation 250, sick 200, pension 6%, education 2.5%), made current,
     * and the shift-type names loaded as the app's first screen (absActivity) loads them.
     */
    static void addWork(Context ctx) {
        // The instance is discarded; only its construction matters here.
        new ShiftTypeKeyWord(ctx);
        ClockModel s = new ClockModel(0, WORK, 40f, 0f, 0, 0, 0, 0, 8f, 2f, 100f, 125f, 150f,
                8f, 2f, 100f, 125f, 150f, 8f, 2f, 150f, 175f, 200f, 0f, 250f, 200f,
                8f, 2f, 100f, 125f, 150f, 14, 0, 6, 7, 2.25f, 6f, 2.5f);
        new DbHandler(ctx).addSetting(true, null, s);
        MySharedPreferences pref = new MySharedPreferences(ctx);
        pref.putString("workName", WORK);
        pref.putCurrency("$");
        // Month and year are stored under keys that start with the work name, so they belong to
        // this work only.
        pref.putInt(WORK + "month", 3);
        pref.putInt(WORK + "year", 2026);
    }

    /** A stored row of March 2026 with its times, type and pay. */
    static ClockModel shift(Context ctx, int day, int eh, int em, int xh, int xm, int th, int tm, String type, float price) {
        // Row id 0, the date fixed to March 2026, and the day name always "Mon" whatever the day.
        ClockModel m = new ClockModel(0, WORK, day, 3, 2026, eh, em, xh, xm, th, tm, "Mon", type, 0f, 0f, price, "note " + day,
                "", 0, 0, "", 0, 0, 40f, 0f, 0, 0, 0, 0, 8f, 2f, 100f, 125f, 150f, th, th, 0f, 0f, 0, 0);
        new DbHandler(ctx).addDay(m);
        return m;
    }

    static ArrayList<ClockModel> march(Context ctx) {
        // Sorted by date, so index 0 is the earliest row of the month.
        return new DbHandler(ctx).getAll(3, 2026, WORK, DbHandler.SORT_LIST.DATE, "");
    }

    /** Stores the export columns in the preference order (date .. notes, summary, paid). */
    static void columns(Context ctx, boolean... on) {
        // Flags that are not passed stay false. Passing three flags turns on only the first three
        // of sixteen columns, and more than sixteen makes arraycopy throw.
        boolean[] c = new boolean[16];
        System.arraycopy(on, 0, c, 0, on.length);
        new MySharedPreferences(ctx).putExcelColumns(WORK, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9],
                c[10], c[11], c[12], c[13], c[14], c[15]);
    }

    /** Runs the main looper until the condition holds (background threads finish), at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, which gives the 10 s limit. A timeout ends the loop quietly
        // and leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle, so work posted just as the condition became true still runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
