/*
 * Loads the current work's rows for the stored month and year in the background, sums their price,
 * added money and subtracted money, and reports the results to a listener. onPreExecute reads the
 * period from preferences and resets the sums, doInBackground queries the settings and rows, and
 * onPostExecute passes the list, its size and the formatted bottom-bar totals to the listener. The
 * listener sits in a static field, so each new task replaces the one that earlier tasks report to.
 */
package com.dorralix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.firstEnter.FirstEnter;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.ui_helper.CurrencyText;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;

public class TaskList extends AsyncTask<Void, Integer, ArrayList<ClockModel>> {

    /**
     * Shared by all instances. The constructor overwrites it, even with null, and
     * RetroCalculatorShifts passes the current value back in.
     */
    public static OnFinishTaskListListener mListInterfaceListener;
    private final Context context;
    private final boolean mHardRefreshing;
    /**
     * Sums accumulated in doInBackground and reset to 0 in onPreExecute before each load.
     */
    private double addMoney, subMoney;
    private double totalPrice;
    private ArrayList<ClockModel> listSetting, listSortedByMonths;
    private DbHandler hand;
    private int month, year, yearPosition, shifts;
    private MySharedPreferences preferences;
    private ClockMath clockSet;
    private static boolean isFirstLoaded = true;

    public TaskList(String from, Context context, boolean mHardRefreshing, OnFinishTaskListListener mOnFinish) {
        this.context = context;
        this.mHardRefreshing = mHardRefreshing;
        mListInterfaceListener = mOnFinish;
        Log.d("Task loader", from);
        System.out.println("from = [" + from + "], context = [" + context + "], mHardRefreshing = [" + mHardRefreshing + "], mOnFinish = [" + mOnFinish + "], Sort = [" + FragList.sortBy + "]");
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        listSetting = new ArrayList<>();
        listSortedByMonths = new ArrayList<>();
        hand = new DbHandler(context);
        preferences = new MySharedPreferences(context);
        clockSet = new ClockMath();


        // Period keys are prefixed with the current work name, matching the keys
        // RetroCalculatorShifts reads.
        month = preferences.getInt(preferences.getCurrentWorkName() + "month");
        yearPosition = preferences.getInt(preferences.getCurrentWorkName() + "yearPosition");
        year = preferences.getIntYear(preferences.getCurrentWorkName() + "year");

        totalPrice = 0;
        shifts = 0;
        addMoney = 0;
        subMoney = 0;
    }

    @Override
    public ArrayList<ClockModel> doInBackground(Void... params) {

        // Settings are loaded here and read in onPostExecute for the ride cost; if the list is
        // empty, get(0) there throws and the exception is swallowed.
        listSetting = hand.getSetting(preferences.getCurrentWorkName());
        listSortedByMonths = hand.getAll(month, year, preferences.getCurrentWorkName(), FragList.sortBy, FragList.mSearchKeyWord);

        // Totals come only from stored row values; for example, prices 100 and 150 with 20 added
        // and 10 subtracted give a wage of 260 before any ride cost.
        for (int i = 0; i < listSortedByMonths.size(); i++) {
            totalPrice += listSortedByMonths.get(i).getPrice();
            addMoney += listSortedByMonths.get(i).getAddMoney();
            subMoney += listSortedByMonths.get(i).getSubMoney();
        }


        return listSortedByMonths;
    }

    @Override
    public void onPostExecute(ArrayList<ClockModel> result) {
        super.onPostExecute(result);

        try {
            // When calendar view and hard refresh are both on, onFinishedLoadData is called twice
            // with the same list.
            if (Utils.CALENDAR_VIEW) {

                if (mListInterfaceListener != null) {
                    mListInterfaceListener.onFinishedLoadData(result);
                }
            }

            if (mHardRefreshing) {
                if (mListInterfaceListener != null) {
                    mListInterfaceListener.onFinishedLoadData(result);
                }
            }

            if (mListInterfaceListener != null) {
                mListInterfaceListener.listIsEmpty(result.size());
            }

            // With ride type 1, the configured ride cost is added once to the month total, not
            // once per row.
            if (listSetting.get(0).getMyRideType() == 1) {
                totalPrice += listSetting.get(0).getMyRide();
            }

            if (mListInterfaceListener != null) {

                // The calculator formats the hours from the loaded rows; the report count is
                // simply the list size.
                String totalHoursResult = context.getResources().getString(R.string.hours) + ": " + clockSet.makeTotalHoursMonth(preferences,result);
                String totalShiftsResult = context.getResources().getString(R.string.reports) + ": " + result.size();
                CharSequence totalPaymentResult = TextUtils.concat(
                        context.getResources().getString(R.string.wage) + ": ",
                        CurrencyText.format(
                                clockSet.makeFormatMoney(totalPrice + addMoney - subMoney),
                                preferences.getCurrency())
                );

                mListInterfaceListener.onUpdateBottomBarResult(totalPaymentResult, totalHoursResult, totalShiftsResult);
            }

            // The flag is static, so only the first completed load after the app opens runs this
            // branch, and one start shows at most one prompt: the rate prompt, else the widget's.
            if (isFirstLoaded) {
                isFirstLoaded = false;

                // The rate prompt's return value decides the next step: when it returns false, the
                // widget promo prompt is tried instead.
                if (!FirstEnter.popupRateUsMessageDialog(context, result.size())){
                    // но если его нет, то покажем виджет рекламу

                    FirstEnter.popupWidgetPromoDialog(context, result.size());

                }
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * All three callbacks are called from onPostExecute on the main thread, in this order: the
     * list, its size, then the formatted wage, hours and report totals.
     */
    public interface OnFinishTaskListListener {
        void onFinishedLoadData(ArrayList<ClockModel> arrayList);

        void onUpdateBottomBarResult(CharSequence totalPaymentResult, String totalHoursResult, String totalShiftsResult);

        void listIsEmpty(int size);

    }
}
