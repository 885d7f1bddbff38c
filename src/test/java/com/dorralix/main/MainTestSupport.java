/*
 * Helpers that put the app into the state a user has at start-up and then drive MainActivity under
 * Robolectric. Tests first call afterFirstStart, and addWork or addShiftThisMonth for more data.
 * Then launch builds the launcher activity, takes the intent it started and builds MainActivity
 * from it. All helpers share the Robolectric application and its main looper. settle, tapDrawerRow
 * and the drawer readers only make sense after launch has returned, since they run or read what
 * that looper holds.
 */
package com.dorralix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.firstEnter.FirstEnter;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Start-up as a user meets it: the launcher, the first work, shifts this month, the drawer. */
final class MainTestSupport {

    /**
     * Plain constant naming the first work; tests use it, for example NfcTest stores it as the
     * current work before a tag switches it.
     */
    static final String FIRST_WORK = "My work";

    private MainTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new wrapper on each call; nothing is cached here.
     */
    static MySharedPreferences pref() {
        return new MySharedPreferences(app());
    }

    /** The state after a first start: the intro done and the first work in place. */
    static void afterFirstStart() {
        FirstEnter.installFirstWorkSetting(app());
        // Turns the currency picker prompt off so that launch is not met by that dialog first.
        pref().putBoolean(MySharedPreferences.SHOW_DIALOG_CURRENCY_PICKER, false);
    }

    static void addWork(String name) {
        // A setting with only a name and the value 40; every other field keeps ClockMath's
        // defaults.
        ClockMath setting = new ClockMath();
        setting.setWorkName(name);
        setting.setMyVal(40f);
        new DbHandler(app()).addSetting(true, null, setting);
        // Called after addSetting and with the same name, so the stored setting already exists
        // when it runs.
        new RealDatePosition(app()).refreshed(name);
    }

    /** A shift of the current month on the given day. */
    static void addShiftThisMonth(String work, int day) {
        // Calendar.MONTH is zero-based, hence the +1: in March MONTH is 2 and the shift is stored
        // with month 3. Month and year are read at call time, so a run that crosses a month
        // boundary can put the shift in another month than a later check expects.
        Calendar now = Calendar.getInstance();
        ClockModel m = new ClockModel(0, work, day, now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR),
                "Mon", "Morning", 0f, 0f, 320f, "");
        // Enter 8, exit 16 and total 8 agree with each other; 320 is passed to the constructor
        // above.
        m.setEnterHour(8);
        m.setExitHour(16);
        m.setTotalHour(8);
        new DbHandler(app()).addDay(m);
    }

    /** Taps the launcher icon: ActivityMainApplication routes to the next screen, which is started. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        // setup() runs create, start and resume, during which the launcher activity starts its
        // next screen; the launcher instance itself is not kept.
        Robolectric.buildActivity(ActivityMainApplication.class).setup();
        // Pops the intent from the shadow application's queue, so a second call gives the
        // following start or null.
        Intent next = nextStarted();
        // MainActivity is always built here, with the launcher's intent so its extras reach it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return main;
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // Null both for a missing intent and for one with no component, so callers need no
        // separate null check.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Lets background loads (the list, the countries) finish and deliver their results. */
    static void settle() throws InterruptedException {
        // 40 rounds of a 20 ms sleep and an idle: about 800 ms of real time for background
        // threads, and each idle runs what they posted to the main looper. Work that takes longer
        // than that is not waited for.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the drawer row at the given list position (0 is the header). */
    static void tapDrawerRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listSetting);
        // A null view is passed and the position doubles as the id; position 0 is the header.
        list.performItemClick(null, position, position);
        // Idles so that work the click posted, such as a dialog, has run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status line the drawer row at the given list position shows, or null when hidden. */
    static String drawerStatus(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listSetting);
        // With a null convertView the adapter builds a fresh row, so the result reflects the
        // adapter's current data rather than the row on screen.
        View row = list.getAdapter().getView(position, null, list);
        // Only the container's visibility decides null; the subtitle is read only when it shows.
        if (row.findViewById(R.id.row_statusContainer).getVisibility() != View.VISIBLE) return null;
        return ((TextView) row.findViewById(R.id.row_txSettingSubtitle)).getText().toString();
    }

    static boolean drawerDotShown(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listSetting);
        View row = list.getAdapter().getView(position, null, list);
        // True only when the dot view is VISIBLE; INVISIBLE and GONE both give false.
        return row.findViewById(R.id.row_statusDot).getVisibility() == View.VISIBLE;
    }

    static Dialog latestDialog() {
        // The most recent Dialog created in the test, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }
}
