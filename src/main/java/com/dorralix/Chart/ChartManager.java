package com.dorralix.Chart;

import android.app.Activity;
import android.graphics.Color;

import com.dorralix.database.DbHandler;
import com.dorralix.math.Health;
import com.dorralix.math.IRS;
import com.dorralix.math.PensionAndEducation;
import com.dorralix.math.Social;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.MyYAxisValueFormatter;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.Activity_Chart;
import com.dorralix.worksclocks.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Stats charts, all backed by a single (work, year) context.
 *
 * Reads raw rows via {@link DbHandler} and turns them into MPAndroidChart data objects:
 *  - yearly/monthly bars (hours, days worked, salary),
 *  - a cumulative trend line,
 *  - a stacked overtime chart (extra1 vs extra2 overtime),
 *  - a weekday-of-the-week chart,
 *  - a gross/net/deductions pie chart.
 *
 * Salary figures are computed from the raw rows plus the work's deduction settings;
 * "net" salary is shown for salary bars when {@link #setNetSalary(boolean)} is set
 * (otherwise the gross salary is shown).
 */
public class ChartManager {

    private final Activity mActivity;
    private final String currentWorkName;
    private final int currentYear;
    private final CHART_TYPE mType;
    /**
     * Filled lazily by getWorkSetting() and reused for the life of this instance: [0] zikuy, [1]
     * pension, [2] ishtalmut, [3] myVal, [4] ride type, [5] ride.
     */
    private float[] workSetting;
    private final boolean chartBaseColor = true;
    private MyYAxisValueFormatter mDataFormat;
    private boolean netSalary = false;

    /**
     * Returns null until getBarData has run on that instance. After that it is the formatter from
     * the latest getBarData call.
     */
    public static MyYAxisValueFormatter getDataFormat(ChartManager chartManager) {
        return chartManager.mDataFormat;
    }

    private int[] chartColors(){
        return new int[]{MyStyle.baseColor};
    }

    /**
     * HOURS, SALARY, DAYS, WORK and WEEKDAY feed getBarData. CUMULATIVE, OVERTIME and GROSS_NET
     * have their own builders.
     */
    public enum CHART_TYPE {
        HOURS,
        SALARY,
        DAYS,
        WORK,
        CUMULATIVE,
        OVERTIME,
        WEEKDAY,
        GROSS_NET
    }

    public ChartManager(Activity_Chart activity, CHART_TYPE type, String currentWorkName, int currentYear) {
        mActivity = activity;
        this.currentWorkName = currentWorkName;
        this.currentYear = currentYear;
        this.mType = type;
    }

    /**
     * The cumulative, overtime and pie types return null here, so getBarData must not be called
     * for them.
     */
    private ArrayList<BarEntry> getChartColumnsValues() {
        switch (mType) {
            case HOURS:
                return getHoursColumns();
            case SALARY:
                return getSalaryColumns();
            case WORK:
                return getWorkColumns();
            case DAYS:
                return getDaysColumns();
            case WEEKDAY:
                return getWeekdayColumns();
            case CUMULATIVE:
            case OVERTIME:
            case GROSS_NET:
            default:
                return null;
        }
    }

    public BarData getBarData(final String label, final String units, final boolean hasDecimals) {
        // Entries and row labels are reversed together so each label stays with its bar. The
        // reversed entries get fresh x indices 0..n-1.
        final BarDataSet bDataSet = new BarDataSet(reverseEntries(getChartColumnsValues()), label);
        bDataSet.setColors(chartColors());
        bDataSet.setDrawValues(true);
        mDataFormat = new MyYAxisValueFormatter(units, hasDecimals);
        // The formatter reads the mDataFormat field when values are drawn. A later getBarData call
        // on the same instance therefore changes how earlier returned data is formatted.
        bDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mDataFormat.getFormattedValue(value,null);
            }
        });
        bDataSet.setValueTextColor(Utils.getColorFromThemeAttr(mActivity,R.attr.text_color));
        bDataSet.setValueTextSize(10);

        final ArrayList<IBarDataSet> bDataSets = new ArrayList<>();
        bDataSets.add(bDataSet);
        return new BarData(reverseRows(getBarRows()), bDataSets);
    }

    private ArrayList<BarEntry> getHoursColumns() {
        ArrayList<BarEntry> temp = new ArrayList<>();
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            DbHandler dbHandler = new DbHandler(mActivity);
            ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE,"");
            float hours = 0;
            for (int listCount = 0; listCount < monthList.size(); listCount++) {
                ClockModel model = monthList.get(listCount);
                // Converts to fractional hours, e.g. 7 h 30 min gives (30 + 420) / 60 = 7.5. The
                // float cast comes before the division so partial hours are kept.
                hours += (float) (model.getTotalMin() + (model.getTotalHour() * 60)) / 60;
            }

            // The x index is 0-based: January is 0 and December is 11.
            temp.add(new BarEntry(hours, monthIndex - 1));
        }
        return temp;
    }

    public ArrayList<BarEntry> getDaysColumns() {
        ArrayList<BarEntry> temp = new ArrayList<>();
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            DbHandler dbHandler = new DbHandler(mActivity);
            ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE,"");
            // Counts the month's rows, so every stored entry adds one day.
            temp.add(new BarEntry((monthList.size()), monthIndex - 1));
        }
        return temp;
    }

    private ArrayList<BarEntry> getSalaryColumns() {
        ArrayList<BarEntry> temp = new ArrayList<>();
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            // Monthly net salary = gross salary minus deductions.
            // The gross total is the sum of total hourly rate and rides for the entire month
            float price = 0;
            // Both branches go through getMonthDeductions, so the bar includes the monthly ride
            // and is 0 for a month without entries. The net value is not floored here, unlike in
            // getMonthBarData.
            if(netSalary){
                price += (float) getMonthNet(monthIndex);
            }else {
                price += (float) getMonthDeductions(monthIndex)[0];
            }
            temp.add(new BarEntry(price, monthIndex - 1));
        }
        return temp;
    }

    private ArrayList<BarEntry> getWorkColumns() {
        return new ArrayList<>();
    }

    private ArrayList<BarEntry> getWeekdayColumns() {
        // Total hours worked per day of week (Sunday=1..Saturday=7) across the whole year.
        float[] dayTotals = new float[7];
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            DbHandler dbHandler = new DbHandler(mActivity);
            ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE, "");
            for (int i = 0; i < monthList.size(); i++) {
                ClockModel model = monthList.get(i);
                // Only the date fields are set. The current time of day remains but does not
                // affect DAY_OF_WEEK. Calendar months are 0-based, hence the - 1.
                Calendar calendar = Calendar.getInstance();
                calendar.set(model.getDateYear(), model.getDateMonth() - 1, model.getDateDay());
                int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1; // Sunday=1..Saturday=7 -> 0..6
                // DAY_OF_WEEK is always 1..7, so this holds for any date the lenient Calendar
                // accepts. A day past the month's end rolls into the next month and still gives a
                // weekday.
                if (dow >= 0 && dow <= 6) {
                    dayTotals[dow] += (float) (model.getTotalMin() + (model.getTotalHour() * 60)) / 60;
                }
            }
        }
        ArrayList<BarEntry> temp = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            // Index 0 is Sunday, matching the order of getWeekdayRows(). getBarData reverses both,
            // so Saturday is drawn first.
            temp.add(new BarEntry(dayTotals[d], d));
        }
        return temp;
    }

    public ArrayList<String> getChartRows() {
        ArrayList<String> row = new ArrayList<>();
        if (row.isEmpty()) {
            String[] months = mActivity.getResources().getStringArray(R.array.monthsArray);
            // Starts at index 1, so the first element of monthsArray is not used as a label and
            // index 1 labels January.
            for (int monthIndex = 1; monthIndex < months.length; monthIndex++) {
                row.add(months[monthIndex]);
            }
        }
        return row;
    }

    private ArrayList<String> getWeekdayRows() {
        ArrayList<String> row = new ArrayList<>();
        // Short day names in the device locale: Sun, Mon, ... Sat
        String[] days = new DateFormatSymbols(mActivity.getResources().getConfiguration().locale).getShortWeekdays();
        // getShortWeekdays() is 1-indexed (index 0 is empty): copy indices 1..7
        for (int d = 1; d <= 7; d++) {
            row.add(days[d]);
        }
        return row;
    }

    private ArrayList<String> getBarRows() {
        // Labels must pair with entries: 7 day names for WEEKDAY, month names for the 12 month
        // entries otherwise.
        if (mType == CHART_TYPE.WEEKDAY) {
            return getWeekdayRows();
        }
        return getChartRows();
    }

    /**
     * Build a stacked bar for overtime hours per month.
     * Each bar shows two segments: extra1 and extra2 overtime hours.
     */
    public BarData getOvertimeStackedData(String[] stackLabels, String units) {
        ArrayList<BarEntry> temp = new ArrayList<>();
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            DbHandler dbHandler = new DbHandler(mActivity);
            ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE, "");
            float extra1Sum = 0;
            float extra2Sum = 0;
            for (int listCount = 0; listCount < monthList.size(); listCount++) {
                ClockModel model = monthList.get(listCount);
                extra1Sum += model.getTotalExtra1();
                extra2Sum += model.getTotalExtra2();
            }
            // Segment order extra1, extra2 matches the colour order [base, darker] and the order
            // of stackLabels.
            temp.add(new BarEntry(new float[]{extra1Sum, extra2Sum}, monthIndex - 1));
        }
        // Reversed like getBarData and paired with reverseRows(getChartRows()) below, so December
        // comes first and keeps its label.
        temp = reverseEntries(temp);

        BarDataSet set = new BarDataSet(temp, "");
        int baseColor = MyStyle.baseColor;
        int darkColor = darkerColor(baseColor);
        set.setColors(new int[]{baseColor, darkColor});
        set.setStackLabels(stackLabels);
        set.setDrawValues(true);
        MyYAxisValueFormatter formatter = new MyYAxisValueFormatter(units, true);
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Empty segments print nothing instead of a 0 label on the bar.
                if (value == 0) {
                    return "";
                }
                return formatter.getFormattedValue(value,null);
            }
        });
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9);

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(set);
        return new BarData(reverseRows(getChartRows()), sets);
    }

    // =====================================================================
    // Day-by-day series. Returns a float[] indexed by cumulative day number
    // (Jan 1 = 0, ..., Dec 31 = N). Used by the cumulative chart.
    // =====================================================================
    private float[] getDailyValues() {
        int totalDays = getTotalDaysInYear();
        float[] values = new float[totalDays];
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            // Number of days before this month. For example, March passes 2 and gets 31 + 28 = 59
            // in a non-leap year, so 1 March is index 59.
            int dayOffset = getMonthStartDayIndex(monthIndex - 1);
            int daysInMonth = getDaysInMonth(monthIndex);
            DbHandler dbHandler = new DbHandler(mActivity);
            ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE, "");
            for (int listCount = 0; listCount < monthList.size(); listCount++) {
                ClockModel model = monthList.get(listCount);
                int day = model.getDateDay();
                // Skipping out-of-range days keeps idx below totalDays.
                if (day < 1 || day > daysInMonth) continue;
                int idx = dayOffset + day - 1;
                switch (mType) {
                    case HOURS:
                        values[idx] += (float) (model.getTotalMin() + (model.getTotalHour() * 60)) / 60;
                        break;
                    // Per-day salary is price + added money − subtracted money, with the monthly
                    // ride and all deductions left out. The cumulative total is therefore not the
                    // sum of the monthly gross from getMonthDeductions, and it can fall on a day
                    // where more is subtracted than earned.
                    case SALARY:
                    case CUMULATIVE:
                        float price = model.getPrice();
                        values[idx] += (price + model.getAddMoney() - model.getSubMoney());
                        break;
                    case DAYS:
                        values[idx] += 1;
                        break;
                    case WORK:
                    case GROSS_NET:
                    // OVERTIME and WEEKDAY also land here, so their daily series is all zeros.
                    default:
                        break;
                }
            }
        }
        return values;
    }

    /** Daily labels "1/1", "2/1", ..., "31/12". X-axis follows this order — no reversal. */
    public ArrayList<String> getDailyRows() {
        // Yields getTotalDaysInYear() labels in the same day order as getDailyValues(), so label i
        // names entry i.
        ArrayList<String> row = new ArrayList<>();
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            int daysInMonth = getDaysInMonth(monthIndex);
            for (int day = 1; day <= daysInMonth; day++) {
                row.add(day + "/" + monthIndex);
            }
        }
        return row;
    }

    /** Build the cumulative running-total line. */
    public LineData getCumulativeLineData(String label, String units) {
        float[] daily = getDailyValues();
        ArrayList<Entry> entries = new ArrayList<>();
        // Each entry is the total up to and including day i, e.g. daily values 2, 0, 3 give 2, 2,
        // 5.
        float running = 0;
        for (int i = 0; i < daily.length; i++) {
            running += daily[i];
            entries.add(new Entry(running, i));
        }
        LineDataSet set = new LineDataSet(entries, label);
        set.setColor(MyStyle.baseColor);
        set.setLineWidth(2.0f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        // Soft area fill below the running-total curve, base tone at ~24% alpha.
        set.setDrawFilled(true);
        set.setFillColor(MyStyle.baseColor);
        set.setFillAlpha(60);
        // Values are not drawn (setDrawValues(false)), so text colour, size and formatter only
        // take effect if drawing is turned on.
        set.setValueTextColor(Utils.getColorFromThemeAttr(mActivity, R.attr.text_color));
        set.setValueTextSize(9);
        final MyYAxisValueFormatter fmt = new MyYAxisValueFormatter(units, true);
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler vph) {
                return fmt.getFormattedValue(value,null);
            }
        });
        return new LineData(getDailyRows(), set);
    }

    /**
     * Ride type 1 returns the ride amount, which is added once to the gross of each month that has
     * entries. Any other type returns 0.
     */
    private float getMonthlyRide() {
        float[] workSetting = getWorkSetting();
        int rideType = (int) workSetting[4];
        if (rideType == 1) { //1 - ride per month, 2 - ride per day
            return workSetting[5]; // ride
        }
        return 0;
    }

    /**
     * Ride type 2 returns the ride amount. getMonthDeductions adds it only to the amount passed to
     * IRSTax, not to gross.
     */
    private float getCarValue() {
        float[] workSetting = getWorkSetting();
        int rideType = (int) workSetting[4];
        if (rideType == 2) { //1 - ride per month, 2 - ride per day
            return workSetting[5]; // ride
        }
        return 0;
    }

    private float[] getWorkSetting() {
        // Loaded once. A failed load is cached too and never retried.
        if (workSetting == null) {
            workSetting = new float[6];
            // Any failure, such as no settings row for the work (get(0) on an empty list), is
            // swallowed. Fields not yet read stay 0, and ride type 0 means no ride at all.
            try {
                DbHandler dbHandler = new DbHandler(mActivity);
                ArrayList<ClockModel> settingList = dbHandler.getSetting(currentWorkName);
                workSetting[0] = settingList.get(0).getZikuy();
                workSetting[1] = settingList.get(0).getPension(); // my work pension
                workSetting[2] = settingList.get(0).getIshtalmut(); // my work ishtalmut
                workSetting[3] = settingList.get(0).getMyVal();
                workSetting[4] = settingList.get(0).getMyRideType(); // ride type:  1 - month, 2 - day
                workSetting[5] = settingList.get(0).getMyRide(); // the ride
            } catch (Exception ignored) {

            }
        }
        return workSetting;
    }

    public int getDaysInMonth(int monthIndex) {

        Calendar mycal = Calendar.getInstance();
        // Setting the day to 1 stops the month rolling over; otherwise February set on the 31st
        // would resolve in March. monthIndex 1..12 maps to Calendar's 0..11, and February gives 29
        // in a leap year.
        mycal.set(currentYear, monthIndex - 1, 1);

        return mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

    }

    /**
     * Takes the number of months before the target: 0 gives 0, and 2 gives the days of January
     * plus February.
     */
    public int getMonthStartDayIndex(int monthIndex) {
        int sum = 0;
        for (int i = 1; i <= monthIndex; i++) {
            sum += getDaysInMonth(i);
        }
        return sum;
    }

    /**
     * Gives 365, or 366 in a leap year.
     */
    public int getTotalDaysInYear() {
        int sum = 0;
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            sum += getDaysInMonth(monthIndex);
        }
        return sum;
    }

    private int darkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * 0.6f; // darken to 60% value for contrast against base
        return Color.HSVToColor(hsv);
    }

    private ArrayList<BarEntry> reverseEntries(final ArrayList<BarEntry> list) {
        ArrayList<BarEntry> reversed = new ArrayList<>();
        int size = list.size();
        // Entry i of the result is input entry size−1−i with x index i. With 12 months, December
        // becomes index 0.
        for (int i = 0; i < size; i++) {
            BarEntry e = list.get(size - 1 - i);
            // Preserve grouped (Vals) entries so stacked bars keep their segments when reversed.
        if (e.getVals() != null) {
                reversed.add(new BarEntry(e.getVals(), i));
            } else {
                reversed.add(new BarEntry(e.getVal(), i));
            }
        }
        return reversed;
    }

    private ArrayList<String> reverseRows(final ArrayList<String> list) {
        // Works on a copy and leaves the passed list unchanged.
        ArrayList<String> reversed = new ArrayList<>(list);
        Collections.reverse(reversed);
        return reversed;
    }

    /**
     * Build a bar chart with one bar per day of a single month.
     * Bars for days with no entry are zero.
     *
     * @param monthIndex  1-12
     * @param label       series label, e.g. month name
     * @param units       formatter units text
     * @param hasDecimals decimals flag passed to the value formatter
     */
    public BarData getMonthBarData(int monthIndex, String label, String units, boolean hasDecimals) {
        int daysInMonth = getDaysInMonth(monthIndex);
        // Indexed by day−1. Days with no entry stay 0.
        float[] values = new float[daysInMonth];

        DbHandler dbHandler = new DbHandler(mActivity);
        ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE, "");
        for (int listCount = 0; listCount < monthList.size(); listCount++) {
            ClockModel model = monthList.get(listCount);
            int day = model.getDateDay();
            if (day < 1 || day > daysInMonth) continue;
            // Only HOURS, DAYS and SALARY are summed. Other types give an all-zero month.
            switch (mType) {
                case HOURS:
                    values[day - 1] += (float) (model.getTotalMin() + (model.getTotalHour() * 60)) / 60;
                    break;
                case DAYS:
                    values[day - 1] += 1;
                    break;
                case SALARY:
                    float price = model.getPrice();
                    values[day - 1] += (price + model.getAddMoney() - model.getSubMoney());
                    break;
            }
        }

        // For SALARY in net mode, proportionally scale each day's bar by net/gross
        // (gross minus IRS, social, health and pensions from getMonthDeductions).
        if (netSalary && mType == CHART_TYPE.SALARY) {
            double[] deductions = getMonthDeductions(monthIndex);
            double monthGross = deductions[0];
            // A month with no positive gross keeps its unscaled bars and never divides by zero.
            if (monthGross > 0) {
                // For example, gross 5000 and net 4000 give factor 0.8, so a 250 day becomes 200.
                // A negative net gives factor 0 rather than a negative one. Gross includes the
                // monthly ride but day bars do not, so with a monthly ride the scaled bars sum to
                // less than net.
                float factor = (float) (Math.max(0, getMonthNet(monthIndex)) / monthGross);
                for (int i = 0; i < daysInMonth; i++) {
                    values[i] = values[i] * factor;
                }
            }
        }

        // Reverse the order: last day first.
        // X label is the reversed day number so visual position and label agree.
        ArrayList<BarEntry> temp = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < daysInMonth; i++) {
            // In a 30-day month, index 0 holds day 30 and is labelled "30".
            temp.add(new BarEntry(values[daysInMonth - 1 - i], i));
            rows.add(String.valueOf(daysInMonth - i));
        }

        BarDataSet bDataSet = new BarDataSet(temp, label);
        bDataSet.setColors(chartColors());
        bDataSet.setDrawValues(true);
        final MyYAxisValueFormatter formatter = new MyYAxisValueFormatter(units, hasDecimals);
        bDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0) {
                    return "";
                }
                return formatter.getFormattedValue(value,null);
            }
        });
        bDataSet.setValueTextColor(Utils.getColorFromThemeAttr(mActivity, R.attr.text_color));
        bDataSet.setValueTextSize(9);

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(bDataSet);
        return new BarData(rows, sets);
    }

    /**
     * Compute a month's deductions.
     * Returns [gross, irs, social, health, pension, ishtalmut].
     * All zeros if there are no entries for the month.
     */
    public double[] getMonthDeductions(int monthIndex) {
        float[] workSetting = getWorkSetting();
        DbHandler dbHandler = new DbHandler(mActivity);
        ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE, "");
        double priceSum = 0, rides = 0, privateBus = 0, monthSubMoney = 0;
        float monthExtra = 0;
        for (int listCount = 0; listCount < monthList.size(); listCount++) {
            ClockModel model = monthList.get(listCount);
            priceSum += model.getPrice();
            rides += model.getAddMoney();
            privateBus += model.getSubMoney();
            String sType = model.getShiftType();
            if (sType.equals(ShiftTypeKeyWord.MORNING) || sType.equals(ShiftTypeKeyWord.NIGHT) || sType.equals(ShiftTypeKeyWord.NOON)) {
                // Pension/Ishtalmut only for morning/noon/night shifts.
                monthExtra += model.getTotalExtra0();
            }
        }
        // Checked before the monthly ride is added, so a month without entries gets neither ride
        // nor deductions.
        if(monthList.isEmpty()) {
            return new double[]{0, 0, 0, 0, 0, 0};
        }
        double m_gross = priceSum + getMonthlyRide() + rides - privateBus;
        // A non-positive gross yields 0 and no deductions, so the gross slot is never negative.
        if (m_gross <= 0) {
            return new double[]{Math.max(m_gross, 0), 0, 0, 0, 0, 0};
        }
        IRS myIRS = new IRS();
        // Only the income tax base includes getCarValue(). Social and health use m_gross alone.
        double m_irs = myIRS.IRSTax((float) (m_gross + getCarValue()), workSetting[0]);
        Social mySocial = new Social((float) m_gross);
        double m_social = mySocial.calcSocial();
        Health myHealth = new Health((float) m_gross);
        double m_health = myHealth.calcHealth();
        // Pension and ishtalmut use the same calculation on monthExtra and workSetting[3],
        // differing only in workSetting[1] versus [2].
        PensionAndEducation myPension = new PensionAndEducation(monthExtra, workSetting[3], workSetting[1]);
        double m_pension = myPension.calcPension();
        PensionAndEducation myIshtalmut = new PensionAndEducation(monthExtra, workSetting[3], workSetting[2]);
        double m_ishtalmut = myIshtalmut.calcPension();
        return new double[]{m_gross, m_irs, m_social, m_health, m_pension, m_ishtalmut};
    }

    public void setNetSalary(boolean net) {
        netSalary = net;
    }

    private static final int[] PALETTE = new int[]{
            Color.parseColor("#5484ed"), // blue
            Color.parseColor("#51b749"), // green
            Color.parseColor("#fcd75b"), // yellow
            Color.parseColor("#ffb878"), // orange
            Color.parseColor("#dc2127"), // red
            Color.parseColor("#a4bdfd")  // light blue
    };

    /**
     * Build a pie chart of the year's gross salary vs its deduction breakdown.
     * Slices: Net, IRS, Social, Health, Pension, Ishtalmut (in that order), labelled by sliceLabels[0..5].
     * Non-positive slices are skipped.
     */
    public PieData getGrossNetPieData(String[] sliceLabels) {
        // Deductions are computed per month and then summed, so each month is taxed on its own
        // gross, not on the yearly total.
        double[] ded = getYearDeductions();
        double irs = ded[1];
        double social = ded[2];
        double health = ded[3];
        double pension = ded[4];
        double ishtalmut = ded[5];
        double gross = ded[0];

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int idx = 0;
        // Floored at 0 so a year whose deductions exceed gross still gives a valid pie.
        double netAmount = Math.max(gross - (irs + social + health + pension + ishtalmut), 0);
        // idx advances even for skipped slices, hence the re-indexing below. sliceLabels needs at
        // least 6 elements.
        addPieSlice(entries, labels, sliceLabels[0], (float) netAmount, idx++);
        addPieSlice(entries, labels, sliceLabels[1], (float) irs, idx++);
        addPieSlice(entries, labels, sliceLabels[2], (float) social, idx++);
        addPieSlice(entries, labels, sliceLabels[3], (float) health, idx++);
        addPieSlice(entries, labels, sliceLabels[4], (float) pension, idx++);
        addPieSlice(entries, labels, sliceLabels[5], (float) ishtalmut, idx++);

        // Re-index so each entry's xIndex matches its position after possible skipped zero-slices
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setXIndex(i);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        // Colours follow slice position after skipping, not category. If Social is skipped, Health
        // takes the third colour.
        dataSet.setColors(PALETTE);
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(11f);
        dataSet.setValueFormatter(new PercentFormatter());

        return new PieData(labels, dataSet);
    }

    private void addPieSlice(ArrayList<Entry> entries, ArrayList<String> labels, String label, float value, int xIndex) {
        // The xIndex passed in is overwritten later by the re-indexing loop.
        if (value <= 0) return; // skip non-positive slices from pie charts
        entries.add(new Entry(value, xIndex));
        labels.add(label);
    }

    /**
     * Sum the deductions for every month of the current year.
     * Returns [gross, irs, social, health, pension, ishtalmut].
     */
    public double[] getYearDeductions() {
        double[] total = new double[6];
        for (int m = 1; m <= 12; m++) {
            double[] row = getMonthDeductions(m);
            for (int i = 0; i < total.length; i++) {
                total[i] += row[i];
            }
        }
        return total;
    }

    /**
     * Monthly net salary = gross − IRS − pensions − education fund − health − social.
     * Delegates to {@link #getMonthDeductions(int)} so the formulas stay in one place;
     * returns 0 when the month has no entries.
     */
    public double getMonthNet(int monthIndex) {
        double[] d = getMonthDeductions(monthIndex);
        // Equal to d[0] minus the sum of d[1..5].
        // Rounded to cents, e.g. 1234.567 gives 1234.57.
        return Math.round((d[0] - (d[1] + d[4] + d[5] + d[3] + d[2])) * 100.0) / 100.0;
    }

    /**
     * Total monthly net salary summed across every month (January→December) of the current year.
     */
    public double getYearNet() {
        double net = 0;
        for (int m = 1; m <= 12; m++) {
            // Sums the already-rounded monthly values.
            net += getMonthNet(m);
        }
        return net;
    }

    /**
     * Monthly stats for the current year: [hours worked, gross salary (with rides), days worked].
     * Salary is the monthly GROSS (total hourly rate + monthly rides + recorded rides − private bus).
     */
    public double[] getMonthStats(int monthIndex) {
        DbHandler dbHandler = new DbHandler(mActivity);
        ArrayList<ClockModel> monthList = dbHandler.getAll(monthIndex, currentYear, currentWorkName, DbHandler.SORT_LIST.DATE, "");
        double hours = 0, gross = 0, rides = 0, privateBus = 0;
        for (int listCount = 0; listCount < monthList.size(); listCount++) {
            ClockModel model = monthList.get(listCount);
            // Same hour conversion as getHoursColumns.
            hours += (float) (model.getTotalMin() + (model.getTotalHour() * 60)) / 60;
            gross += model.getPrice();
            rides += model.getAddMoney();
            privateBus += model.getSubMoney();
        }
        double m_gross = 0;
        // The monthly ride is added only for months with entries, as in getMonthDeductions. Unlike
        // there, a negative gross is not floored at 0.
        if (!monthList.isEmpty()) {
            m_gross = gross + getMonthlyRide() + rides - privateBus;
        }
        // Days worked is the row count, as in getDaysColumns.
        return new double[]{hours, m_gross, monthList.size()};
    }

    /**
     * Year totals: sums the monthly stats over each month (January→December) of the current year.
     * Returns [hours, gross, days].
     */
    public double[] getYearStats() {
        double[] total = new double[3];
        // The gross total sums unfloored monthly values, so it can differ from
        // getYearDeductions()[0] when a month's gross is negative.
        for (int m = 1; m <= 12; m++) {
            double[] row = getMonthStats(m);
            for (int i = 0; i < total.length; i++) {
                total[i] += row[i];
            }
        }
        return total;
    }

}
