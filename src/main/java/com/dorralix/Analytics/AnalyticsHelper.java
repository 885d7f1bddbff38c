/*
 * Sends app events, screen views, user properties and caught exceptions to Firebase Analytics and
 * Crashlytics, turning AnnaCategory display strings into fixed snake_case event and screen names.
 * init must run first: it stores the shared static FirebaseAnalytics instance, and every analytics
 * method returns without doing anything while that instance is null. logLegacyEvent and
 * logScreenView build Bundles and pass them to logEvent. refreshUserProperties reads the current
 * work's settings from MySharedPreferences and sends each one through setUserProperty, after
 * helper methods have grouped the raw values into short labels. Exceptions thrown by the Firebase
 * calls are caught and dropped.
 */
package com.dorralix.Analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.dorralix.CustomViews.ListView.ListZoom;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsHelper {
    /**
     * Limit for event parameter string values; truncate keeps only the first 100 characters.
     */
    private static final int MAX_PARAM_LEN = 100;
    /**
     * Limit for user property values; setUserProperty cuts each value to 36 characters.
     */
    private static final int MAX_PROP_LEN  = 36;

    /**
     * Set by init; it is null before init runs or after init fails, and then the logging methods
     * do nothing.
     */
    private static FirebaseAnalytics sAnalytics;

    /**
     * The keys are the AnnaCategory field values as they were when this class was initialised. A
     * category missing from this map is logged as "legacy_event", with the raw category sent as a
     * parameter.
     */
    private static final Map<String, String> EVENT_NAMES;
    /**
     * Maps display strings to screen_name values; a name that is not mapped is sent through
     * truncated to MAX_PARAM_LEN.
     */
    private static final Map<String, String> SCREEN_NAMES;

    static {
        EVENT_NAMES = new HashMap<>();
        EVENT_NAMES.put(AnnaCategory.ADD_MANUALLY,       "legacy_add_manually");
        EVENT_NAMES.put(AnnaCategory.NOTE,               "legacy_note");
        EVENT_NAMES.put(AnnaCategory.ROBOT_HELP,         "legacy_robot_help");
        EVENT_NAMES.put(AnnaCategory.CHART_SCREEN,       "legacy_chart");

        EVENT_NAMES.put(AnnaCategory.BIG_WIDGET,            "legacy_big_widget");
        EVENT_NAMES.put(AnnaCategory.SMALL_WIDGET,          "legacy_small_widget");
        EVENT_NAMES.put(AnnaCategory.MEMO,                  "legacy_memo");
        EVENT_NAMES.put(AnnaCategory.APP_PASSWORD,          "legacy_app_password");
        EVENT_NAMES.put(AnnaCategory.REPORT,                "legacy_report");
        EVENT_NAMES.put(AnnaCategory.NFC,                   "legacy_nfc");
        EVENT_NAMES.put(AnnaCategory.BACKUP_ACTIVITY,       "legacy_backup");
        EVENT_NAMES.put(AnnaCategory.CALCULATOR,            "legacy_calculator");
        EVENT_NAMES.put(AnnaCategory.IMPORTED_FILE,         "legacy_import_db");
        EVENT_NAMES.put(AnnaCategory.GOOGLE_DRIVE_SERVICE,  "legacy_google_drive");
        EVENT_NAMES.put(AnnaCategory.ABOUT,                 "legacy_about");
        EVENT_NAMES.put(AnnaCategory.RETRO_CALC,            "legacy_retro_calc");
        EVENT_NAMES.put(AnnaCategory.CLOCK_STATE,           "legacy_clock");
        EVENT_NAMES.put(AnnaCategory.LIST_SCREEN,           "legacy_list");
        EVENT_NAMES.put(AnnaCategory.DELETE,                "legacy_delete");
        EVENT_NAMES.put(AnnaCategory.LOCATION,              "legacy_locations");
        EVENT_NAMES.put(AnnaCategory.APP_SETTING,           "legacy_app_setting");
        EVENT_NAMES.put(AnnaCategory.THEME,                 "legacy_theme");
        EVENT_NAMES.put(AnnaCategory.TUTORIAL,              "legacy_tutorial");
        EVENT_NAMES.put(AnnaCategory.CURRENCY_INTRO_SCREEN, "legacy_currency_intro");
        EVENT_NAMES.put(AnnaCategory.WORKER_SETTING,        "legacy_work_setting");
        EVENT_NAMES.put(AnnaCategory.INVITE,                "legacy_invite");
        EVENT_NAMES.put(AnnaCategory.RATE,                  "legacy_rate");
        EVENT_NAMES.put(AnnaCategory.GOOGLE_DECLAIMER,      "legacy_disclaimer");
        EVENT_NAMES.put(AnnaCategory.PAID,                  "legacy_paid");
        EVENT_NAMES.put(AnnaCategory.HOME,                  "legacy_home");

        SCREEN_NAMES = new HashMap<>();
        SCREEN_NAMES.put(AnnaCategory.LIST_SCREEN,           "list");
        SCREEN_NAMES.put(AnnaCategory.CLOCK_STATE,           "clock");
        SCREEN_NAMES.put(AnnaCategory.CHART_SCREEN,          "chart");
        SCREEN_NAMES.put(AnnaCategory.REPORT,                "report");
        SCREEN_NAMES.put(AnnaCategory.ADD_MANUALLY,          "add_manually");
        SCREEN_NAMES.put(AnnaCategory.MEMO,                  "memo");
        SCREEN_NAMES.put(AnnaCategory.APP_PASSWORD,          "app_password");
        SCREEN_NAMES.put(AnnaCategory.BACKUP_ACTIVITY,       "backup");
        SCREEN_NAMES.put(AnnaCategory.CALCULATOR,            "floating_calculator");
        SCREEN_NAMES.put(AnnaCategory.ABOUT,                 "about");
        SCREEN_NAMES.put(AnnaCategory.APP_SETTING,           "app_setting");
        SCREEN_NAMES.put(AnnaCategory.WORKER_SETTING,        "work_setting");
        SCREEN_NAMES.put(AnnaCategory.TUTORIAL,              "tutorial");
        SCREEN_NAMES.put(AnnaCategory.CURRENCY_INTRO_SCREEN, "currency_intro");
        SCREEN_NAMES.put(AnnaCategory.ROBOT_HELP,            "robot_help");
        SCREEN_NAMES.put(AnnaCategory.INVITE,                "invite");
    }

    /**
     * Everything is static, so the class is never instantiated.
     */
    private AnalyticsHelper() {}

    /**
     * Uses the application context so the stored instance does not hold on to an Activity. If
     * getInstance throws, sAnalytics becomes null. A later call replaces whatever instance was
     * stored.
     */
    public static void init(Context ctx) {
        try {
            sAnalytics = FirebaseAnalytics.getInstance(ctx.getApplicationContext());

        } catch (Throwable ignore) {
            sAnalytics = null;
        }
    }

    /**
     * Counts the true entries and returns 0 for null; for example {true,false,true} gives 2.
     */
    public static int columnCount(boolean[] columns) {
        if (columns == null) return 0;
        int n = 0;
        for (boolean b : columns) if (b) n++;
        return n;
    }

    /**
     * Sets bit i when columns[i] is true. The loop stops at index 30, so the sign bit is never set
     * and later entries are ignored. For example {true,false,true} gives 0b101 = 5.
     */
    public static int columnMask(boolean[] columns) {
        if (columns == null) return 0;
        int mask = 0;
        for (int i = 0; i < columns.length && i < 31; i++) {
            if (columns[i]) mask |= (1 << i);
        }
        return mask;
    }

    /**
     * Joins the names of the set bits among the low 16 with '|'; mask 5 gives "date|shift". Bits
     * 16 and above are ignored, so a mask that has only those bits gives an empty string.
     */
    public static String columnMaskName(int mask) {
        if (mask == 0) return "none";
        // A mask with all 16 low bits set, and no others, is reported as one token instead of 16
        // names joined together.
        if (mask == 0xFFFF) return "all_16_columns";
        StringBuilder sb = new StringBuilder();
        String[] names = {
            "date","day","shift","enter_hour","exit_hour",
            "total_hour","extra","break","my_value","rides",
            "bonus","download","total_price","notes","total_report","paid"
        };
        for (int i = 0; i < 16; i++) {
            if ((mask & (1 << i)) != 0) {
                if (sb.length() > 0) sb.append("|");
                sb.append(names[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Any format other than FORMAT_TEXT is reported as "excel".
     */
    public static String exportFormatName(int format) {
        return format == SharedPrefSettings.FORMAT_TEXT ? "text" : "excel";
    }

    /**
     * Parses the string with Color.parseColor; null or unparsable input falls into the catch and
     * returns "unknown". The brightness check comes before the saturation check, so a dark colour
     * is "black" whatever its saturation. Examples: "#808080" has s=0 and v≈0.5, giving "gray";
     * "#00FF00" has h=120, giving "green".
     */
    public static String hueBucket(String hex) {
        try {
            int c = Color.parseColor(hex);
            float[] hsv = new float[3];
            Color.colorToHSV(c, hsv);
            float s = hsv[1];
            float v = hsv[2];
            if (v < 0.15f) return "black";
            if (s < 0.15f) return v > 0.85f ? "white" : "gray";
            float h = hsv[0];
            // Red wraps around the ends of the hue circle, covering both 0–15 and 345–360 degrees.
            if (h < 15f || h >= 345f) return "red";
            if (h < 45f)  return "orange";
            if (h < 70f)  return "yellow";
            if (h < 160f) return "green";
            if (h < 200f) return "teal";
            if (h < 250f) return "blue";
            if (h < 290f) return "purple";
            return "pink";
        } catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * Private alias that refreshUserProperties uses.
     */
    private static String schedModeName(int m) {
        return scheduleModeName(m);
    }

    public static String scheduleModeName(int m) {
        // Any value that matches none of the three constants is reported as "month_start".
        switch (m) {
            case SharedPrefSettings.SCHED_MONTH_END: return "month_end";
            case SharedPrefSettings.SCHED_MONTH_DAY: return "month_day";
            case SharedPrefSettings.SCHED_WEEKLY: return "weekly";
            default: return "month_start";
        }
    }

    // Number of non-empty ';'-separated recipients, capped at 3.
    private static String recipientBucket(String recips) {
        if (recips == null || recips.trim().isEmpty()) return "0";
        String[] parts = recips.split(";");
        int n = 0;
        for (String p : parts) if (!p.trim().isEmpty()) n++;
        // The cap keeps the set of possible values small; "a@x; ;b@y" counts 2, and five
        // recipients give "3".
        return String.valueOf(Math.min(n, 3));
    }

    /**
     * Goes straight to Crashlytics without needing init; a null throwable is ignored.
     */
    public static void recordException(Throwable t) {
        if (t == null) return;
        try {
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Throwable ignore) {}
    }

    /**
     * The name and params are passed on unchanged; only the wrappers below truncate values.
     */
    public static void logEvent(String name, Bundle params) {
        if (sAnalytics == null || name == null) return;
        try {
            sAnalytics.logEvent(name, params);

        } catch (Throwable ignore) {}
    }

    public static void logLegacyEvent(String category, String action, String label) {
        if (sAnalytics == null) return;
        if (category == null) return;
        // This literal matches AnnaCategory.SEARCH, so search-note events are dropped completely.
        if ("Search notes".equals(category)) return;

        String name = EVENT_NAMES.get(category);
        Bundle b = new Bundle();
        // Fallback for an unmapped category: category "Foo" with action "tap" becomes event
        // legacy_event with category=Foo and action=tap.
        if (name == null) {
            b.putString("category", truncate(category, MAX_PARAM_LEN));
            name = "legacy_event";
        }
        // A null or empty action or label is left out instead of being sent as an empty string.
        if (action != null && !action.isEmpty())
            b.putString("action", truncate(action, MAX_PARAM_LEN));
        if (label != null && !label.isEmpty())
            b.putString("label", truncate(label, MAX_PARAM_LEN));
        logEvent(name, b);
    }

    /**
     * Logs an event named "screen_view" with a screen_name parameter; for example
     * AnnaCategory.LIST_SCREEN ("List screen") is sent as "list".
     */
    public static void logScreenView(String screenName) {
        if (sAnalytics == null || screenName == null) return;
        String mapped = SCREEN_NAMES.get(screenName);
        Bundle b = new Bundle();
        b.putString("screen_name", mapped != null ? mapped : truncate(screenName, MAX_PARAM_LEN));
        logEvent("screen_view", b);
    }

    /**
     * A null value becomes "" through truncate; a longer value is cut to 36 characters.
     */
    public static void setUserProperty(String name, String value) {
        if (sAnalytics == null || name == null) return;
        try {
            sAnalytics.setUserProperty(name, truncate(value, MAX_PROP_LEN));

        } catch (Throwable ignore) {}
    }

    /**
     * Each call overwrites every property with the current settings. Everything runs in one try
     * block, so if reading one preference throws, the properties after it are not set.
     */
    public static void refreshUserProperties(Context ctx) {
        if (sAnalytics == null || ctx == null) return;
        try {
            MySharedPreferences p = new MySharedPreferences(ctx);
            // The auto-email and memo settings below are read for this work name only.
            String work = p.getCurrentWorkName();

            setUserProperty("view_mode", viewModeName(ListZoom.loadViewMode(p)));
            float s = ListZoom.loadScale(p);
            // Thresholds are checked from highest to lowest: scale 1.6 gives "cards", 1.2 gives
            // "big", 1.0 gives "normal".
            String bucket = s >= 1.5f ? "cards"
                          : s >= 1.15f ? "big"
                          : "normal";
            setUserProperty("list_scale_zone", bucket);
            setUserProperty("show_all_days", String.valueOf(p.getShowAllDays()));
            setUserProperty("pinch_zoom_enabled", String.valueOf(ListZoom.loadPinchEnabled(p)));

            boolean any = p.getAutoEmailEnabled(work);
            setUserProperty("autoemail_enabled", String.valueOf(any));
            setUserProperty("autoemail_sched_mode", schedModeName(p.getAutoEmailSchedMode(work)));

            setUserProperty("autoemail_recip_bucket", recipientBucket(p.getAutoEmailRecipients(work)));
            setUserProperty("autoemail_format", exportFormatName(p.getAutoEmailFormat(work)));

            // The stored base colour string is grouped by hue through hueBucket.
            setUserProperty("theme_color_bucket", hueBucket(p.getBaseColor()));

            setUserProperty("memo_by_time", String.valueOf(p.getMemoByTimeOn(work)));
            setUserProperty("memo_by_loc", String.valueOf(p.getMemoByLocationOn(work)));

            setUserProperty("notif_perm_granted", notificationPermissionState(ctx));
        } catch (Throwable ignore) {}
    }

    private static String notificationPermissionState(Context ctx) {
        // The runtime notification permission exists only from Android 13 (TIRAMISU), so older
        // versions report "na".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return "na";
        boolean granted = ContextCompat.checkSelfPermission(
                ctx, android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
        return String.valueOf(granted);
    }

    /**
     * Returns "" for null; otherwise keeps the first max characters.
     */
    private static String truncate(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    // Maps the stored view mode (1 = month, 2 = year, anything else = list)
    // to a snake_case label for Firebase user properties.
    public static String viewModeNameById(int mode) {
        if (mode == ListZoom.MODE_MONTH) return "month";
        if (mode == ListZoom.MODE_YEAR) return "year";
        return "list";
    }

    /**
     * Alias that refreshUserProperties calls.
     */
    public static String viewModeName(int mode) { return viewModeNameById(mode); }
}
