/*
 * Shows a pay report screen for a single month or a whole year of shift entries, with a toggle
 * between gross and net pay. init reads the intent extras and the work settings, then gets the
 * entries either as a serialized list from the intent or from the database on a background thread,
 * and then calls startCounting on the UI thread. startCounting walks the entries once and builds
 * up counter fields, the per-shift rows for the horizontal list and the gross total. The
 * calculator button calls showBrutoNeto, which switches between calcAndShowNet (deductions and
 * net, worked out per month in the year view) and the gross figure. The counters are never reset,
 * so startCounting must run exactly once, after list and listSetting are set.
 */
package com.dorralix.worksclocks;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.adapters.AdapterReportTotal;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.math.Health;
import com.dorralix.math.IRS;
import com.dorralix.math.PensionAndEducation;
import com.dorralix.math.Social;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ModelReportShift;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.CurrencyText;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.SlidingActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Report activity built on SlidingActivity; every count and total lives in instance fields that
 * startCounting fills and the net/gross toggle reads back.
 */
public class Activity_Report extends SlidingActivity {

    /**
     * Card holding the net deduction breakdown; it is visible only while the net view is shown.
     */
    private View mDeductCard;
    /**
     * Shared ClockMath helper used for rounding, money formatting, ride totals and monthly hour
     * totals.
     */
    private ClockMath clockSet;
    Context mContext;
    ImageView bBrute;
    private TextView mTorTotalBrutDownloads, txMinusNe, txBruteNetStatus,
            txNetResult,
            txDayFree, txDaySick, txDayHoly, txDaysCount, txDaysReports, txRemotelyCount, txArmyCount, txTotalHours, txRide,
            txAddMoney, txSubMoney, txTotalPrice;
    private LinearLayout remotelyContainer;
    private TextView txShiftTitle;

    String dayName;
    /**
     * True while the net view is shown; showBrutoNeto flips it after each successful switch.
     */
    boolean netClicked = false;
    private String mCurrentMonthName;
    private int mCurrentMonth;
    private String mCurrentYear;
    /**
     * Hours per rate band, summed from getTotalExtra0/1/2 of each entry: no suffix is morning, n
     * is night, s is the weekend (SHABAT) type and Noon is noon. They are rounded once at the end
     * of startCounting.
     */
    float countExtra0 = 0, countExtra1 = 0, countExtra2 = 0, countExtra0n = 0, countExtra1n = 0, countExtra2n = 0
            , countExtra0s = 0, countExtra1s = 0, countExtra2s = 0,
            countExtraNoon0 = 0, countExtraNoon1 = 0, countExtraNoon2 = 0;
    /**
     * Day and shift counters filled by startCounting; countShiftR/N/S/Noon go up together with the
     * matching count...ShiftDays field, so each pair holds the same value.
     */
    int countShiftR = 0, countShiftN = 0, countShiftS = 0, countShiftNoon = 0, countFreeDays = 0, countDaySick = 0, countAramyDays = 0, countHolyday = 0,
            countRegularShiftDays = 0, countNightShiftDays = 0, countSatShiftDays = 0, countNoonShiftDays = 0, countDaysRemotley = 0;
    /**
     * countPrice starts as the sum of entry prices, gains the type-1 ride, and at the end of
     * startCounting becomes prices + ride + add − sub. That final value is the gross that
     * calcAndShowNet taxes and that the gross view shows.
     */
    double countSubMoney = 0, countAddMoney = 0, countPrice = 0;
    /**
     * Base-band hours (getTotalExtra0) of morning, night and noon entries only; it is the base for
     * the pension and education-fund amounts in the single-month net.
     */
    float countTotalExtra100 = 0;
    LinearLayout mContainerSick, mContainerVacation, mContainerHoliday, mContainerArmy, mContainerRide,
            mContainerAddBonus, mContainerSubBonus;

    /**
     * Setting value for ride type 2; it is added only to the income-tax base in the single-month
     * net and never to the shown gross.
     */
    double carValue = 0;

    private DbHandler hand;
    String moneySymbol, workName;
    ArrayList<ClockModel> list;
    private ArrayList<ClockModel> listSetting;
    private MySharedPreferences pref;


    /**
     * Intent extra keys. K_CURRENT_MONTH 0 selects the full-year view, and K_REQUERY_YEAR true
     * makes init load the year from the database instead of reading K_CURRENT_DATA.
     */
    public static final String K_CURRENT_MONTH_NAME = "currentMonthName";
    public static final String K_CURRENT_MONTH = "currentMonth";
    public static final String K_CURRENT_YEAR = "currentYear";
    public static final String K_CURRENT_DATA = "currentMonthData";
    public static final String K_REQUERY_YEAR = "requeryYear";
    RecyclerView mHorizontalList;
    AdapterReportTotal mAdapter;
    ArrayList<ModelReportShift> mData;


