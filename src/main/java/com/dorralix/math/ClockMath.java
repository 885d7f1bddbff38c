/*
 * Works out one shift's length, kind and pay from the enter and exit times, rates and money fields
 * it inherits from ClockModel, and also totals and formats rides and hours over a list of entries.
 * calcTotalHour and calcTotalMin turn the clock times into a duration. The day predicates use
 * dayOfWeek to sort the shift into weekend, night, noon or morning. setExtrasByLawDays then loads
 * the rate bands, and calcFinalPrice combines duration, break, bands, rides and money adjustments
 * into a price. dayOfWeek, add24Hours and the isShabat and isNoon flags are plain fields, so they
 * must be set before the methods that read them.
 */
package com.dorralix.math;

import android.content.Context;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ClockMath extends ClockModel implements Operations {

    /**
     * Number of sick days, shared by every instance because it is static; addSickDay picks no pay,
     * half a day or a full day from it.
     */
    public static int sickDay = 0;
    /**
     * Written by isSaterday and setShabat, read by setExtrasByLawDays, so one of them must run
     * before the rates are chosen.
     */
    boolean isShabat;
    /**
     * Set only by dateBetween and read by makeTypeOfShift, which cannot return NOON unless
     * dateBetween ran first.
     */
    boolean isNoon = false;
    /**
     * When true, calcTotalHour adds a full day to the hours, for shifts longer than 24 hours whose
     * clock times alone cannot show it.
     */
    boolean add24Hours;
    int dayOfWeek;
    /**
     * Worked time in decimal hours. calcFinalPrice sets it, and calcBreak then lowers it by the
     * break before the rate bands read it.
     */
    private float bigMin;
    private float bigMin1;
    /**
     * Hourly rate for regular hours: base wage times extra0 as a fraction, e.g. 40 at 100 percent
     * gives 40.
     */
    double myVal2;


    public ClockMath(boolean isHoliday) {
        super(isHoliday);
    }


    @Override
    public String calcFinalExtra2() {
        // total worked time in decimal hours, example 7*60+45=465 min, 465/60=7.75
        float bigMin = (calcTotalHour() * 60 + calcTotalMin()) / 60f;
        float hour0 = 0;
        float hour1 = 0;
        float hour2 = 0;

        if (bigMin <= basicHour) {
            // no extra hours yet
            hour0 = bigMin;
        } else if (bigMin > basicHour + basicSec) {
            hour0 = basicHour;
            hour1 = basicSec;
            hour2 = bigMin - (hour0 + hour1);
        } else if (bigMin > basicHour && bigMin < basicHour + basicSec + 1) {
            hour0 = basicHour;
            hour1 = bigMin - basicHour;
        }
        totalExtra = hour1 + hour2;
        totalExtra = makeRound(totalExtra);
        totalExtra0 = makeRound(hour0);
        totalExtra1 = makeRound(hour1);
        totalExtra2 = makeRound(hour2);
        return "";
    }

    @Override
    public boolean isFridayEvening() {
        // True only on the WEEKEND_FIRST day when the entry is at or after
        // WEEKEND_FIRST_DAY_ENTER_HOUR:MIN; an earlier entry that day is a normal shift.
        if (dayOfWeek == ClockHelperValues.WEEKEND_FIRST) {
            if (enterHour == ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR) {
                if (enterMin >= ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN) {
                    return true;
                }
            } else if (enterHour > ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSaterday() {
        // True on the WEEKEND_SECOND day when the entry is before WEEKEND_SEC_DAY_EXIT_HOUR:MIN.
        // Every path also writes isShabat so the flag matches the result.
        if (dayOfWeek == ClockHelperValues.WEEKEND_SECOND) {
            if (enterHour == ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR) {
                if (enterMin < ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN) {
                    isShabat = true;
                    return true;
                }
            } else if (enterHour < ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR) {
                isShabat = true;
                return true;
            }
        }
        isShabat = false;
        return false;
    }

    // check if night work
    public boolean isNight() {
        // A weekend shift is never night. Otherwise the shift is night when it runs past midnight,
        // starts between 0:00 and 3:59, or starts exactly at 4:00, and in every case has more than
        // one whole hour. Calling this also refreshes isShabat through isSaterday.
        int totalHourWork = calcTotalHour();
        if (!isSaterday() && !isFridayEvening()) {
            if (enterHour > exitHour && totalHourWork > 1) {
                return true;
            } else if ((enterHour == 0) && totalHourWork > 1) {
                return true;
            } else if ((enterHour == 1) && totalHourWork > 1) {
                return true;
            } else if ((enterHour == 2) && totalHourWork > 1) {
                return true;
            } else if ((enterHour == 3) && totalHourWork > 1) {
                return true;
            } else if ((enterHour == 4) && enterMin == 0 && totalHourWork > 1) {
                return true;
            }
        }

        return false;
    }

    // check date beetween two date.
    // result  is true when date1 is equal to or greater then date 2
    public boolean dateBetween(Calendar date1, Calendar date2) {
        boolean res;
        // Side effect: the result is stored in isNoon for makeTypeOfShift.
        res = date1.equals(date2) || date1.after(date2);
        isNoon = res;
        return res;
    }

    @Override
    public String makeFormatMoney(float mMoney) {
        // The pattern adds grouping separators and keeps up to two decimals, e.g. 1234.5 gives
        // 1,234.5 with the default locale's symbols.
        return new DecimalFormat("#,###.##").format(mMoney);
    }

    public String makeFormatMoney(double mMoney) {
        return new DecimalFormat("#,###.##").format(mMoney);
    }

    @Override
    public String makeTypeOfShift() {
        // Later checks override earlier ones, so SHABAT beats NIGHT, NIGHT beats NOON, and MORNING
        // is what is left.
        String eType = ShiftTypeKeyWord.MORNING;
        boolean ifNight = isNight();
        boolean ifFridayEvening = isFridayEvening();
        boolean ifShabat = isSaterday();

        if (isNoon) {
            eType = ShiftTypeKeyWord.NOON;
        }
        if (ifNight) {
            eType = ShiftTypeKeyWord.NIGHT;
        }
        if (ifFridayEvening || ifShabat) {
            eType = ShiftTypeKeyWord.SHABAT;
        }
        return eType;
    }


    // subtract the break from the worked hours
    @Override
    public float calcBreak() {
        // breakTime is in minutes and breakTimeAfter is in hours, because both are compared with
        // the bigMin hour value. Example: a 30-minute break after 6 hours turns 8 worked hours
        // into 7.5, and the return is 7.5 times myVal.
        float breakHours = breakTime / 60f;
        if (bigMin >= breakTimeAfter) {
            bigMin = bigMin - breakHours;
        }
        return bigMin * myVal;
    }

    @Override
    public float addSickDay() {
        // 0 days pays nothing, 1 or 2 days pay half a regular day, and 3 or more pay a full day.
        // For example, with myVal 40 and basicHour 8, 1 day gives 160 and 3 days give 320.
        if (sickDay == 0) {
            return 0;
        } else if (sickDay <= 2) {
            return ((myVal * basicHour) / 2f);
        } else if (sickDay > 2) {
            return (myVal * basicHour);
        } else {
            return makeRound(0f);
        }
    }

    @Override
    public float calcFinalPrice() {
        // extra1 and extra2 are turned from percents into fractions here and back into percents at
        // the end. basicSec keeps its summed value after the method returns.
        extra1 = extra1 / 100f;
        extra2 = extra2 / 100f;
        // basicSec becomes the upper limit of the first extra rate
        basicSec = basicSec + basicHour;
        // calcTotalMin also writes the totalHour field, without the 24-hour addition, so
        // calcTotalHour has to run after it for the field to keep the full hour count.
        totalMin = calcTotalMin();
        totalHour = calcTotalHour();
        bigMin1 = (float) (totalHour * 60 + totalMin);
        bigMin = bigMin1 / 60f;
        float baseWage = myVal;

        // The main effect here is taking the break off bigMin. The price it returns is then
        // recomputed below from the reduced hours.
        price = calcBreak();


        if (withExtra == 1) {
            myVal2 = baseWage * (extra0 / 100f);
            // regular hours
            if (bigMin <= basicHour) {
                price = (float) (bigMin * myVal2);
            }
            // first extra rate
            if ((bigMin > basicHour) && (bigMin <= basicSec)) {
                // Worked example with wage 40, basicHour 8, basicSec 2 (summed to 10), extra0 100,
                // extra1 125 and extra2 150 percent. 9 hours gives 320 + 1×50 = 370, and 11 hours,
                // in the next branch, gives 320 + 2×50 + 1×60 = 480.
                price = (baseWage * basicHour) * (extra0 / 100f) + ((bigMin - basicHour) * (baseWage * extra1));
            }
            // second extra rate
            if (bigMin > basicSec) {
                price = (float) (basicHour * myVal2)
                        + (extra1 * baseWage * (basicSec - basicHour))
                        + (extra2 * baseWage * (bigMin - basicSec));
            }

        } else {
            price = (baseWage * bigMin);
        }

        // plus rides
        if (myRideType == 0) {
            // Ride type 0 is paid per shift and is added to each shift's price. countRides adds
            // type 1 once per month instead.
            price = price + myRide;
        }

        // adding or subctarction work
        // calcExtraOutMoney takes subMoney off, so it is not subtracted here as well.
        price = (float) calcExtraOutMoney(price + addMoney);

        extra1 = extra1 * 100f;
        extra2 = extra2 * 100f;

        return makeRound(price);
    }

    public double makeTotalPrice() {
        return calcFinalPrice();
    }

    // làm tròn số dợn float
    public float makeRound(float value) {
        // Rounds half up to two decimals, e.g. 7.756 gives 7.76.
        return (float) ((Math.round(value * 100f)) / 100.0);
    }

    public float getBigMin() {
        // Returns minutes, not hours like the bigMin field; 6 h 15 min gives 375.
        return (float) ((calcTotalHour() * 60.0 + calcTotalMin()));
    }

    // subtract the deduction unless nothing would be left
    @Override
    public double calcExtraOutMoney(double mVal) {
        // If taking subMoney would leave zero or less, the amount is returned untouched, e.g. 100
        // with a deduction of 150 stays 100.
        double res;
        res = mVal - subMoney;
        return ((res <= 0) ? mVal : res);
    }


    public String makeExtra() {
        return calcFinalExtra2();
    }


    // set rate by law days
    @Override
    public boolean setExtrasByLawDays(int day) {
        // day is the number of working days in the week. Weekend or holiday rates take priority
        // over night rates, which take priority over the morning defaults. Any other day count
        // returns false and leaves the fields unchanged.
        switch (day) {
            case 5:
                basicHour = ClockHelperValues.BASIC_5DAYS;
                basicSec = ClockHelperValues.BASIC_SEC_5DAYS;
                extra0 = ClockHelperValues.MORNING_SHIFT_EXTRA0;
                extra1 = ClockHelperValues.MORNING_SHIFT_EXTRA1;
                extra2 = ClockHelperValues.MORNING_SHIFT_EXTRA2;
                if (isFridayEvening() || isShabat || isHoliday) {
                    basicHour = ClockHelperValues.SATURDAY_SHIFT_BASIC;
                    basicSec = ClockHelperValues.SATURDAY_SHIFT_BASIC_SEC;
                    extra0 = ClockHelperValues.SATURDAY_SHIFT_EXTRA0;
                    extra1 = ClockHelperValues.SATURDAY_SHIFT_EXTRA1;
                    extra2 = ClockHelperValues.SATURDAY_SHIFT_EXTRA2;
                } else if (isNight()) {
                    basicHour = ClockHelperValues.NIGHT_SHIFT_BASIC;
                    basicSec = ClockHelperValues.NIGHT_SHIFT_BASIC_SEC;
                    extra0 = ClockHelperValues.NIGHT_SHIFT_EXTRA0;
                    extra1 = ClockHelperValues.NIGHT_SHIFT_EXTRA1;
                    extra2 = ClockHelperValues.NIGHT_SHIFT_EXTRA2;
                }
                break;
            case 6:
                basicHour = ClockHelperValues.BASIC_6DAYS;
                basicSec = ClockHelperValues.BASIC_SEC_6DAYS;
                extra0 = ClockHelperValues.MORNING_SHIFT_EXTRA0;
                extra1 = ClockHelperValues.MORNING_SHIFT_EXTRA1;
                extra2 = ClockHelperValues.MORNING_SHIFT_EXTRA2;
                if (isFridayEvening() || isShabat || isHoliday) {
                    basicHour = ClockHelperValues.SATURDAY_SHIFT_BASIC;
                    basicSec = ClockHelperValues.SATURDAY_SHIFT_BASIC_SEC;
                    extra0 = ClockHelperValues.SATURDAY_SHIFT_EXTRA0;
                    extra1 = ClockHelperValues.SATURDAY_SHIFT_EXTRA1;
                    extra2 = ClockHelperValues.SATURDAY_SHIFT_EXTRA2;
                } else if (isNight()) {
                    basicHour = ClockHelperValues.NIGHT_SHIFT_BASIC;
                    basicSec = ClockHelperValues.NIGHT_SHIFT_BASIC_SEC;
                    extra0 = ClockHelperValues.NIGHT_SHIFT_EXTRA0;
                    extra1 = ClockHelperValues.NIGHT_SHIFT_EXTRA1;
                    extra2 = ClockHelperValues.NIGHT_SHIFT_EXTRA2;
                }
                break;
            default:
                return false;
        }
        return true;
    }


    // format time to special format example 11:10
    public static String makeFormatToClock(int h, int m) {
        String hourText = Utils.formatTimeWithTwoNumbers(h);
        String minuteText = Utils.formatTimeWithTwoNumbers(m);
        return hourText + ":" + minuteText;
    }

    @Override
    public int calcTotalHour() {
        // Same start and end hour counts as zero hours. Otherwise hours are exitHour minus
        // enterHour minus 1, plus one more when the leftover minutes (60 - enterMin + exitMin)
        // reach 60. Example 8:30 to 17:15 gives 8 with 45 minutes. Overnight 22:30 to 6:45 gives
        // (23-22)+6 = 7, and 75 minutes carries to 8.
        totalHour = 0;
        if (enterHour == exitHour) {
            // in this case hour always equal 0
        } else {
            int totalMin = Math.abs(60 - enterMin + exitMin);
            totalHour = Math.abs(totalHour = exitHour - (enterHour + 1));
            // in this case we start in one day and exit in another day
            if (enterHour > exitHour) {
                totalHour = (23 - enterHour) + exitHour;
                totalMin = 60 - enterMin + exitMin;
                if (totalMin >= 60) {
                    totalHour += 1;
                    totalMin -= 60;
                }
            }
            if (totalMin >= 60) {
                totalHour += 1;
            }
        }
        if (add24Hours) {
            totalHour += 24;
        }
        return totalHour;
    }

    @Override
    public int calcTotalMin() {
        // Computes the same split as calcTotalHour and returns only the minutes: 8:10 to 8:40
        // gives 30, and 22:30 to 6:45 gives 15.
        if (enterHour == exitHour) {
            totalMin = Math.abs(totalMin = enterMin - exitMin);
        } else {
            totalMin = Math.abs(totalMin = 60 - enterMin + exitMin);
            totalHour = Math.abs(totalHour = exitHour - (enterHour + 1));
            // in this case we start in one day and exit in another day
            if (enterHour > exitHour) {
                totalHour = (23 - enterHour) + exitHour;
                totalMin = 60 - enterMin + exitMin;
                if (totalMin >= 60) {
                    totalHour++;
                    totalMin -= 60;
                }
            }
            if (totalMin >= 60) {
                totalHour++;
                totalMin = totalMin - 60;
            }
        }
        return totalMin;
    }

    public String getTimeDecimalNumberFormat(boolean withBreak, int totalHour, int totalMin, int breakTime) {

        // Returns hours as a decimal minus the break; a break longer than the worked time is
        // ignored. Example: 8 h 30 min with a 30-minute break gives "8".
        float resMin = (withBreak ? breakTime : 0) / 60f;
        float resHours = totalHour + (totalMin / 60f);
        if (resMin > resHours) {
            return formatNumber(resHours);
        }
        return formatNumber(resHours - resMin);
    }

    /**************** MAKE TOTAL HOURS OF MONTH ******************/
    @Override
    public String makeTotalHoursMonth(MySharedPreferences myPref, ArrayList<ClockModel> clockList) {
        // The summed minutes can exceed 59; TimeFormatHelper folds them into hours.
        TimeFormatHelper timeFormatHelper = new TimeFormatHelper(myPref, this);
        int totalHour = 0;
        int totalMin = 0;
        int totalBreak = 0;
        for (int i = 0; i < clockList.size(); i++) {
            totalHour += clockList.get(i).getTotalHour();
            totalMin += clockList.get(i).getTotalMin();
            totalBreak += clockList.get(i).getBreakTime();
        }
        return timeFormatHelper.getTotalFinalHour(totalHour, totalMin, totalBreak);
    }

    /*************** COUNT RIDES **************/
    // sum of the daily rides in the list plus the monthly ride from the setting
    public float countRides(Context context, ArrayList<ClockModel> clockList,
                            ArrayList<ClockModel> setting) {
        // Adds each per-shift ride (type 0), skipping sick and vacation entries, then the monthly
        // ride from the current work's setting when its type is 1. Any exception, such as an empty
        // settings list at get(0), ends the summing and returns what was gathered so far.
        DbHandler db = new DbHandler(context);
        MySharedPreferences mPref = new MySharedPreferences(context);
        ArrayList<ClockModel> arrSetting = db.getSetting(mPref.getCurrentWorkName());
        float totalRide = 0;
        try {
            for (int k = 0; k < clockList.size(); k++) {
                int rideType = clockList.get(k).getMyRideType();
                float rideDay = clockList.get(k).getMyRide();
                String shiftType = clockList.get(k).getShiftType();
                if (rideType == 0) {
                    if (!shiftType.equals(ShiftTypeKeyWord.SICK) && !shiftType.equals(ShiftTypeKeyWord.VACATION))
                        totalRide += rideDay;
                }
            }
            if (arrSetting.get(0).getMyRideType() == 1) {
                totalRide += arrSetting.get(0).getMyRide();
            }
        } catch (Exception ex) {
        }
        return makeRound(totalRide);
    }


    public static String formatNumber(float value) {
        // After rounding to two decimals, whole values print without a fraction: 8.0 gives "8" and
        // 7.756 gives "7.76".
        value = (float) ((Math.round(value * 100f)) / 100.0);
        long res = (long) value;
        if (value == res) {
            return String.valueOf(res);
        } else {
            return String.valueOf(value);
        }
    }

    public static String makeDateView(int day, int mMonth, int year) {
        // Gives day and month only, e.g. 5/3.
        return day + "/" + mMonth;
    }


    // HELPER function
    public String getFinalTotalTime(boolean isWithBreak, int hour, int minute, int breakTime) {
        // The break is subtracted only when it is asked for, leaves time over, and both the time
        // and the break are non-zero; otherwise the time is shown as given.
        if (!isWithBreak) {
            return ClockMath.makeFormatToClock(hour, minute);
        }
        float bigminute = hour * 60 + minute;
        float diff = bigminute - breakTime;

        if (diff <= 0) {
            return ClockMath.makeFormatToClock(hour, minute);
        }

        if ((hour == 0 && minute == 0) || breakTime == 0) {
            return ClockMath.makeFormatToClock(hour, minute);
        }

        // no minutes: take one hour as 60 minutes
        if (minute == 0) {
            // Borrows an hour as 60 minutes; the total is unchanged, e.g. 8:00 becomes 7 h 60 min,
            // and with a 30-minute break it ends as 7:30.
            if (hour > 0) {
                hour -= 1;
            } else {
                hour = 0;
            }
            bigminute = hour * 60 + 60;
            diff = bigminute - breakTime;
        }

        // Splits the remaining minutes back into hours and minutes: 510 minutes less a 30-minute
        // break leaves 480, which gives 8 and 0.
        float totalHour = diff / 60f;
        float totalminute = ((int) diff - (((int) totalHour) * 60));

        return ClockMath.makeFormatToClock(Math.abs((int) totalHour), Math.abs(((int) totalminute) % 60));
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setShabat(boolean isShabat) {
        this.isShabat = isShabat;
    }

    public void setAdd24Hours(boolean add24Hours) {
        this.add24Hours = add24Hours;
    }

    public boolean isShabat() {
        return isShabat;
    }

    public int getBreakFinalTime() {
        // The break counts only when worked minutes reach breakTimeAfter hours converted to
        // minutes.
        if (getBigMin() < (breakTimeAfter * 60f)) {
            return 0;
        }
        return breakTime;
    }


    public ClockMath(int id, String workName) {
        super(id, workName);
    }

    public ClockMath(int id, String workName, float payHour, float payTravel, int travelType, int breakTime,
                     int type, int typeVal, float basicHour, float basicSec, float extra0, float extra1,
                     float extra2, float basicHourn, float basicSecn, float extra0n, float extra1n,
                     float extra2n, float basicHours, float basicSecs, float extra0s,
                     float extra1s, float extra2s, float breakInNight, float vacationPay,
                     float sickPay, float basicHournoon, float basicSecnoon, float extra0noon,
                     float extra1noon, float extra2noon, int fromHourNoon, int fromMinNoon,
                     int satStart, int satEnd, float isPay, float kupa, float keren) {
        super(id, workName, payHour, payTravel, travelType, breakTime, type, typeVal, basicHour, basicSec, extra0, extra1,
                extra2, basicHourn, basicSecn, extra0n, extra1n, extra2n, basicHours, basicSecs, extra0s,
                extra1s, extra2s, breakInNight, vacationPay, sickPay, basicHournoon, basicSecnoon, extra0noon,
                extra1noon, extra2noon, fromHourNoon, fromMinNoon, satStart, satEnd, isPay,
                kupa, keren);
    }

    public ClockMath(int id, String workName, int dateDay, int dateMonth, int dateYear, int enterHour,
                     int enterMin, int exitHour, int exitMin, int totalHour, int totalMin, String nameOfDay,
                     String shiftType, float addMoney, float subMoney, float price, String comment,
                     String enterPlace, double enterLAT, double enterLNG, String exitPlace,
                     double exitLAT, double exitLNG, float myVal, float myRide, int myRideType,
                     int breakTime, int dayType, int withExtra, float basicHour, float basicSec,
                     float extra0, float extra1, float extra2, float totalExtra,
                     float totalExtra0, float totalExtra1, float totalExtra2, int paid,
                     int remotely) {
        super(id, workName, dateDay, dateMonth, dateYear, enterHour, enterMin, exitHour, exitMin, totalHour,
                totalMin, nameOfDay, shiftType, addMoney, subMoney, price, comment, enterPlace,
                enterLAT, enterLNG, exitPlace, exitLAT, exitLNG, myVal, myRide, myRideType,
                breakTime, dayType, withExtra, basicHour, basicSec, extra0, extra1, extra2,
                totalExtra, totalExtra0, totalExtra1, totalExtra2, paid, remotely);
    }

    public ClockMath(int id, String nameOfDay, int dateDay, int dateMonth, int dateYear, int enterHour, int enterMin,
                     int exitHour, int exitMin, int totalHour, int totalMin, String shiftType, float price,
                     float myVal, int breakTime, int dayType, float totalExtra, float totalExtra0, float totalExtra1,
                     float totalExtra2, float extra0, float extra1, float extra2) {
        super(id, nameOfDay, dateDay, dateMonth, dateYear, enterHour, enterMin, exitHour, exitMin, totalHour,
                totalMin, shiftType, price, myVal, breakTime, dayType, totalExtra, totalExtra0, totalExtra1, totalExtra2, extra0,
                extra1, extra2);
    }

    // default constructor
    public ClockMath() {
    }
}
