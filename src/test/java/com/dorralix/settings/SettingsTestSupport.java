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

    /** The activity of the last opened screen, as it is now (a theme change recreates it). */
    static FragmentBaseContainer current() {
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /** Taps row `row` of the DialogActionList on screen. */
    static void pickAction(int row) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((ViewGroup) d.findViewById(R.id.actionList_container)).getChildAt(row * 2).performClick();
        idle();
    }

    /** Taps a button of the dialog on screen. */
    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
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
