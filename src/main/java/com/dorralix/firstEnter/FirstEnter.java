/*
 * Sets up a work-hours app on first launch and shows the periodic prompts that follow. The
 * constructor loads preferences and may launch the intro screen at once. installFirstWorkSetting
 * writes default preference keys for one work and stores a default settings row for it in the
 * database. The two popup methods compare a recorded-day count against thresholds kept in
 * preferences, and each dialog's buttons move or clear those thresholds. prepareRestoredWorks
 * fills in missing per-work preference keys for works already in the database.
 */
package com.dorralix.firstEnter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogShare;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Robot.ApplicationIntro;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.widget.WidgetPinHelper;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.HashSet;

public class FirstEnter {
    /**
     * Static, so it is shared by all instances; it is overwritten with the stored flag on each
     * popupRateUsMessageDialog call.
     */
    private static boolean rateScreen;
    private final Context context;
    /**
     * Static and replaced by every constructor call, so all instances read whichever preferences
     * object was created last.
     */
    private static MySharedPreferences preferences;
    private DialogShare shareApp;

    public FirstEnter(Context context) {
        this.context = context;
        preferences = new MySharedPreferences(context);
        // Building a FirstEnter can start another activity as a side effect.
        openApplicationIntro();

    }

    /**
     * First creating application set default settings value to app SharedPreferences
     *
     * @param context - Context
     */
    public static void installFirstWorkSetting(Context context) {
        String workName = context.getResources().getString(R.string.myWork);
        MySharedPreferences preferences = new MySharedPreferences(context);
        preferences.putString("workName", workName);
        preferences.putBoolean(workName + "gps", false);

        // Seeds the rate prompt so it first appears when the day count is exactly 7.
        preferences.putInt("rateCount", 7);

        preferences.putInt(workName + "fromDay", 1);
        preferences.putInt(workName + "toDay", 1);

        // Per-work keys are built by appending a suffix to the work name, such as "gps", "fromDay"
        // and "toDay".
        new RealDatePosition(context).refreshed(workName);
        // The database row is keyed by the name read back through getCurrentWorkName, not by the
        // local workName.
        String currentWorkName = preferences.getCurrentWorkName();
        DbHandler db = new DbHandler(context);
        // The week-start value is 6 when isIsraeliUser returns true and 0 otherwise; it is passed
        // into the ClockModel below.
        int weeklyStart = preferences.isIsraeliUser() ? 6 : 0;
        db.addSetting(true, currentWorkName, new ClockModel(0,
                currentWorkName, ClockHelperValues.MONEY_PER_HOUR_MIN_VALUE, 0f, 0, 0, weeklyStart,
                1, ClockHelperValues.MORNING_SHIFT_BASIC, ClockHelperValues.MORNING_SHIFT_BASIC_SEC, ClockHelperValues.MORNING_SHIFT_EXTRA0, ClockHelperValues.MORNING_SHIFT_EXTRA1, ClockHelperValues.MORNING_SHIFT_EXTRA2,
                ClockHelperValues.NIGHT_SHIFT_BASIC, ClockHelperValues.NIGHT_SHIFT_BASIC_SEC, ClockHelperValues.NIGHT_SHIFT_EXTRA0, ClockHelperValues.NIGHT_SHIFT_EXTRA1, ClockHelperValues.NIGHT_SHIFT_EXTRA2, ClockHelperValues.SATURDAY_SHIFT_BASIC, ClockHelperValues.SATURDAY_SHIFT_BASIC_SEC,
                ClockHelperValues.SATURDAY_SHIFT_EXTRA0, ClockHelperValues.SATURDAY_SHIFT_EXTRA1, ClockHelperValues.SATURDAY_SHIFT_EXTRA2, ClockHelperValues.BREAK_AFTER_HOUR, 283.2f, 0f, ClockHelperValues.NOON_SHIFT_BASIC, ClockHelperValues.NOON_SHIFT_BASIC_SEC,
                ClockHelperValues.NOON_SHIFT_EXTRA0, ClockHelperValues.NOON_SHIFT_EXTRA1, ClockHelperValues.NOON_SHIFT_EXTRA2, ClockHelperValues.NOON_ENTER_HOUR, ClockHelperValues.NOON_ENTER_MIN, ClockHelperValues.WEEKEND_FIRST,
                ClockHelperValues.WEEKEND_SECOND, 0.0f, 0.0f,0.0f));

    }

    /**
     * Opens the application intro screen when its preference flag is set.
     */
    private void openApplicationIntro() {
        if (preferences.getBoolean("showDialogCurrencyPicker3")) {
            Intent intent = new Intent(context, ApplicationIntro.class);
            context.startActivity(intent);
        }
    }

