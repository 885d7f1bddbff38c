/*
 * Contract for shift calculations, covering duration, weekend checks, break and pay, shift type,
 * rate bands, monthly hour totals and money formatting, which ClockMath implements against its
 * inherited shift fields.
 */
package com.dorralix.math;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.model.ClockModel;

import java.util.ArrayList;

public interface Operations {
    int calcTotalHour();

    int calcTotalMin();

    boolean isFridayEvening();

    float calcFinalPrice();

    boolean isSaterday();

    float calcBreak();

    double calcExtraOutMoney(double mVal);

    String makeTypeOfShift();

    float addSickDay();

    boolean setExtrasByLawDays(int day);

    String makeTotalHoursMonth(MySharedPreferences sp, ArrayList<ClockModel> list);

    String makeFormatMoney(float money);

    String calcFinalExtra2();

}
