/*
 * Seeds the app's database and preferences with one work and its shifts, opens FragList inside a
 * bare AppCompatActivity, and drives Robolectric's main looper so the list's background load can
 * hand its result to the page. The tests call addWork and addShift before openList, so the
 * settings row, the current work name, the shown period and the shifts are all stored before the
 * fragment is built. idle and waitFor both alternate real sleeps with main-looper idling because
 * the load runs off the main thread.
 */
package com.dorralix.journal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.worksclocks.FragList;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** One work ("Office", 40 an hour) with shifts in March 2026, and FragList in a plain host activity. */
final class JournalTestSupport {

    static final String WORK = "Office";

    private JournalTestSupport() {
    }

    static void addWork(Context context) {
        ClockMath setting = new ClockMath();
        setting.setWorkName(WORK);
        setting.setMyVal(40f);
        setting.setMyRideType(0);
        new DbHandler(context).addSetting(true, null, setting);
        MySharedPreferences p = new MySharedPreferences(context);
        p.putString("workName", WORK);
        showPeriod(context, 3, 2026);
        // FragList's sort and search fields are static. They would otherwise carry over from an
        // earlier test in the same JVM, so they are reset here.
        FragList.sortBy = DbHandler.SORT_LIST.DATE;
        FragList.mSearchKeyWord = null;
    }

    static void showPeriod(Context context, int month, int year) {
        MySharedPreferences p = new MySharedPreferences(context);
        p.putInt(WORK + "month", month);
        p.putInt(WORK + "year", year);
        // The year position counts from 2020, so 2020 is 0 and each later year is one more.
        p.putInt(WORK + "yearPosition", year - 2020);
    }

    /** A shift of hours whole hours from enterHour, paid 40 an hour. */
    static void addShift(Context context, int day, int month, int enterHour, int hours, String comment) {
        // Pay is hours times the same rate of 40, so 8 hours gives 320.
        ClockModel m = new ClockModel(0, WORK, day, month, 2026, "Mon", "Morning", 0f, 0f, hours * 40f, comment);
        m.setEnterHour(enterHour);
        m.setExitHour(enterHour + hours);
        m.setTotalHour(hours);
        m.setMyVal(40f);
        new DbHandler(context).addDay(m);
    }

    /** The windows added through the activity's window manager (popups, the floating calculator). */
    static java.util.List<android.view.View> windows(android.app.Activity activity) {
        // Robolectric's shadow window manager records every view added to it. Comparing the count
        // before and after an action shows whether a new window appeared.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static FragList openList() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragList fragment = new FragList();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    /** Lets the list's background load finish and its result reach the page. */
    static void idle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep and a main-looper idle give about 200 ms of real time. The
        // sleep lets the worker thread progress, and the idle runs whatever it posted to the main
        // thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop stops as soon as the condition holds, or after 200 rounds (about 4 s). It
        // returns either way, so callers still assert afterward.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