    /**
     * Every time app open. check if need to show popupRateUsMessageDialog message
     *
     * @param context  Context
     * @param dayCount int Total work count in this work
     */
    public static boolean popupRateUsMessageDialog(Context context, int dayCount) {
        MySharedPreferences preferences = new MySharedPreferences(context);
        rateScreen = preferences.getBoolean("rateScreen");
        int rateCount = preferences.getInt("rateCount");
        // Uses exact equality, so if the count jumps from 6 to 8 the prompt is skipped and
        // rateCount stays at 7 until the count equals it again.
        if (rateScreen && dayCount == rateCount) {
            String youHappy = context.getResources().getString(R.string.youHappy);
            String youRecordillNow = context.getResources().getString(R.string.youRecordillNow);
            String worksDayInSuccses = context.getResources().getString(R.string.worksDayInSuccses);
            String message = context.getResources().getString(R.string.congradilations) + ": " + youHappy + " " +
                    youRecordillNow + " " + (dayCount) + " " + worksDayInSuccses;
            String[] buttons = {context.getResources().getString(R.string.rateUs) + ":)", context.getResources().getString(R.string.dontShowThisMessageAgain), context.getResources().getString(R.string.later)};
            DialogActionList dialog = new DialogActionList(
                    context,
                    R.drawable.icn_rate,
                    message,
                    buttons,
                    (pos) -> {
                        switch (pos) {
                            case 0: // Rate app
                                // Opens the store listing through an ACTION_VIEW intent and then
                                // turns off future rate prompts.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.dorralix.worksclocks"));
                                context.startActivity(intent);
                                preferences.putBoolean("rateScreen", false);
                                break;
                            case 1: // Don't show again
                                preferences.putBoolean("rateScreen", false);
                                break;
                            // Leaves rateScreen on, so the prompt returns at the next threshold.
                            case 2: // Later
                                // do nothing
                                break;
                        }
                    }
            );
            dialog.show();
            // Runs right after show(), whatever button is pressed, so with a starting value of 7
            // the thresholds become 7, 14, 21 and so on.
            rateCount += 7;
            preferences.putInt("rateCount", rateCount);
            // Returns true only when the dialog was shown, so callers can tell whether a prompt
            // appeared on this call.
            return true;
        }
        return false;
    }


    /**
     * Prompts the user to pin the widget once enough days were recorded.
     */
    public static void popupWidgetPromoDialog(Context context, int dayCount) {
        MySharedPreferences prefs = new MySharedPreferences(context);
        boolean enabled = prefs.getBoolean("widgetPromoEnabled");
        int showOnCount = prefs.getInt("widgetPromoCount");
        // A stored 0 is treated as a threshold of 3 days.
        if (showOnCount == 0) {
            showOnCount = 3;
        }
        // Uses >= rather than equality, so the dialog shows on every call at or past the threshold
        // while promos are enabled. It also needs pinning to be supported and no widget to be on
        // the home screen yet.
        if (enabled && dayCount >= showOnCount
                && WidgetPinHelper.canPin(context)
                && !WidgetPinHelper.isWidgetAdded(context)) {
            // Premium users get a different title string.
            String message = context.getResources().getString(prefs.getIsPremium()
                    ? R.string.widgetPromoTitlePremium : R.string.widgetPromoTitle);
            String[] buttons = {
                    context.getResources().getString(R.string.widgetPromoAddNow),
                    context.getResources().getString(R.string.later),
                    context.getResources().getString(R.string.dontShowThisMessageAgain)
            };
            new DialogActionList(context, R.drawable.ic_baseline_home_work_24, message, buttons, (pos) -> {
                switch (pos) {
                    case 0: // Add widget now
                        WidgetPinHelper.requestPin(context);
                        // Pinning is only requested, and promos are turned off whether or not the
                        // user finishes adding the widget.
                        prefs.putBoolean("widgetPromoEnabled", false);
                        break;
                    case 1: // Later
                        // Moves the threshold five days past the current count: with dayCount 4
                        // the next prompt comes at 9.
                        prefs.putInt("widgetPromoCount", dayCount + 5);
                        break;
                    case 2: // Don't show again
                        prefs.putBoolean("widgetPromoEnabled", false);
                        break;
                }
            }).show();
        }
    }

    /**
     * Makes sure every work stored in the database has its basic preference keys
     * (GPS flag and real date position), filling in the missing ones.
     */
    public static void prepareRestoredWorks(Context context) {
        try {
            MySharedPreferences prefs = new MySharedPreferences(context);
            DbHandler db = new DbHandler(context);
            // The list may hold the same work more than once, so names are de-duplicated below.
            ArrayList<ClockMath> works = db.getAllWorkNames();
            HashSet<String> seen = new HashSet<>();
            for (ClockMath w : works) {
                String name = w.getWorkName();
                // seen.add returns false for a name already handled, so each work name is
                // processed once and null names are skipped.
                if (name == null || !seen.add(name)) continue;
                // Add missing settings keys for works that don't have them yet
                if (!prefs.containsKey(name + "gps")) {
                    prefs.putBoolean(name + "gps", false);
                }
                // A missing "month" key means the work has no date-position keys yet, so refreshed
                // builds them.
                if (!prefs.containsKey(name + "month")) {
                    new RealDatePosition(context).refreshed(name);
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop, leaving later works unprepared, and the exception is only
            // printed, never passed to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Forwards an activity result to the share dialog, if any.
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a share dialog the result is ignored.
        if (shareApp != null) {
            shareApp.onActivityResult(requestCode, resultCode, data);
        }
    }

}
