/*
 * Recomputes and rewrites the stored pay data of saved work days for the current work, either for
 * the stored month only or for the set fetched with fixed arguments. The constructor reads the
 * work name, month and year from preferences and loads both the day rows and the work's settings,
 * so the set of rows is fixed before execution starts. doInBackground walks the rows, feeds each
 * day's times and the settings' rates into one shared ClockMath, picks a rate set from the shift
 * time and day, and writes a new model over the row's id according to its shift type.
 * onPostExecute reloads the list through TaskList and closes the activity.
 */
package com.dorralix.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RetroCalculatorShifts extends AsyncTask<Void, Void, Void> {

    /**
     * Host activity: it supplies resources for the dialog and the error toast, and it is finished
     * once recalculation ends.
     */
    private final Activity mActivity;
    /**
     * One calculator is reused for every row; each iteration pushes that day's inputs through its
     * setters before any result is read.
     */
    private final ClockMath clockSet;
    private final MySharedPreferences pref;
    private final DbHandler hand;
    /**
     * True recalculates only the stored month, using the caller's sort order; false loads rows
     * with fixed arguments sorted by date.
     */
    private final boolean isEditMonthMode;
    /**
     * Settings rows of the current work; only the first element is ever read, so an empty list
     * makes the first get(0) throw inside the try in doInBackground.
     */
    private final ArrayList<ClockModel> listSetting;
    /**
     * Day rows captured at construction; rows added after the constructor runs are not
     * recalculated by this task.
     */
    private final ArrayList<ClockModel> listDays;
    private final String workName;
    /**
     * Non-cancelable dialog shown from onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog mProgress;


    /**
     * All database reads happen here on the calling thread, before execute is called. The FragList
     * search keyword filters both modes, so rows hidden by an active search are not recalculated.
     */
    public RetroCalculatorShifts(Activity activity, boolean isEditMonthMode, DbHandler.SORT_LIST sortedBy) {
        mActivity = activity;
        this.isEditMonthMode = isEditMonthMode;
        App.getInstance().trackEvent(AnnaCategory.RETRO_CALC, "User calc retro only one month? = " + isEditMonthMode, "");

        clockSet = new ClockMath();
        pref = new MySharedPreferences(mActivity);
        hand = new DbHandler(mActivity);

        mProgress = new ProgressDialog(mActivity);
        mProgress.setMessage(activity.getResources().getString(R.string.recalculating_data));
        mProgress.setCancelable(false);

        workName = pref.getCurrentWorkName();
        // Month and year keys are the work name plus a suffix, so each work keeps its own selected
        // period.
        int month = pref.getInt(workName + "month");
        int year = pref.getIntYear(workName + "year");

        if (isEditMonthMode) {
            listDays = hand.getAll(month, year, workName, sortedBy, FragList.mSearchKeyWord); // текущий месяц только
        } else {
            // Non-edit mode ignores the stored month and year, passing fixed arguments and date
            // ordering instead of the caller's sort.
            listDays = hand.getAll(1234, 0, workName, DbHandler.SORT_LIST.DATE, FragList.mSearchKeyWord);

        }

        listSetting = hand.getSetting(workName);
    }

    @Override
    public void onPreExecute() {
        if (mProgress != null) {
            mProgress.show();
        }
    }

    @Override
    public Void doInBackground(Void... params) {

        // Any exception stops the loop at that row: rows already written keep their new values,
        // later rows keep their old ones, and an error toast is shown.
        try {

            // Смена после полудня
            Calendar afternoonTimeStartEnd = Calendar.getInstance();
            Calendar userTimeStart = Calendar.getInstance();

            // Each pass re-reads the rates from the first settings row, so an override chosen for
            // one day cannot carry into the next day.
            for (int index = 0; index < listDays.size(); index++) {


                String _typeOfShift;

                float basic_hour = listSetting.get(0).getBasicHour();
                float basic_sec = listSetting.get(0).getBasicSec();
                float extra0 = listSetting.get(0).getExtra0();
                float extra1 = listSetting.get(0).getExtra1();
                float extra2 = listSetting.get(0).getExtra2();
                int daysTypes = listSetting.get(0).getDayType();
                float myVal = listSetting.get(0).getMyVal();
                float myRide = listSetting.get(0).getMyRide();
                int breakTime = listSetting.get(0).getBreakTime();
                float breakTimeAfter = listSetting.get(0).getBreakTimeAfter();
                int rideType = listSetting.get(0).getMyRideType();
                int withExtra = listSetting.get(0).getWithExtra();
                float vacationDayPayment = listSetting.get(0).getVacationPayment();
                float sickDayPayment = listSetting.get(0).getSickDayPayment();

                int _dateDay = listDays.get(index).getDateDay();
                int _dateMonth = listDays.get(index).getDateMonth();
                int _dateYear = listDays.get(index).getDateYear();

                int _enterHour = listDays.get(index).getEnterHour();
                int _enterMin = listDays.get(index).getEnterMin();
                int _exitHour = listDays.get(index).getExitHour();
                int _exitMin = listDays.get(index).getExitMin();
                String _comment = listDays.get(index).getComment();
                int _total_hour = listDays.get(index).getTotalHour();

                // A stored total of 24 or more hours turns this flag on; for example, a row with
                // total hour 26 sets it true and one with 9 sets it false.
                clockSet.setAdd24Hours(_total_hour >= 24);

                float _addMoney = listDays.get(index).getAddMoney();
                float _minusMoney = listDays.get(index).getSubMoney();
                int _isDayPaid = listDays.get(index).getPaid();
                int _isRemotely = listDays.get(index).getRemotely();

                // распределение дней по дням недели
                Calendar calendar = new GregorianCalendar(_dateYear, _dateMonth - 1, _dateDay, 0, 0);
                // The calendar is built with the stored month minus one because Calendar months
                // start at 0, so a stored 3 becomes Calendar.MARCH.
                calendar.set(Calendar.DAY_OF_MONTH, _dateDay);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; it is passed to the
                // calculator before any day-type check is made.
                int _dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);


                clockSet.setDayOfWeek(_dayOfWeek);

                String _nameOfDay = listDays.get(index).getNameOfDay();

                // Расчет заработной платы
                clockSet.setMyVal(myVal);

                // рассчет передышки
                clockSet.setBreakTime(breakTime);
                clockSet.setBreakTimeAfter(breakTimeAfter);
                clockSet.setMyRide(myRide);
                clockSet.setMyRideType(rideType);

                // рассчет времени
                clockSet.setEnterHour(_enterHour);
                clockSet.setEnterMin(_enterMin);
                clockSet.setExitHour(_exitHour);
                clockSet.setExitMin(_exitMin);
                clockSet.setWithExtra(withExtra);

                int noonStartHour = listSetting.get(0).getEnterHourNoon();
                int noonStartMin = listSetting.get(0).getEnterMinNoon();

                // Both calendars are created once before the loop, and only hour and minute are
                // overwritten per row, so their date parts stay those of the moment doInBackground
                // began.
                afternoonTimeStartEnd.set(Calendar.HOUR_OF_DAY, noonStartHour);
                afternoonTimeStartEnd.set(Calendar.MINUTE, noonStartMin);

                userTimeStart.set(Calendar.HOUR_OF_DAY, _enterHour);
                userTimeStart.set(Calendar.MINUTE, _enterMin);

                // Afternoon rates replace the regular ones only when daysTypes is 0 and
                // dateBetween holds for the shift start against the configured afternoon start;
                // for example, an entry at 14:30 is compared with a configured 13:00.
                if (clockSet.dateBetween(userTimeStart, afternoonTimeStartEnd) && daysTypes == 0) {
                    basic_hour = listSetting.get(0).getBasicHournoon();
                    basic_sec = listSetting.get(0).getBasicSecnoon();
                    extra0 = listSetting.get(0).getExtra0noon();
                    extra1 = listSetting.get(0).getExtra1noon();
                    extra2 = listSetting.get(0).getExtra2noon();
                }

                // параметры выходных дней
                ClockHelperValues.WEEKEND_FIRST = listSetting.get(0).getWeekendFirstDay();
                // The weekend days and boundary times come from the settings row and preferences.
                // They are written to static ClockHelperValues fields on every row, before the
                // weekend checks below run.
                ClockHelperValues.WEEKEND_SECOND = listSetting.get(0).getWeekendSecDay();
                ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR = pref.getShabatHourEnter(workName);
                ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN = pref.getShabatMinEnter(workName);
                ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR = pref.getShabatHourExit(workName);
                ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN = pref.getShabatMinExit(workName);

                // Расчет часов суббота( shabat )
                clockSet.setNameOfDay(_nameOfDay);

                // Friday evening, Saturday or a holiday-work row replace any afternoon rates with
                // the weekend set. The night check comes after it, so a night shift on Saturday
                // ends with night rates.
                if (clockSet.isFridayEvening()
                        || clockSet.isSaterday()
                        || listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.HOLIDAY_WORK)) {
                    basic_hour = listSetting.get(0).getBasicHours();
                    basic_sec = listSetting.get(0).getBasicSecs();
                    extra0 = listSetting.get(0).getExtra0s();
                    extra1 = listSetting.get(0).getExtra1s();
                    extra2 = listSetting.get(0).getExtra2s();
                }
                if (clockSet.isNight()) {
                    // Ночная смена
                    basic_hour = listSetting.get(0).getBasicHourn();
                    basic_sec = listSetting.get(0).getBasicSecn();
                    extra0 = listSetting.get(0).getExtra0n();
                    extra1 = listSetting.get(0).getExtra1n();
                    extra2 = listSetting.get(0).getExtra2n();
                }


                // The chosen set is pushed into the calculator only now, after all overrides, so
                // the last matching rule decides.
                clockSet.setBasicHour(basic_hour);
                clockSet.setBasicSec(basic_sec);
                clockSet.setExtra0(extra0);
                clockSet.setExtra1(extra1);
                clockSet.setExtra2(extra2);

                // The extra rates read next are taken after this call, so they include whatever it
                // changes.
                clockSet.setExtrasByLawDays(daysTypes);

                // сохраним данные
                float extraRate0 = clockSet.getExtra0();
                // Rates are captured before calcFinalExtra2 and the totals after it, so the saved
                // row holds the rate values and the extra totals from the same calculation.
                float extraRate1 = clockSet.getExtra1();
                float extraRate2 = clockSet.getExtra2();

                clockSet.calcFinalExtra2();

                float _totalExtra = clockSet.getTotalExtra();
                float totalExtra0 = clockSet.getTotalExtra0();
                float totalExtra1 = clockSet.getTotalExtra1();
                float totalExtra2 = clockSet.getTotalExtra2();

                // Hours, minutes, price and break are computed for every row, even vacation, sick,
                // army and holiday-vacation rows whose branches below discard them.
                int _hrsFinal = clockSet.calcTotalHour();
                int _minFinal = clockSet.calcTotalMin();
                float _priceFinal = clockSet.calcFinalPrice();
                int _breakFinalTime = clockSet.getBreakFinalTime();


                // Only the final branch stores this computed type; every other branch keeps the
                // row's existing shift type.
                _typeOfShift = clockSet.makeTypeOfShift();


                // Branch order matters: the row's stored type is tested as vacation, then sick,
                // then army or holiday vacation, then holiday work, and any other type falls to
                // the general branch.
                if (listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.VACATION)) {

                    // Vacation rows keep date, day name, type, comment and the paid and remote
                    // flags. Times, hours, location and rates are zeroed, and the price becomes
                    // the configured vacation payment.
                    ClockModel newShift = new ClockModel(
                            0,
                            workName,
                            _dateDay,
                            _dateMonth,
                            _dateYear,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            _nameOfDay,
                            listDays.get(index).getShiftType(),
                            0,
                            0,
                            vacationDayPayment,
                            _comment,
                            "",
                            0,
                            0,
                            "",
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            _isDayPaid,
                            _isRemotely
                    );

                    // The model carries 0 as its own id; the row to overwrite is chosen by the
                    // separate id argument.
                    hand.editAllDay(newShift, listDays.get(index).getId());

                } else if (listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.SICK)) {

                    float paymentForSickday;

                    // Israeli users keep the price already stored on the row; everyone else gets
                    // the sick payment from settings, so a configured 300 overwrites a stored 250.
                    if (pref.isIsraeliUser()) {
                        // значит оставим, то что и ранее имели
                        paymentForSickday = listDays.get(index).getPrice();
                    } else {
                        paymentForSickday = sickDayPayment;
                    }

                    // Sick rows use the same zeroed layout as vacation rows and differ only in
                    // price. Army and holiday-vacation rows that follow use this layout too and
                    // keep their stored price.
                    hand.editAllDay(new ClockModel(
                            0,
                            workName,
                            _dateDay,
                            _dateMonth,
                            _dateYear,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            _nameOfDay,
                            listDays.get(index).getShiftType(),
                            0,
                            0,
                            paymentForSickday,
                            _comment,
                            "",
                            0,
                            0,
                            "",
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            _isDayPaid,
                            _isRemotely
                    ), listDays.get(index).getId());

                } else if (listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.ARMY) ||
                        listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.HOLIDAY_VACATION)) {
                    // ищем праздники дни, чтоб остались сохранены


                    hand.editAllDay(new ClockModel(
                            0,
                            workName,
                            _dateDay,
                            _dateMonth,
                            _dateYear,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            _nameOfDay,
                            listDays.get(index).getShiftType(),
                            0,
                            0,
                            listDays.get(index).getPrice(),
                            _comment,
                            "",
                            0,
                            0,
                            "",
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            _isDayPaid,
                            _isRemotely
                    ), listDays.get(index).getId());

                } else if (listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.HOLIDAY_WORK)) {

                    // Holiday-work rows keep their stored type and get the full recalculated
                    // values with weekend rates. Their enter and exit places and coordinates are
                    // written as empty text and zeros.
                    hand.editAllDay(new ClockModel(
                            0,
                            workName,
                            _dateDay,
                            _dateMonth,
                            _dateYear,
                            _enterHour,
                            _enterMin,
                            _exitHour,
                            _exitMin,
                            _hrsFinal,
                            _minFinal,
                            _nameOfDay,
                            listDays.get(index).getShiftType(),
                            _addMoney,
                            _minusMoney,
                            _priceFinal,
                            _comment,
                            "",
                            0,
                            0,
                            "",
                            0,
                            0,
                            myVal,
                            myRide,
                            rideType,
                            _breakFinalTime,
                            daysTypes,
                            withExtra,
                            basic_hour,
                            basic_sec,
                            extraRate0,
                            extraRate1,
                            extraRate2,
                            _totalExtra,
                            totalExtra0,
                            totalExtra1,
                            totalExtra2,
                            _isDayPaid,
                            _isRemotely
                    ), listDays.get(index).getId());

                } else if (!listDays.get(index).getShiftType().equals(ShiftTypeKeyWord.SICK)) {

                    // General rows take their type from makeTypeOfShift and carry over the stored
                    // enter and exit places and coordinates together with all recalculated values.
                    hand.editAllDay(new ClockModel(
                            0,
                            workName,
                            _dateDay,
                            _dateMonth,
                            _dateYear,
                            _enterHour,
                            _enterMin,
                            _exitHour,
                            _exitMin,
                            _hrsFinal,
                            _minFinal,
                            _nameOfDay,
                            _typeOfShift,
                            _addMoney,
                            _minusMoney,
                            _priceFinal,
                            _comment,
                            listDays.get(index).getEnterPlace(),
                            listDays.get(index).getEnterLAT(),
                            listDays.get(index).getEnterLNG(),
                            listDays.get(index).getExitPlace(),
                            listDays.get(index).getExitLAT(),
                            listDays.get(index).getExitLNG(),
                            myVal,
                            myRide,
                            rideType,
                            _breakFinalTime,
                            daysTypes,
                            withExtra,
                            basic_hour,
                            basic_sec,
                            extraRate0,
                            extraRate1,
                            extraRate2,
                            _totalExtra,
                            totalExtra0,
                            totalExtra1,
                            totalExtra2,
                            _isDayPaid,
                            _isRemotely
                    ), listDays.get(index).getId());

                }

                // обновление стоимости проезда
                if (rideType == 1) {
                    // This runs on every row while ride type is 1, writing the same work name and
                    // ride value each time.
                    hand.editRide(workName, myRide);
                }


                // end of for
            }


        } catch (Exception e) {
            Utils.showToast(mActivity,
                    mActivity.getResources().getString(R.string.errorTryAgainLater));

        }

        return null;
    }

    /**
     * This runs after the loop ends or after a caught failure, so the list is reloaded and the
     * activity is closed in both cases.
     */
    @Override
    public void onPostExecute(Void result) {
        // обновление данных list
        new TaskList("Finish RetroTask", mActivity, false, TaskList.mListInterfaceListener).execute();
        // The reload reuses the static listener and passes false for hard refresh, so its data
        // callback fires only in calendar view. The activity is finished right after the reload
        // starts, without waiting for it.
        mActivity.finish();

        if (mProgress != null) {
            mProgress.dismiss();
        }

        super.onPostExecute(result);
    }
}
