/*
 * Loads localized shift-type labels from string resources into public static fields that other
 * code reads as shared constants.
 */
package com.dorralix.model;

import android.content.Context;

import com.dorralix.worksclocks.R;

public class ShiftTypeKeyWord {
    public static String ARMY = "";
    public static String HOLIDAY_VACATION = "";
    public static String HOLIDAY_WORK = "";
    public static String MORNING = "";
    public static String NIGHT = "";
    public static String NOON = "";
    public static String SHABAT = "";
    public static String SICK = "";
    public static String VACATION = "";

    /**
     * Constructing an instance is what fills the shared fields, so it must run before any reader.
     * Until then every field holds an empty string, and each later construction overwrites all
     * nine with the strings from the given Context's current resources.
     */
    public ShiftTypeKeyWord(Context activity) {
        SICK = activity.getResources().getString(R.string.SICK);
        VACATION = activity.getResources().getString(R.string.VACATION);
        HOLIDAY_WORK = activity.getResources().getString(R.string.HOLIDAY_WORK);
        HOLIDAY_VACATION = activity.getResources().getString(R.string.HOLIDAY_VACATION);
        ARMY = activity.getResources().getString(R.string.ARMY);
        MORNING = activity.getResources().getString(R.string.MORNING);
        NOON = activity.getResources().getString(R.string.NOON);
        NIGHT = activity.getResources().getString(R.string.NIGHT);
        SHABAT = activity.getResources().getString(R.string.SHABAT);
    }
}