    /**
     * Static accessor for the instance's DbHandler; the background thread in loadYearDataThenCount
     * calls it to reach the database.
     */
    public static DbHandler getHand(Activity_Report instance) {
        return instance.hand;
    }


    /**
     * Works out deductions and net from the totals that startCounting left. A month uses
     * countPrice, while the year view (mCurrentMonth 0) delegates to calcYearNet. In the month
     * view only income tax gets carValue added to its base, and pension and education fund come
     * from countTotalExtra100 times the hourly value at their percentages. Example: countPrice
     * 5400 with deductions totalling 900 gives a net of 4500, rounded by makeRound. The result
     * replaces the total label, fills the breakdown and sum texts, and shows the deduction card.
     */
    private void calcAndShowNet() {
        App.getInstance().trackEvent(AnnaCategory.REPORT, "Net calc clicked", "");
        float myZikuy = listSetting.get(0).getZikuy();
        float myPensionStandart = listSetting.get(0).getPension();
        float myIshtalmut = listSetting.get(0).getIshtalmut();
        workName = pref.getCurrentWorkName();
        txBruteNetStatus.setText(mContext.getResources().getString(R.string.calcNeto));

        float myIRS = 0;
        float myBL = 0;
        float myHealth = 0;
        float myPeNsion = 0;
        float myIshtalmutIsNow = 0;
        double myResultNetToPaid;

        // 0 is the full-year marker passed through K_CURRENT_MONTH.
        if (mCurrentMonth == 0) {
            // Full-year view: every month is calculated on its own and the results are summed
            double[] yearly = calcYearNet(myZikuy, myPensionStandart, myIshtalmut);
            myIRS = (float) yearly[0];
            myBL = (float) yearly[1];
            myHealth = (float) yearly[2];
            myPeNsion = (float) yearly[3];
            myIshtalmutIsNow = (float) yearly[4];
            myResultNetToPaid = yearly[5];
        } else {
            // Single month view
            myIRS = new IRS().IRSTax((float) (countPrice + carValue), myZikuy);
            myBL = new Social((float) countPrice).calcSocial();
            myHealth = new Health((float) countPrice).calcHealth();
            myPeNsion = new PensionAndEducation(countTotalExtra100, listSetting.get(0)
                    .getMyVal(), myPensionStandart).calcPension();
            myIshtalmutIsNow = new PensionAndEducation(countTotalExtra100, listSetting.get(0)
                    .getMyVal(), myIshtalmut).calcPension();
            myResultNetToPaid = countPrice - ((double) myIRS + myPeNsion + myIshtalmutIsNow + myHealth + myBL);
            myResultNetToPaid = clockSet.makeRound((float) myResultNetToPaid);
        }

        // Sum of the five deductions; in the year view these are the yearly sums cast to float.
        float totalDeductions = myIRS + myPeNsion + myIshtalmutIsNow + myHealth + myBL;

        // Overwrites the gross total; the gross branch of showBrutoNeto writes countPrice back.
        txTotalPrice.setText(CurrencyText.format(clockSet.makeFormatMoney(myResultNetToPaid), moneySymbol));

        txMinusNe.setVisibility(View.VISIBLE);
        txMinusNe.setText(TextUtils.concat(
                mContext.getResources().getString(R.string.IncomeTax) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(myIRS), moneySymbol),
                "\n" + mContext.getResources().getString(R.string.SocialSecurity) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(myBL), moneySymbol),
                "\n" + mContext.getResources().getString(R.string.healthInsurance) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(myHealth), moneySymbol),
                "\n" + mContext.getResources().getString(R.string.Pension) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(myPeNsion), moneySymbol),
                "\n" + mContext.getResources().getString(R.string.EducationFund) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(myIshtalmutIsNow), moneySymbol)));

        mTorTotalBrutDownloads.setVisibility(View.VISIBLE);
        mTorTotalBrutDownloads.setText(TextUtils.concat(
                mContext.getResources().getString(R.string.nikuaim) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(totalDeductions), moneySymbol)));

        txNetResult.setText(TextUtils.concat(
                mContext.getResources().getString(R.string.calcNeto) + ": ",
                CurrencyText.format(clockSet.makeFormatMoney(myResultNetToPaid), moneySymbol)));

        mDeductCard.setVisibility(View.VISIBLE);
        // Scrolls down so the newly shown deduction card comes into view.
        animateScroll(true);
    }

    /** Year-view net calc: each month is calculated separately and the results are summed. */
    private double[] calcYearNet(float zikuy, float pension, float ishtalmut) {
        double incomeTaxSum = 0, socialSecuritySum = 0, healthSum = 0, pensionSum = 0, educationFundSum = 0;
        double myResultNetToPaid = 0;
        float countTotal100;
        double monthPrice, adm, sub;
        float hourlyWage = listSetting.get(0).getMyVal();
        int rideType = listSetting.get(0).getMyRideType();
        float myRide = listSetting.get(0).getMyRide();
        // A type-1 ride is added to each month's gross, while myRide is kept only for type 2,
        // where it goes into the income-tax base alone.
        float rides = rideType == 1 ? myRide : 0;
        // only a car value (type 2) is added to the taxed income
        if (rideType != 2) {
            myRide = 0;
        }
        int count;
        for (int nmonth = 1; nmonth <= 12; nmonth++) {
            count = 0;
            countTotal100 = 0;
            monthPrice = 0;
            adm = 0;
            sub = 0;
            // Collects this month's price, add and subtract sums and the base-band hours of
            // morning, night and noon entries.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDateMonth() == nmonth) {
                    count = count + 1;
                    monthPrice = monthPrice + list.get(i).getPrice();
                    adm = adm + list.get(i).getAddMoney();
                    sub = sub + list.get(i).getSubMoney();
                    String type = list.get(i).getShiftType();
                    if (type.equals(ShiftTypeKeyWord.MORNING) || type.equals(ShiftTypeKeyWord.NIGHT)
                            || type.equals(ShiftTypeKeyWord.NOON)) {
                        countTotal100 += list.get(i).getTotalExtra0();
                    }
                }
            }
            if (count != 0) {
                double price = monthPrice + rides + adm - sub;
                // a month without positive income adds nothing and is not taxed
                if (price <= 0) {
                    myResultNetToPaid = myResultNetToPaid + Math.max(price, 0);
                    continue;
                }
                float myIRS = new IRS().IRSTax((float) (myRide + price), zikuy);
                float myBL = new Social((float) price).calcSocial();
                float myHealth = new Health((float) price).calcHealth();
                float myPeNsion = new PensionAndEducation(countTotal100, hourlyWage, pension).calcPension();
                float myIshtalmutIsNow = new PensionAndEducation(countTotal100, hourlyWage, ishtalmut).calcPension();
                double rawNet = price - ((double) myIRS + myPeNsion + myIshtalmutIsNow + myHealth + myBL);
                incomeTaxSum += myIRS;
                socialSecuritySum += myBL;
                healthSum += myHealth;
                pensionSum += myPeNsion;
                educationFundSum += myIshtalmutIsNow;
                // Each month's net is rounded to 2 decimals before summing. Example: 4123.456 →
                // Math.round(412345.6)/100 = 4123.46.
                myResultNetToPaid += Math.round(rawNet * 100.0) / 100.0;
            }
        }
        return new double[]{incomeTaxSum, socialSecuritySum, healthSum, pensionSum, educationFundSum, myResultNetToPaid};
    }

    /** Number of months 1 to 12 that have at least one entry in list. */
    private int countMonthsWithEntries() {
        boolean[] seen = new boolean[13];
        int months = 0;
        for (int i = 0; i < list.size(); i++) {
            int m = list.get(i).getDateMonth();
            if (m >= 1 && m <= 12 && !seen[m]) {
                seen[m] = true;
                months++;
            }
        }
        return months;
    }

    /**
     * A non-zero themeStyle preference takes the theme's text_color attribute; otherwise
     * MyStyle.baseColor is used.
     */
    private int getAccentTextColor() {
        if (pref.getInt("themeStyle") != 0) {
            return Utils.getColorFromThemeAttr(this, R.attr.text_color);
        }
        return MyStyle.baseColor;
    }

    /**
     * Parses mCurrentYear and falls back to the current calendar year if it fails. It fetches the
     * year's entries for the current work on a new thread, then hands them to startCounting on the
     * UI thread, because startCounting touches views.
     */
    private void loadYearDataThenCount() {
        int year;
        try {
            year = Integer.parseInt(mCurrentYear);
        } catch (Exception e) {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        // A final copy is needed so the anonymous Runnable can capture the year.
        final int reportYear = year;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ClockModel> data = getHand(Activity_Report.this).getAll(0, reportYear,
                        workName, DbHandler.SORT_LIST.DATE, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the activity is already closing by the time the
                        // query returns.
                        if (isFinishing()) return;
                        // A null result becomes an empty list, so startCounting still runs and
                        // shows zeros.
                        list = data == null ? new ArrayList<ClockModel>() : data;
                        startCounting();
                    }
                });
            }
        }).start();
    }

    /** Tints the icons of the report rows to the theme-accent colour. */
    private void tintRowIcons(int accent) {
        // Icons missing from the layout come back null and are skipped instead of causing a crash.
        int[] ids = {R.id.icRepSick, R.id.icRepVacation, R.id.icRepHoliday, R.id.icRepArmy,
                R.id.icRepClock, R.id.icRepRide, R.id.icRepAdd, R.id.icRepSub};
        for (int id : ids) {
            ImageView img = findViewById(id);
            if (img != null) {
                img.setColorFilter(accent);
            }
        }
    }

    /**
     * Animates the scroller's scrollX to 0 and its scrollY to the scroller's own bottom or top
     * edge together over 1400 ms; the net view calls it with true and the gross view with false.
     */
    public void animateScroll(boolean toBottom) {
        ObjectAnimator scrollXAnimator = ObjectAnimator.ofInt(getScroller(), "scrollX", 0);
        ObjectAnimator scrollYAnimator;
        if (toBottom) {
            scrollYAnimator = ObjectAnimator.ofInt(getScroller(), "scrollY", getScroller().getBottom());
        } else {
            scrollYAnimator = ObjectAnimator.ofInt(getScroller(), "scrollY", getScroller().getTop());
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1400);
        set.playTogether(scrollXAnimator, scrollYAnimator);
        set.start();
    }

    /**
     * Maps the configured weekend first day to an index into the daysNames array: Saturday 1,
     * Sunday 2, Thursday 3, anything else 0. 0 keeps the default Saturday label in startCounting.
     */
    public int getWeekendSpinnerPosition(){
        switch (listSetting.get(0).getWeekendFirstDay()){
            case Calendar.SUNDAY: {
                return 2;
            }
            case Calendar.THURSDAY: {
                return 3;
            }
            case Calendar.SATURDAY: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters here: pref has to exist before views(), because views() reads
        // isIsraeliUser and the theme preference through getAccentTextColor.
        App.getInstance().trackScreenView(AnnaCategory.REPORT);
        MyStyle.setMyStyle(this);
        setPrimaryColors(MyStyle.baseColor, MyStyle.setStatusBarColor(this));
        setContent(R.layout.content_report);
        enableFullscreen();
        Utils.enableFullscreen(getWindow(), findViewById(R.id.rootView));
        mContext = this;
        pref = new MySharedPreferences(this);
        views();
        hand = new DbHandler(mContext);
        listSetting = new ArrayList<>();
        mData = new ArrayList<>();

        clockSet = new ClockMath();

        moneySymbol = pref.getCurrency();
        workName = pref.getCurrentWorkName();
        Intent intent = getIntent();
        mCurrentMonthName = intent.getStringExtra(K_CURRENT_MONTH_NAME);
        mCurrentMonth = intent.getIntExtra(K_CURRENT_MONTH, 0);
        mCurrentYear = intent.getStringExtra(K_CURRENT_YEAR);
        boolean requeryYear = intent.getBooleanExtra(K_REQUERY_YEAR, false);
        // Replaces the empty list with the work's settings; every later listSetting.get(0) expects
        // at least one row here, and an empty list throws IndexOutOfBoundsException.
        listSetting = hand.getSetting(workName);
        if (FragList.IS_SORTED_BY_COMMENT()) {
            setTitle(mContext.getResources().getString(R.string.reportSerachResult));
        } else {
            setTitle(mContext.getResources().getString(R.string.report) + " " + mCurrentMonthName + " " + mCurrentYear);
        }
        // PAID and UNPAID list sorts override the title chosen just above; any other sort keeps
        // it.
        switch (FragList.sortBy) {
            case PAID: {
                setTitle(mContext.getResources().getString(R.string.reportPaidResult) + " - " + mCurrentMonthName);
                break;
            }
            case UNPAID: {
                setTitle(mContext.getResources().getString(R.string.reportUnpaidResult) + " - " + mCurrentMonthName);
                break;
            }
        }

        // The year is either queried again from the database or taken from the serialized intent
        // list; both paths end in a single startCounting call.
        if (requeryYear) {
            // Get all year data in a background thread, then count on UI thread
            loadYearDataThenCount();
        } else {
            // Unchecked cast of the serialized extra; a missing extra gives an empty list.
            list = (ArrayList<ClockModel>) intent.getSerializableExtra(K_CURRENT_DATA);
            if (list == null) list = new ArrayList<>();
            startCounting();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The chart header item opens Activity_Chart; every other item goes to the superclass.
        if (id == R.id.action_open_chart) {
            App.getInstance().trackEvent(AnnaCategory.REPORT, "Chart opened from report header", "");
            startActivity(new Intent(this, Activity_Chart.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the accent colour to the row icons and value texts; views() calls it once after
     * binding.
     */
    public void setColorText() {
        int color = getAccentTextColor();
        tintRowIcons(color);
        txRide.setTextColor(color);
        txAddMoney.setTextColor(color);
        txSubMoney.setTextColor(color);
        txTotalPrice.setTextColor(color);
        txArmyCount.setTextColor(color);
        mTorTotalBrutDownloads.setTextColor(color);
        txDaysReports.setTextColor(color);
        txDaysCount.setTextColor(color);
        txRemotelyCount.setTextColor(color);
        txDaySick.setTextColor(color);
        txDayHoly.setTextColor(color);
        txDayFree.setTextColor(color);
        txTotalHours.setTextColor(color);
    }

    /**
     * Toggles between net and gross. Going to net when both the pension and education percentages
     * are 0 first asks through a dialog, and returns early without flipping netClicked. The "calc
     * anyway" callback then calculates and sets netClicked itself, while the settings choice
     * leaves it false. Any exception here, such as an empty settings list, is caught and ignored.
     */
    public void showBrutoNeto() {
        try {
            if (!netClicked) {
                float pensionPct = listSetting.get(0).getPension();
                float ishtalmutPct = listSetting.get(0).getIshtalmut();
                // Both percentages at 0 are taken as pension and education not set up.
                if (pensionPct == 0f && ishtalmutPct == 0f) {
                    // user hasn't configured pension/education yet
                    new DialogConfirm(mContext, R.drawable.icn_paid,
                            mContext.getResources().getString(R.string.netNotConfiguredTitle),
                            mContext.getResources().getString(R.string.netNotConfiguredMsg),
                            mContext.getResources().getString(R.string.netNotConfiguredGoSettings),
                            mContext.getResources().getString(R.string.netNotConfiguredCalcAnyway),
                            () -> MainActivity.openWorkSettingFragment(this, false, true),
                            () -> {
                                calcAndShowNet();
                                netClicked = true;
                            }).show();
                    return;
                }
                calcAndShowNet();
            } else {
                App.getInstance().trackEvent(AnnaCategory.REPORT, "Brut calc clicked", "");
                txBruteNetStatus.setText(mContext.getResources().getString(R.string.calcBruto));
                // Brings back the gross total that startCounting left in countPrice and hides
                // every net-only view.
                txTotalPrice.setText(CurrencyText.format(clockSet.makeFormatMoney(countPrice), moneySymbol));
                txMinusNe.setVisibility(View.GONE);
                mTorTotalBrutDownloads.setVisibility(View.GONE);
                mDeductCard.setVisibility(View.GONE);
                animateScroll(false);
            }
            // Runs only after a calculation that went through; the dialog path returned before
            // reaching it.
            netClicked = !netClicked;
        } catch (Exception e) {

        }
    }

    /**
     * Makes one pass over list. An entry can match more than one check: remote work is counted for
     * any type, and both holiday types count as holiday. After the loop it adds the ride, picks
     * the rate values, hides empty sections, rounds the hour totals, builds one row per shift type
     * and writes every count and total to the views.
     */
    public void startCounting() {
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.MORNING)) {
                countRegularShiftDays++;
                countExtra0 = countExtra0 + list.get(i).getTotalExtra0();
                clockSet.makeRound(countExtra0);
                countExtra1 = countExtra1 + list.get(i).getTotalExtra1();
                countExtra2 = countExtra2 + list.get(i).getTotalExtra2();
                countShiftR++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.NIGHT)) {
                countNightShiftDays++;
                countExtra0n = countExtra0n + list.get(i).getTotalExtra0();
                countExtra1n = countExtra1n + list.get(i).getTotalExtra1();
                countExtra2n = countExtra2n + list.get(i).getTotalExtra2();
                countShiftN++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.SHABAT)) {
                countSatShiftDays++;
                countExtra0s = countExtra0s + list.get(i).getTotalExtra0();
                countExtra1s = countExtra1s + list.get(i).getTotalExtra1();
                countExtra2s = countExtra2s + list.get(i).getTotalExtra2();
                countShiftS++;
                dayName = list.get(i).getNameOfDay();
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.NOON)) {
                countNoonShiftDays++;
                countExtraNoon0 = countExtraNoon0 + list.get(i).getTotalExtra0();
                countExtraNoon1 = countExtraNoon1 + list.get(i).getTotalExtra1();
                countExtraNoon2 = countExtraNoon2 + list.get(i).getTotalExtra2();
                countShiftNoon++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.SICK)) {
                countDaySick++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.VACATION)) {
                countFreeDays++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.ARMY)) {
                countAramyDays++;
            }
            // Remote days are counted on their own, apart from the shift type.
            if (list.get(i).getRemotely() == 1) {
                countDaysRemotley++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.HOLIDAY_WORK) ||
                    list.get(i).getShiftType().equals(ShiftTypeKeyWord.HOLIDAY_VACATION)) {
                countHolyday++;
            }
            if (list.get(i).getShiftType().equals(ShiftTypeKeyWord.MORNING) ||
                    list.get(i).getShiftType().equals(ShiftTypeKeyWord.NIGHT) ||
                    list.get(i).getShiftType().equals(ShiftTypeKeyWord.NOON)) {
                countTotalExtra100 = countTotalExtra100 + list.get(i).getTotalExtra0();
            }
            countAddMoney = countAddMoney + list.get(i).getAddMoney();
            countSubMoney = countSubMoney + list.get(i).getSubMoney();

            countPrice = countPrice + list.get(i).getPrice();
        }
        // Ride type 1 adds the ride to the gross, once for a month or once per month with entries
        // in the year view. Example: ride 250 with entries in 3 months adds 750. Type 2 only adds
        // to carValue for income tax.
        if (listSetting.get(0).getMyRideType() == 1) {
            // In the full-year view the ride is counted once per month with entries, as calcYearNet does.
            countPrice = countPrice + listSetting.get(0).getMyRide()
                    * (mCurrentMonth == 0 ? countMonthsWithEntries() : 1);
        } else if (listSetting.get(0).getMyRideType() == 2) {
            carValue = carValue + listSetting.get(0).getMyRide();
        }
        float mExtra0 = listSetting.get(0).getExtra0();
        float mExtra1 = listSetting.get(0).getExtra1();
        float mExtra2 = listSetting.get(0).getExtra2();
        float mExtra0n = listSetting.get(0).getExtra0n();
        float mExtra1n = listSetting.get(0).getExtra1n();
        float mExtra2n = listSetting.get(0).getExtra2n();
        float mExtra0s = listSetting.get(0).getExtra0s();
        float mExtra1s = listSetting.get(0).getExtra1s();
        float mExtra2s = listSetting.get(0).getExtra2s();
        float mExtra0noon = listSetting.get(0).getExtra0noon();
        float mExtra1noon = listSetting.get(0).getExtra1noon();
        float mExtra2noon = listSetting.get(0).getExtra2noon();
        int dayType = listSetting.get(0).getDayType();
        // A positive dayType swaps the stored morning, night and weekend rates for the values
        // setExtrasByLawDays puts into ClockHelperValues; the noon rates always stay as stored.
        if (dayType > 0) {
            clockSet.setExtrasByLawDays(dayType);
            mExtra0 = ClockHelperValues.MORNING_SHIFT_EXTRA0;
            mExtra1 = ClockHelperValues.MORNING_SHIFT_EXTRA1;
            mExtra2 = ClockHelperValues.MORNING_SHIFT_EXTRA2;
            mExtra0n = ClockHelperValues.NIGHT_SHIFT_EXTRA0;
            mExtra1n = ClockHelperValues.NIGHT_SHIFT_EXTRA1;
            mExtra2n = ClockHelperValues.NIGHT_SHIFT_EXTRA2;
            mExtra0s = ClockHelperValues.SATURDAY_SHIFT_EXTRA0;
            mExtra1s = ClockHelperValues.SATURDAY_SHIFT_EXTRA1;
            mExtra2s = ClockHelperValues.SATURDAY_SHIFT_EXTRA2;
        }

        //===== Hide empty Containers

        if (countDaySick == 0) {
            mContainerSick.setVisibility(View.GONE);
        } else {
            mContainerSubBonus.setVisibility(View.VISIBLE);
        }
        if (countFreeDays == 0) {
            mContainerVacation.setVisibility(View.GONE);
        } else {
            mContainerSubBonus.setVisibility(View.VISIBLE);
        }
        if (countHolyday == 0) {
            mContainerHoliday.setVisibility(View.GONE);
        } else {
            mContainerSubBonus.setVisibility(View.VISIBLE);
        }
        if (countAramyDays == 0) {
            mContainerArmy.setVisibility(View.GONE);
        } else {
            mContainerSubBonus.setVisibility(View.VISIBLE);
        }

        if (countAddMoney == 0) {
            mContainerAddBonus.setVisibility(View.GONE);
        } else {
            mContainerSubBonus.setVisibility(View.VISIBLE);
        }
        if (countSubMoney == 0) {
            mContainerSubBonus.setVisibility(View.GONE);
        } else {
            mContainerSubBonus.setVisibility(View.VISIBLE);
        }

        // The band totals are rounded once, after summing, before they are shown and passed into
        // the row models.
        countExtra0 = clockSet.makeRound(countExtra0);
        countExtra1 = clockSet.makeRound(countExtra1);
        countExtra2 = clockSet.makeRound(countExtra2);

        countExtra0n = clockSet.makeRound(countExtra0n);
        countExtra1n = clockSet.makeRound(countExtra1n);
        countExtra2n = clockSet.makeRound(countExtra2n);

        countExtra0s = clockSet.makeRound(countExtra0s);
        countExtra1s = clockSet.makeRound(countExtra1s);
        countExtra2s = clockSet.makeRound(countExtra2s);

        countExtraNoon0 = clockSet.makeRound(countExtraNoon0);
        countExtraNoon1 = clockSet.makeRound(countExtraNoon1);
        countExtraNoon2 = clockSet.makeRound(countExtraNoon2);
        txDaysReports.setText("" + list.size());
        if (countDaysRemotley > 0) {
            remotelyContainer.setVisibility(View.VISIBLE);
            txRemotelyCount.setText("" + countDaysRemotley);
        } else {
            remotelyContainer.setVisibility(View.GONE);
        }
        // Working days are entries minus vacation, sick, holiday and army entries. Example: 22
        // entries with 2 vacation and 1 sick give 19.
        int workDays = list.size() - countFreeDays - countDaySick - countHolyday - countAramyDays;
        txDaysCount.setText("" + workDays);
        pref = new MySharedPreferences(mContext);
        // Text labels for the three rate bands of each shift type, made from the rate values
        // chosen above.
        String[] morningRateLabels = Utils.removeDotsOfExtra(mExtra0, mExtra1, mExtra2);
        String[] noonRateLabels = Utils.removeDotsOfExtra(mExtra0noon, mExtra1noon, mExtra2noon);
        String[] nightRateLabels = Utils.removeDotsOfExtra(mExtra0n, mExtra1n, mExtra2n);
        String[] weekendRateLabels = Utils.removeDotsOfExtra(mExtra0s, mExtra1s, mExtra2s);


        // A shift type gets a row only if all three of its rates are non-zero and it has at least
        // one shift; rows are added morning, noon, night, then weekend.
        if (mExtra0 != 0 && mExtra1 != 0 && mExtra2 != 0 && countShiftR != 0) {
            int color = Utils.getShiftColor(pref, ShiftTypeKeyWord.MORNING);
            float totalShiftNumberROfShift = countExtra0 + countExtra1 + countExtra2;
            String totalHoursROfShift = ClockMath.formatNumber(totalShiftNumberROfShift) + " "
                    + mContext.getResources().getString(R.string.short_hour);
            mData.add(new ModelReportShift(color, mContext.getResources().getString(R.string.morning), countShiftR, morningRateLabels[0], morningRateLabels[1],
                    morningRateLabels[2], countExtra0, countExtra1, countExtra2, totalHoursROfShift));
        }

        if (mExtra0noon != 0 && mExtra1noon != 0 && mExtra2noon != 0 && countShiftNoon != 0) {
            int color = Utils.getShiftColor(pref, ShiftTypeKeyWord.NOON);
            float totalShiftNumberROfShift = countExtraNoon0 + countExtraNoon1 + countExtraNoon2;
            String totalHoursROfShift = ClockMath.formatNumber(totalShiftNumberROfShift) + " "
                    + mContext.getResources().getString(R.string.short_hour);
            mData.add(new ModelReportShift(color, mContext.getResources().getString(R.string.noon), countShiftNoon, noonRateLabels[0], noonRateLabels[1],
                    noonRateLabels[2], countExtraNoon0, countExtraNoon1, countExtraNoon2, totalHoursROfShift));
        }
        if (mExtra0n != 0 && mExtra1n != 0 && mExtra2n != 0 && countShiftN != 0) {
            int color = Utils.getShiftColor(pref, ShiftTypeKeyWord.NIGHT);
            float totalShiftNumberNOfShift = countExtra0n + countExtra1n + countExtra2n;
            String totalHoursNOfShift = ClockMath.formatNumber(totalShiftNumberNOfShift) + " "
                    + mContext.getResources().getString(R.string.short_hour);
            mData.add(new ModelReportShift(color, mContext.getResources().getString(R.string.night), countShiftN, nightRateLabels[0], nightRateLabels[1],
                    nightRateLabels[2], countExtra0n, countExtra1n, countExtra2n, totalHoursNOfShift));
        }
        if (mExtra0s != 0 && mExtra1s != 0 && mExtra2s != 0 && countShiftS != 0) {
            String textDay = mContext.getResources().getString(R.string.saturday);
            int dayIndex = getWeekendSpinnerPosition();
            // Non-Israeli users whose weekend starts on Sunday, Thursday or Saturday get that
            // day's name from daysNames in place of the Saturday string.
            if (dayIndex != 0 && !pref.isIsraeliUser()) {
                textDay = "" + getResources().getStringArray(R.array.daysNames)[dayIndex];
            }
            int color = Utils.getShiftColor(pref, ShiftTypeKeyWord.SHABAT);
            float totalShiftNumberSOfShift = countExtra0s + countExtra1s + countExtra2s;
            String totalHoursROfShift = ClockMath.formatNumber(totalShiftNumberSOfShift) + " "
                    + mContext.getResources().getString(R.string.short_hour);
            mData.add(new ModelReportShift(color, textDay, countShiftS, weekendRateLabels[0], weekendRateLabels[1], weekendRateLabels[2], countExtra0s, countExtra1s, countExtra2s, totalHoursROfShift));
        }
        try {
            mHorizontalList = findViewById(R.id.report_shift_list);
            // The list and its title are shown only when at least one shift row was built.
            if (mData.size() > 0) {
                mHorizontalList.setVisibility(View.VISIBLE);
                txShiftTitle.setVisibility(View.VISIBLE);
            } else {
                mHorizontalList.setVisibility(View.GONE);
                txShiftTitle.setVisibility(View.GONE);
            }


        } catch (Exception error) {
            Utils.showToast(mContext, getResources().getString(R.string.errorTryAgainLater), Toast.LENGTH_LONG);
            finish();
        }
        mAdapter = new AdapterReportTotal(this, mData);
        mHorizontalList.setAdapter(mAdapter);
        txDayFree.setText("" + countFreeDays);
        txDaySick.setText("" + countDaySick);
        txDayHoly.setText("" + countHolyday);
        txArmyCount.setText("" + countAramyDays);
        // The ride shown is worked out by countRides from the entries and settings, apart from the
        // ride already added to countPrice.
        float ride = clockSet.countRides(mContext, list, listSetting);

        txRide.setText(CurrencyText.format(ClockMath.formatNumber(ride), moneySymbol));
        txAddMoney.setText(CurrencyText.format(clockSet.makeFormatMoney(countAddMoney), moneySymbol));
        txSubMoney.setText(CurrencyText.format(clockSet.makeFormatMoney(countSubMoney), moneySymbol));
        // Final gross = entry prices + ride + add − sub. Example: 5000 + 300 + 200 − 100 = 5400.
        // This must come after the add and sub texts are set and before the total is shown,
        // because calcAndShowNet and the gross view both read this value.
        countPrice = (countPrice + countAddMoney) - countSubMoney;
        txTotalHours.setText(clockSet.makeTotalHoursMonth(pref, list));
        txTotalPrice.setText(CurrencyText.format(clockSet.makeFormatMoney(countPrice), moneySymbol));

    }

    /**
     * Binds the report views and starts the net-only texts hidden. The button is wired to
     * showBrutoNeto, and it is removed for non-Israeli users, so for them the net calculation
     * cannot be reached.
     */
    public void views() {
        remotelyContainer = findViewById(R.id.remotelyContainer);
        mTorTotalBrutDownloads = findViewById(R.id.dial_rTotalBrutoDownloads);
        mTorTotalBrutDownloads.setVisibility(View.GONE);
        txDaysReports = findViewById(R.id.dial_daysReports);
        txMinusNe = findViewById(R.id.dial_rMinusNeto);
        txMinusNe.setVisibility(View.GONE);
        txDaysCount = findViewById(R.id.dial_rDayCount);
        txRemotelyCount = findViewById(R.id.dial_rRemotelyCount);
        txDaySick = findViewById(R.id.dial_rSickCount);
        txDayHoly = findViewById(R.id.dial_rHolyCount);
        txDayFree = findViewById(R.id.dial_rFreeCount);
        txTotalHours = findViewById(R.id.dial_rTotalHours);
        txRide = findViewById(R.id.dial_rRide);
        txAddMoney = findViewById(R.id.dial_rAddMoney);
        txSubMoney = findViewById(R.id.dial_rSubMoney);
        txTotalPrice = findViewById(R.id.dial_rPrice);
        txArmyCount = findViewById(R.id.dial_rArmyCount);
        bBrute = findViewById(R.id.btnBrutoNeto);
        Utils.setSelectorEvent(this, bBrute, R.drawable.icon_calcu);
        bBrute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrutoNeto();
            }
        });
        txBruteNetStatus = findViewById(R.id.textBrutoNeto);
        mDeductCard = findViewById(R.id.report_deduct_card);
        txShiftTitle = findViewById(R.id.report_shift_title);
        txNetResult = findViewById(R.id.dial_rNetResult);

        txNetResult.setTextColor(getAccentTextColor());
        mContainerSick = findViewById(R.id.report_setting_container_sick);
        mContainerVacation = findViewById(R.id.report_setting_container_vication);
        mContainerHoliday = findViewById(R.id.report_setting_container_holiday);
        mContainerArmy = findViewById(R.id.report_setting_container_army);
        mContainerRide = findViewById(R.id.report_setting_container_ride);
        mContainerAddBonus = findViewById(R.id.report_setting_container_addBonus);
        mContainerSubBonus = findViewById(R.id.report_setting_container_subBonus);
        setColorText();
        if (!pref.isIsraeliUser()) {
            bBrute.setOnClickListener(null);
            bBrute.setVisibility(View.GONE);
        }

    }


}
