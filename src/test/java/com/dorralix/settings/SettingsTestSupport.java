package com.dorralix.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.worksclocks.FragmentBaseContainer;
import com.dorralix.worksclocks.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up for the settings tests: one stored work, and the screens opened as the app opens them. */
final class SettingsTestSupport {

    static final String WORK = "Cafe";

    private SettingsTestSupport() {
    }

    /** Stores a work paid 40 an hour (law overtime of a 6-day week, extras on/off as asked) and makes it current. */
    static void addWork(Context context, int withExtra) {
        ClockMath setting = new ClockMath();
        setting.setWorkName(WORK);
        setting.setMyVal(40f);
        setting.setDayType(6);
        setting.setWithExtra(withExtra);
        new DbHandler(context).addSetting(true, null, setting);
        new MySharedPreferences(context).putString("workName", WORK);
    }

    static ClockModel storedSetting(Context context) {
        return new DbHandler(context).getSetting(WORK).get(0);
    }

    /** The intent a static opener of MainActivity sends, caught from a plain host activity. */
    static Intent sentIntent(java.util.function.Consumer<Activity> opener) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    private static org.robolectric.android.controller.ActivityController<FragmentBaseContainer> controller;

    static FragmentBaseContainer open(Intent intent) {
        controller = Robolectric.buildActivity(FragmentBaseContainer.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Ends the last opened screen, as the system does once it has finished. */
    static void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** The activity of the last opened screen, as it is now (a theme change recreates it). */
    static FragmentBaseContainer current() {
        return controller.get();
    }

    /** Runs what is due on the main thread, with a frame's time for layout passes. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * Robolectric's stand-in spinner reports a selection at once, even an unchanged one; the
     * screens re-select their work spinner from its own listener, which a device ends by not
     * reporting an unchanged selection. The real selection logic is switched on instead.
     */
    static void realSpinnerSelection(boolean on) {
        if (on) System.setProperty("robolectric.useRealSpinnerSelection", "true");
        else System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /** The newest dialog on screen that holds the view `id` (other dialogs may pop up after it). */
    static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog on screen with " + id);
    }

    static <T extends View> T dialogView(int id) {
        return dialogWith(id).findViewById(id);
    }

    /** Taps row `row` of the DialogActionList on screen. */
    static void pickAction(int row) {
        ((ViewGroup) dialogView(R.id.actionList_container)).getChildAt(row * 2).performClick();
        idle();
    }

    /** Taps a button of the dialog on screen. */
    static void dialogClick(int id) {
        dialogView(id).performClick();
        idle();
    }

    /** Waits for an AsyncTask's background work, running the main looper meanwhile. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
