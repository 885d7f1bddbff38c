/*
 * Renders the ring home-screen widget and handles its taps. onUpdate calls buildViews for each
 * placed instance; buildViews reads the saved work data and ClockManager state, sizes everything
 * from the widget's reported dimensions, and draws the ring and chips as bitmaps through
 * WidgetRingRenderer. onReceive handles the Enter/Exit and Pause chip taps and a periodic tick
 * broadcast. For the taps it changes the clock state through a fresh ClockManager, then calls
 * update, which re-runs onUpdate for every instance. onUpdate also keeps a repeating alarm armed
 * only while the clock runs, and onDisabled cancels it.
 */
package com.dorralix.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.ActivityMainApplication;
import com.dorralix.worksclocks.R;

import java.util.Calendar;

public class WidgetClock extends AppWidgetProvider {

    /**
     * Analytics category passed to trackEvent for both chip taps.
     */
    private static final String ANNA_CATEGORY = "Ring widget";
    /**
     * Public action strings set on the chip broadcast intents; onReceive matches on them to tell
     * the taps apart.
     */
    public static final String ACTION_ENTER_EXIT = "clockRingEnterExit";
    public static final String ACTION_BREAK = "clockRingBreak";
    /**
     * Sent only by the repeating alarm; onReceive treats it as a plain refresh.
     */
    private static final String ACTION_RING_TICK = "clockRingTick";
    /** Reference widget size in dp; text scales relative to this and it is the fallback size. */
    private static final float BASE_SIZE_DP = 220f;
    /**
     * 10 minutes (600,000 ms), used as both the first delay and the repeat interval of the inexact
     * alarm.
     */
    private static final long RING_TICK_INTERVAL_MS = 10 * 60 * 1000;

    /**
     * Plays only when the "musicOn" preference is true, with a new player for each tap.
     */
    private void playClickSound(Context context) {
        try {
            MySharedPreferences preferences = new MySharedPreferences(context);
            if (!preferences.getBoolean("musicOn")) {
                return;
            }
            // create returns null when the sound can't be prepared; that case is skipped below.
            MediaPlayer blup = MediaPlayer.create(context.getApplicationContext(), R.raw.blup2);
            if (blup == null) {
                return;
            }
            // The method keeps no reference to the player, so the player must release itself when
            // playback ends.
            blup.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            blup.start();
        } catch (Exception e) {
            // Playback failures are ignored.
        }
    }

    // Resolve ring color from the current schedule/shift (falls back to baseColor).
    private int resolveRingColor(MySharedPreferences preferences, ClockManager clockManager, boolean clockOnMode) {
        // Looks up a shift color only while the clock is running. A result of 0 means no shift
        // color and falls through to the base color. Any exception, such as an unparsable base
        // color, returns a fixed fallback.
        try {
            int shiftColor = 0;
            if (clockOnMode) {
                String shiftType = clockManager.previewRunningShiftType();
                if (shiftType != null) {
                    shiftColor = Utils.getShiftColor(preferences, shiftType);
                }
            }
            if (shiftColor == 0) {
                return Color.parseColor(preferences.getBaseColor());
            }
            return shiftColor;
        } catch (Exception e) {
            return Color.parseColor("#11afdb");
        }
    }

    // Falls back to the stored enter date and time when no entry timestamp is saved.
    private long resolveStartedAt(MySharedPreferences preferences, String currentWorkName) {
        // A stored value of 0 means no entry timestamp was saved.
        long startedAt = preferences.getLastTimeEnteredInMillisecond(currentWorkName);
        if (startedAt != 0) {
            return startedAt;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the -1. Seconds are set to 0, but the
            // millisecond field keeps whatever getInstance captured.
            calendar.set(
                    preferences.getInt(currentWorkName + "dateYear"),
                    preferences.getInt(currentWorkName + "dateMonth") - 1,
                    preferences.getInt(currentWorkName + "dateDay"),
                    preferences.getInt(currentWorkName + "enterHour"),
                    preferences.getInt(currentWorkName + "enterMin"),
                    0);
            long millis = calendar.getTimeInMillis();
            // A rebuilt start time that lies in the future is dropped, so elapsed time can never
            // go negative.
            if (millis <= System.currentTimeMillis()) {
                return millis;
            }
        } catch (Exception e) {
            // Leave as 0 so the ring renders empty
        }
        // Returning 0 makes buildViews skip the progress calculation, leaving the ring empty.
        return 0;
    }

