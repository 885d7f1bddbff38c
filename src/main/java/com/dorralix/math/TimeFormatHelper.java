/*
 * Turns summed month totals into text, choosing decimal hours or hours and minutes from the user's
 * preference and applying the break when that preference asks for it. It relies on ClockMath for
 * the actual formatting.
 */
package com.dorralix.math;

import com.dorralix.Preferences.MySharedPreferences;

/**
 * this class responsible for formatting time to string
 */
public class TimeFormatHelper {

    MySharedPreferences mPref;
    ClockMath mMath;

    public TimeFormatHelper(MySharedPreferences preferences, ClockMath clockMath){
        this.mPref=preferences;
        this.mMath=clockMath;
    }


    public String getTotalFinalHour(int totalHour, int totalMin, int totalBreak){
        if (mPref.getTotalTimeDecimal()) {
           return mMath.getTimeDecimalNumberFormat(mPref.getTotalTimeWithBreak(), totalHour, totalMin, totalBreak);
        } else {
            // convert to normal format.
            int totalMinutes = (totalHour * 60) + totalMin;
            // Carries overflowing minutes into hours, e.g. 7 h and 95 min becomes 8 h 35 min
            // before the break is applied.
            totalHour = (totalMinutes / 60);
            totalMin = totalMinutes % 60;
            return mMath.getFinalTotalTime(mPref.getTotalTimeWithBreak(), totalHour, totalMin, totalBreak);
        }

    }
}
