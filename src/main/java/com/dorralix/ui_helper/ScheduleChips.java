package com.dorralix.ui_helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralix.worksclocks.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the row of 7 weekday chips and styles a chip for the selected/unselected state.
 * Day order follows the device's first day of week, labels in the app language.
 */
public final class ScheduleChips {

    private ScheduleChips() {
    }

    private static Locale appLocale(Context context) {
        // Labels follow the resources' configured locale, which may differ from
        // Locale.getDefault().
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Creates 7 day chips into {@code row}, starting at the first day of the week;
     * each chip's tag is its {@code DAY_OF_WEEK} value.
     */
    public static TextView[] buildWeekChips(Context context, LinearLayout row) {
        TextView[] chips = new TextView[7];
        DateFormatSymbols symbols = new DateFormatSymbols(appLocale(context));
        // The array has 8 entries with index 0 unused, so it is indexed directly by Calendar day
        // constants 1..7.
        String[] shortDays = symbols.getShortWeekdays();
        // The first day of the week comes from the default locale, not the app locale used for the
        // labels.
        int firstDow = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // With firstDow = 2 (Monday), i = 0 gives 2, i = 5 gives 7 (Saturday), and i = 6 wraps
            // to 1 (Sunday).
            int day = (firstDow - 1 + i) % 7 + 1; // Calendar day-of-week constants (1=Sun..7=Sat)
            TextView chip = new TextView(context);
            // Hebrew "יום " prefix dropped so every chip is the plain weekday name ("ראשון").
            chip.setText(shortDays[day].replace("יום ", ""));
            chip.setTag(day);
            chip.setGravity(Gravity.CENTER);
            chip.setTextSize(11);
            chip.setMaxLines(1);
            // Zero width with weight 1 makes the seven chips share the row width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, dp(context, 34), 1f);
            // The gap goes only between chips, and as a start margin it flips in RTL layouts.
            if (i > 0) params.setMarginStart(dp(context, 4));
            chip.setLayoutParams(params);
            styleChip(context, chip, false);
            chips[i] = chip;
            row.addView(chip);
        }
        return chips;
    }

    /**
     * Pill styling for a chip: solid baseColor with white text when selected; light outline with
     * themed text when not. Safe to call repeatedly on the same chip after selection toggles.
     */
    public static void styleChip(Context context, TextView chip, boolean selected) {
        // A new drawable on every call means the unselected stroke never lingers after selection.
        GradientDrawable pill = new GradientDrawable();
        // A 17dp radius is half the 34dp height, so the ends are fully round.
        pill.setCornerRadius(dp(context, 17));
        if (selected) {
            pill.setColor(MyStyle.baseColor);
            chip.setTextColor(Color.WHITE);
            chip.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            pill.setColor(Color.TRANSPARENT);
            pill.setStroke(dp(context, 1), attrColor(context, R.attr.divider_color_list));
            chip.setTextColor(attrColor(context, R.attr.text_light_color));
            chip.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        chip.setBackground(pill);
    }
    private static int attrColor(Context c, int attr) {
        TypedValue tv = new TypedValue();
        c.getTheme().resolveAttribute(attr, tv, true);
        // If the attribute does not resolve, data stays 0, which is transparent.
        return tv.data;
    }
    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 4dp at density 2.625 gives 11px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