    /**
     * Builds one instance's views in one of three states: shift scheduled but not started,
     * running, or stopped. The views are returned unapplied; onUpdate pushes them.
     */
    private RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, MySharedPreferences preferences, ClockManager clockManager) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock_ring);
        String currentWorkName = preferences.getCurrentWorkName();

        Intent enterIntent = new Intent(context, WidgetClock.class).setAction(ACTION_ENTER_EXIT);
        // Both broadcasts use request code 0 but carry different actions, so Android keeps them as
        // separate PendingIntents.
        views.setOnClickPendingIntent(R.id.widgetClockEnterExit, PendingIntent.getBroadcast(context, 0, enterIntent, App.getFlag(enterIntent)));

        Intent breakIntent = new Intent(context, WidgetClock.class).setAction(ACTION_BREAK);
        views.setOnClickPendingIntent(R.id.widgetClockPause, PendingIntent.getBroadcast(context, 0, breakIntent, App.getFlag(breakIntent)));

        Intent openAppIntent = new Intent(context, ActivityMainApplication.class);
        PendingIntent openApp = PendingIntent.getActivity(context, 0, openAppIntent, App.getFlag(openAppIntent));
        // Taps on the ring and on the text area both open the main activity.
        views.setOnClickPendingIntent(R.id.widgetClockRing, openApp);
        views.setOnClickPendingIntent(R.id.widgetClockTextArea, openApp);

        float density = context.getResources().getDisplayMetrics().density;
        int[] sizePx = resolveWidgetSizePx(context, appWidgetManager, appWidgetId);
        int widthPx = sizePx[0];
        int heightPx = sizePx[1];
        // Work within a square of the smaller dimension so the ring and chips stay circular.
        int diameterPx = Math.min(widthPx, heightPx);
        // Based on the smaller side, so the text scale and the label thresholds follow the square,
        // not the full widget.
        float widthDp = diameterPx / density;
        // Chip size: proportional to the widget, clamped so extreme sizes stay usable.
        int pausePx = clampPx(diameterPx * 0.102f, 17, 38, density);
        int enterPx = clampPx(diameterPx * 0.26f, 34, 96, density);
        // Ring inset: half the enter chip plus a small gap, so the chips sit centered on the ring.
        int gapPx = (int) (2 * density);
        // Continuing the example: gap is 6 px, so ringInset is 85+6=91, the fraction is
        // 91/660≈0.138, and chipOffsetPx is 330-91=239.
        int ringInset = enterPx / 2 + gapPx;
        float ringInsetFraction = ringInset / (float) diameterPx;
        // Chip offset along the vertical axis from the widget center (measured from center).
        int chipOffsetPx = diameterPx / 2 - ringInset;

        // widthDp/220, clamped to [0.55, 2.2]. At 220 dp the scale is 1.0; at 100 dp it is 0.4545,
        // raised to 0.55.
        float scale = Math.max(0.55f, Math.min(widthDp / BASE_SIZE_DP, 2.2f));
        // Below 150 dp the work name is hidden; below 120 dp the status line is hidden too.
        boolean showLabels = widthDp >= 150;
        boolean showStatus = widthDp >= 120;

        views.setTextViewTextSize(R.id.widgetClockStatus, TypedValue.COMPLEX_UNIT_SP, 22f * scale);
        views.setTextViewTextSize(R.id.widgetClockWorkName, TypedValue.COMPLEX_UNIT_SP, 12f * scale);
        views.setTextViewText(R.id.widgetClockWorkName, currentWorkName);

        boolean clockOnMode = clockManager.isClockOnMode();
        long lastEnter = preferences.getNewEnterTimeInMillisecond(currentWorkName);
        int ringColor = resolveRingColor(preferences, clockManager, clockOnMode);

        float progress = 0f;
        boolean running;
        // Pending means an enter time is saved and is still now or later. The status text shows
        // the saved enter hour and minute, not lastEnter.
        if (clockOnMode && lastEnter != 0 && lastEnter >= System.currentTimeMillis()) {
            // Scheduled but not started yet - ring stays empty.
            int hour = preferences.getInt(currentWorkName + "enterHour");
            int minutes = preferences.getInt(currentWorkName + "enterMin");
            views.setTextViewText(R.id.widgetClockStatus,
                    context.getResources().getString(R.string.timer_panding) + ClockMath.makeFormatToClock(hour, minutes));
            views.setViewVisibility(R.id.widgetClockStatus, showStatus ? View.VISIBLE : View.GONE);
            running = false;
        } else if (clockOnMode) {
            long startedAt = resolveStartedAt(preferences, currentWorkName);
            float basicHour = clockManager.getBasicHourForCurrentTime();
            if (startedAt > 0 && basicHour > 0) {
                // Elapsed minutes divided by basicHour. For example, 240 minutes elapsed with
                // basicHour 480 gives 0.5. The value can pass 1; the renderer clamps it.
                progress = ((System.currentTimeMillis() - startedAt) / (60f * 1000f)) / basicHour;
            }
            views.setTextViewText(R.id.widgetClockStatus, clockManager.getLastWorkState(true));
            views.setViewVisibility(R.id.widgetClockStatus, showStatus ? View.VISIBLE : View.GONE);
            running = true;
        } else {
            views.setTextViewText(R.id.widgetClockStatus, context.getResources().getString(R.string.startClock));
            views.setViewVisibility(R.id.widgetClockStatus, showStatus ? View.VISIBLE : View.GONE);
            running = false;
        }

        views.setViewVisibility(R.id.widgetClockWorkName, showLabels ? View.VISIBLE : View.GONE);

        // Ring bitmap (pixel-based, scales with the widget).
        int ringPx = Math.min(diameterPx, WidgetRingRenderer.MAX_SIZE_PX);
        // The unfilled part of the ring is drawn in translucent white.
        Bitmap ring = WidgetRingRenderer.render(ringPx, progress, ringColor, 0x40FFFFFF, ringInsetFraction);
        views.setImageViewBitmap(R.id.widgetClockRing, ring);

        // Position the chips: Enter/Exit along the vertical axis, Pause opposite it.
        int centerX = widthPx / 2;
        int centerY = heightPx / 2;
        int enterSize = enterPx;
        int pauseSize = pausePx;

        Bitmap enterChip = WidgetRingRenderer.renderChip(context, enterSize, R.drawable.finger_print, ringColor);
        views.setImageViewBitmap(R.id.widgetClockEnterExit, enterChip);
        // Padding sets the chip's top-left corner so its center sits chipOffsetPx below the widget
        // center. Example: height 660 gives a top padding of 330+239-85=484.
        views.setViewPadding(R.id.widgetClockEnterExitWrap,
                centerX - enterSize / 2,
                centerY + chipOffsetPx - enterSize / 2,
                0, 0);
        // The Pause chip exists only while running, placed chipOffsetPx above center, opposite the
        // Enter/Exit chip.
        views.setViewVisibility(R.id.widgetClockPauseWrap, running ? View.VISIBLE : View.GONE);
        if (running) {
            Bitmap pauseChip = WidgetRingRenderer.renderChip(context, pauseSize, R.drawable.icn_pause_icon, 0xFFE6EEF5);
            views.setImageViewBitmap(R.id.widgetClockPause, pauseChip);
            views.setViewPadding(R.id.widgetClockPauseWrap,
                    centerX - pauseSize / 2,
                    centerY - chipOffsetPx - pauseSize / 2,
                    0, 0);
        }
        return views;
    }

    /**
     * The dp bounds are converted to px and truncated, then the clamped value is truncated to int.
     */
    private int clampPx(float px, int minDp, int maxDp, float density) {
        int min = (int) (minDp * density);
        int max = (int) (maxDp * density);
        return (int) Math.max(min, Math.min(px, max));
    }

    /**
     * Returns {widthPx, heightPx} from the minimum width and maximum height options. A missing,
     * zero or failing option falls back to 220 dp.
     */
    private int[] resolveWidgetSizePx(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int minWidthDp = 0;
        int maxHeightDp = 0;
        try {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            maxHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        } catch (Exception e) {
            // Fall back to the base size below.
        }
        if (minWidthDp <= 0) {
            minWidthDp = (int) BASE_SIZE_DP;
        }
        if (maxHeightDp <= 0) {
            maxHeightDp = (int) BASE_SIZE_DP;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new int[]{(int) (minWidthDp * density), (int) (maxHeightDp * density)};
    }

    /**
     * The existing alarm is cancelled first; the identical PendingIntent matches it, so repeated
     * onUpdate calls never stack alarms. RTC alarms don't wake the device.
     */
    private void scheduleRingTick(Context context, boolean running) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent tickIntent = new Intent(context, WidgetClock.class).setAction(ACTION_RING_TICK);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, tickIntent, App.getFlag(tickIntent));
            alarmManager.cancel(pendingIntent);
            if (running) {
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + RING_TICK_INTERVAL_MS,
                        RING_TICK_INTERVAL_MS,
                        pendingIntent);
            }
        } catch (Exception e) {
            // Best effort; the ring also refreshes on widget resize and clock actions.
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuild so the ring bitmap matches the new size.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed, so the tick alarm stops with it.
        scheduleRingTick(context, false);
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each chip tap tracks the event, plays the click, changes clock state, and then refreshes
        // every instance. Unknown actions go to the superclass, which dispatches onUpdate and the
        // other callbacks.
        String action = intent.getAction();
        if (ACTION_ENTER_EXIT.equals(action)) {
            App.getInstance().trackEvent(ANNA_CATEGORY, "Clock clicked", "");
            playClickSound(context);
            ClockManager clockManager = new ClockManager(context, null);
            clockManager.startEnterOrExit(true);
            update(context);
        } else if (ACTION_BREAK.equals(action)) {
            App.getInstance().trackEvent(ANNA_CATEGORY, "Break clicked", "");
            playClickSound(context);
            ClockManager clockManager = new ClockManager(context, null);
            clockManager.startBreakManually(true);
            update(context);
        } else if (ACTION_RING_TICK.equals(action)) {
            update(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MySharedPreferences preferences = new MySharedPreferences(context);
        // One ClockManager and one preferences object serve all instances in this pass.
        ClockManager clockManager = new ClockManager(context, null);
        boolean anyRunning = false;
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context, appWidgetManager, appWidgetId, preferences, clockManager);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            anyRunning |= clockManager.isClockOnMode();
        }
        // With an empty id array, or a stopped clock, this cancels the alarm instead of arming it.
        scheduleRingTick(context, anyRunning && appWidgetIds.length > 0);
    }

    /**
     * Rebuilds all placed instances of this provider. When none exist it does nothing, leaving the
     * alarm untouched.
     */
    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context.getPackageName(), WidgetClock.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds.length > 0) {
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
}
