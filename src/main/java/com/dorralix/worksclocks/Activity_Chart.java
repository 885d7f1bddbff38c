/*
 * Shows one work's yearly figures as a choice of charts: hours, salary and days bars that can
 * cover either one month or the whole year, with summary stat cards, plus overtime, weekday,
 * cumulative-line and gross/net pie views. A segmented group sends each choice to a setBy method.
 * The hours, salary and days methods set currentBarType and go through startBarMode, which shows
 * the bar chart; loadBarData then builds a fresh ChartManager, fills the chart, and calls
 * updateSummary to fill the cards. The three chart views, the bar axes and formatter, and the
 * selection fields are shared by all modes, so each mode resets the parts it uses. A long press on
 * a bar with a known month asks whether to save that month for the work and, on yes, closes the
 * screen.
 */
package com.dorralix.worksclocks;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.App;
import com.dorralix.Chart.ChartManager;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.CurrencyText;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.MyYAxisValueFormatter;
import com.dorralix.ui_helper.Utils;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Calendar;
import java.util.Locale;

/**
 * Listens both to the chart-type segmented group and to gestures on the bar chart. Of the gesture
 * callbacks, only the long press does anything.
 */
public class Activity_Chart extends absActivity implements RadioGroup.OnCheckedChangeListener, OnChartGestureListener {

    /**
     * Animation length in milliseconds, passed to every chart's entry animation.
     */
    private static final int DURATION = 1500;
    private HorizontalBarChart mChart;
    private LineChart mLineChart;
    private PieChart mPieChart;
    private SegmentedGroup mChartGroup;
    private SegmentedGroup mPeriodGroup;
    private View mPeriodRow;
    private TextView mMonthLabel;
    private TextView mNetDeductions;
    private String mWorkName;
    /**
     * Month, 1 to 12, that a long press offers to open, or -1 when none is selected. It is set by
     * the bar chart's selection listener, loadBarData and the weekday mode.
     */
    private int selectedMonth = -1;
    private YAxis leftAxis, rightAxis;
    private YAxisValueFormatter mDataFormat;
    private XAxis xAxis;
    private ChartManager chartManager;
    private int currentYear;
    /**
     * Bar type that startBarMode renders. isNetActive and the gross/net toggle also read it, so
     * the setBy methods assign it before calling startBarMode.
     */
    private ChartManager.CHART_TYPE currentBarType = ChartManager.CHART_TYPE.HOURS;
    /**
     * When true, a selected bar's x index is turned into a month as 12 minus the index. When
     * false, every selection yields mChartFixedMonth instead.
     */
    private boolean mChartMonthIndexed = true;
    /**
     * Month reported for any selection while bars are not month-indexed. A value of -1 means long
     * presses find no month.
     */
    private int mChartFixedMonth = -1;
    /** Whether the bar charts show the whole year instead of a single month. */
    private boolean yearPeriod = false;
    /**
     * Month, 1 to 12, shown by the month view and its navigator. Moving past either end wraps
     * around without changing currentYear.
     */
    private int navMonth;

    private SegmentedGroup mGrossNetGroup;
    private View    mMonthNav;
    private TextView mStatHours;
    private TextView mStatSalary;
    private TextView mStatSalaryLabel;
    private TextView mStatShifts;
    private View    mStatsRow;
    /** Whether the chart on screen uses the period and stats controls. */
    private boolean periodControlsActive = false;
    /** Gross vs. Net — only meaningful for the salary chart of an Israeli user. */
    private boolean netMode = false;
    /**
     * Currency symbol from preferences. The line-chart formatter, the salary bars, the stat card
     * and the deduction text all use it, so it is read before the charts are built.
     */
    String moneySymbol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_chart);
        // Pads the root so its content sits above the bottom system bars and any display cutout.
        final View root = findViewById(R.id.chart_root);
        // Keep the content above the bottom window insets.
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The bottom inset of system bars and cutout taken together becomes the root's
                // bottom padding. The other paddings are kept, and the insets are returned
                // unconsumed so child views still receive them.
                int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom;
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
                return insets;
            }
        });
        // Requests an inset pass now, so the padding is in place on the first layout.
        ViewCompat.requestApplyInsets(root);
        App.getInstance().trackScreenView("Chart screen");
        // The work name prefixes the preference keys for the year and the saved month, so it must
        // be known before initPeriodControls reads the month.
        mWorkName = new MySharedPreferences(this).getCurrentWorkName();
        currentYear = new MySharedPreferences(this).getIntYear(mWorkName + "year");
        mChartGroup = findViewById(R.id.chart_segment_group);
        mChartGroup.setTintColor(MyStyle.baseColor);
        mChartGroup.setOnCheckedChangeListener(this);
        moneySymbol = pref.getCurrency();
        // Order matters here. The period controls and all three chart views must exist before
        // setByHours, because showChart touches every chart and updateControlsVisibility touches
        // every control.
        initPeriodControls();
        initChartView();
        initLineChart();
        initPieChart();
        // The gross/net pie segment is only offered when pref.isIsraeliUser is true.
        if(!pref.isIsraeliUser()) {
            RadioButton grossNet = findViewById(R.id.chart_segment_grossnet);
            if(grossNet != null) {
                grossNet.setVisibility(View.GONE);
            }
        }
        enableToolbar(getResources().getString(R.string.chart_salary) + " /" + currentYear,false,null,null);
        // The screen opens on the hours bar chart, calling setByHours directly rather than
        // checking a segment.
        setByHours();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each segment id maps to one setBy method; any other id is ignored.
        switch (checkedId){
            case R.id.chart_segment_hours:
                setByHours();
                break;
            case R.id.chart_segment_salary:
                setBySalaryChart();
                break;
            case R.id.chart_segment_days:
                setByDaysChart();
                break;
            case R.id.chart_segment_overtime:
                setByOvertime();
                break;
            case R.id.chart_segment_weekday:
                setByWeekday();
                break;
            case R.id.chart_segment_cumulative:
                setByCumulative();
                break;
            case R.id.chart_segment_grossnet:
                setByGrossNet();
                break;
        }

    }

    /**
     * Configures the horizontal bar chart shared by the hours, salary, days, weekday and overtime
     * modes. It keeps its axes in fields so each mode can swap in a formatter for its own unit.
     */
    public void initChartView() {
        mChart = findViewById(R.id.chart1);
        mChart.setNoDataText("");
        mChart.setDescription("");
        mChart.setDescriptionColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));
        mChart.setDescriptionTextSize(16f);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (mChartMonthIndexed) {
                    selectedMonth = 12 - e.getXIndex();
                } else {
                    selectedMonth = mChartFixedMonth;
                }
                
            }

            @Override
            public void onNothingSelected() {

                if (mChartMonthIndexed) {
                    selectedMonth = -1;
                } else {
                    selectedMonth = mChartFixedMonth;
                }
            }
        });
        mChart.setOnChartGestureListener(this);

        // Value labels are only drawn while fewer than 60 entries are visible.
        mChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        // Starting formatter in hours. loadBarData and the other bar modes replace it with one for
        // their own unit.
        mDataFormat = new MyYAxisValueFormatter(getResources().getString(R.string.hours),true);

        leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(4, false);
        leftAxis.setTextColor(MyStyle.baseColor);


        leftAxis.setValueFormatter(mDataFormat);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The 15% headroom above the largest bar leaves room for values drawn above bars, and both
        // axes start at zero.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinValue(0f);

        rightAxis = mChart.getAxisRight();
        rightAxis.setTextColor(MyStyle.baseColor);
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(4, false);
        rightAxis.setValueFormatter(mDataFormat);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinValue(0f);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    /**
     * Shows exactly one of the three chart views (they share this screen)
     * and updates the period and stats controls.
     */
    private void showChart(View visible) {
        mChart.setVisibility(visible == mChart ? View.VISIBLE : View.GONE);
        mLineChart.setVisibility(visible == mLineChart ? View.VISIBLE : View.GONE);
        mPieChart.setVisibility(visible == mPieChart ? View.VISIBLE : View.GONE);
        // Callers set periodControlsActive before calling this, because control visibility is
        // derived from it here.
        updateControlsVisibility();
    }

    /**
     * The period row, month navigator and stats row only show for the
     * Hours, Salary and Days bar charts.
     */
    private void updateControlsVisibility() {
        boolean active = periodControlsActive;

        // When the controls are active, the period row and stats row appear together.
        mPeriodRow.setVisibility(active ? View.VISIBLE : View.GONE);
        // The month navigator only makes sense in month mode.
        mMonthNav.setVisibility(active && !yearPeriod ? View.VISIBLE : View.GONE);
        mStatsRow.setVisibility(active ? View.VISIBLE : View.GONE);

        // Gross/Net only applies to the Israeli salary chart.
        mGrossNetGroup.setVisibility(active && currentBarType == ChartManager.CHART_TYPE.SALARY && pref.isIsraeliUser() ? View.VISIBLE : View.GONE);
        // This only hides the deduction text. updateSummary is what shows it in net mode, and in
        // startBarMode it runs after this, via loadBarData.
        if (!active || !isNetActive()) {
            mNetDeductions.setVisibility(View.GONE);
        }

        updateMonthLabel();
    }

    private void updateMonthLabel() {
        // Month numbers index the array directly. A month outside 1 and the array length leaves
        // the label unchanged.
        String[] months = getResources().getStringArray(R.array.monthsArray);
        if (navMonth >= 1 && navMonth < months.length) {
            mMonthLabel.setText(months[navMonth] + " " + currentYear);
        }
    }

    /**
     * Whether the hero stat row is showing the NET take-home pay instead of
     * gross. Only ever true for salary views of Israeli users.
     */
    private boolean isNetActive() {
        return netMode && currentBarType == ChartManager.CHART_TYPE.SALARY && pref.isIsraeliUser();
    }

    /**
     * Re-derives the current period (month or year) and fills the hero stat
     * cards. Salary is NET when the net mode is active (salary views of Israeli
     * users), in which case the five deductions are shown beneath it.
     */
    private void updateSummary() {
        double[] mStats;
        // Year view sums the whole currentYear; month view uses only navMonth.
        if (yearPeriod) {
            mStats = chartManager.getYearStats();
        } else {
            mStats = chartManager.getMonthStats(navMonth);
        }

        // The stats array holds hours at index 0, salary at 1 and shift count at 2.
        double hours = mStats[0];
        double salary = mStats[1];

        int salaryLabel = R.string.chart_stat_salary;
        // In net mode the salary card shows the net figure for the same period instead of
        // mStats[1]. The card is relabelled, and the non-zero deductions are listed beneath it.
        if (isNetActive()) {
            double[] deductions = yearPeriod ? chartManager.getYearDeductions()
                    : chartManager.getMonthDeductions(navMonth);
            salary = yearPeriod ? chartManager.getYearNet() : chartManager.getMonthNet(navMonth);
            salaryLabel = R.string.chart_net;
            mNetDeductions.setText(buildDeductionsText(deductions));
            mNetDeductions.setVisibility(View.VISIBLE);
        } else {
            mNetDeductions.setVisibility(View.GONE);
        }

        mStatHours.setText(ClockMath.formatNumber((float) hours));
        mStatSalary.setText(CurrencyText.format(new ClockMath().makeFormatMoney(salary), moneySymbol));
        mStatSalaryLabel.setText(salaryLabel);
        // The shift count is truncated to a whole number for display.
        mStatShifts.setText(String.valueOf((int) mStats[2]));
    }

    /**
     * Joins deduction names with their formatted amounts, in the fixed name order. Amounts are
     * read from mDeducted[1] to mDeducted[5], so index 0 is never read and the array needs at
     * least six entries.
     */
    private CharSequence buildDeductionsText(double[] mDeducted) {
        String[] names = {
                getResources().getString(R.string.IncomeTax),
                getResources().getString(R.string.SocialSecurity),
                getResources().getString(R.string.healthInsurance),
                getResources().getString(R.string.Pension),
                getResources().getString(R.string.EducationFund)};

        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        ClockMath mMath = new ClockMath();
        for(int i=0; i<names.length; i++) {
            // Zero or negative amounts are left out. For amounts 300, 0, 50, 0, 0 only income tax
            // and health insurance appear.
            if(mDeducted[i + 1] <= 0) {
                continue;
            }
            // The separator goes only between items, never before the first or after the last.
            if(spanTxt.length() > 0) {
                spanTxt.append("  ·  ");
            }
            spanTxt.append(names[i])
                    .append(" -")
                    .append(CurrencyText.format(mMath.makeFormatMoney(mDeducted[i+1]), moneySymbol));
        }
        return spanTxt;
    }

    /**
     * Builds the line chart for the cumulative view. Its Y axis is in the currency set in
     * onCreate, cannot be scaled vertically, and the right axis is switched off.
     */
    private void initLineChart() {
        mLineChart = findViewById(R.id.chart_line);
        mLineChart.setNoDataText("");
        mLineChart.setDescription("");
        mLineChart.setDrawGridBackground(false);

        mLineChart.setPinchZoom(false);
        mLineChart.setScaleYEnabled(false);
        mLineChart.setMaxVisibleValueCount(60);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setTextColor(MyStyle.baseColor);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter(moneySymbol,true));
        leftAxis.setAxisMinValue(0f);

        mLineChart.getAxisRight().setEnabled(false);

        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));
        l.setTextSize(11f);
    }

    /**
     * Builds the pie chart for the gross/net view. Slices are shown as percentages of the total,
     * around a transparent hole that holds the center text.
     */
    private void initPieChart() {
        mPieChart = findViewById(R.id.chart_pie);
        mPieChart.setNoDataText("");
        mPieChart.setDescription("");

        mPieChart.setUsePercentValues(true);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.TRANSPARENT);

        mPieChart.setHoleRadius(45f);
        mPieChart.setTransparentCircleRadius(48f);

        mPieChart.setDrawCenterText(true);
        mPieChart.setCenterText(getResources().getString(R.string.chart_grossnet));
        mPieChart.setCenterTextColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));

        Legend l = mPieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setTextColor(Utils.getColorFromThemeAttr(this,R.attr.text_color));
        l.setTextSize(11f);
    }

    /**
     * Binds the Month/Year period toggle, the gross/net toggle, the month
     * navigator and the hero stat row, and picks the starting month.
     */
    private void initPeriodControls() {
        mPeriodRow = findViewById(R.id.chart_period_row);
        mPeriodGroup = findViewById(R.id.chart_period_group);
        mPeriodGroup.setTintColor(MyStyle.baseColor);
        mPeriodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the year button means month mode. The current bar type
                // is then rebuilt for the new period.
                yearPeriod = (checkedId == R.id.chart_period_year);
                startBarMode();
            }
        });

        mGrossNetGroup = findViewById(R.id.chart_grossnet_group);
        mGrossNetGroup.setTintColor(MyStyle.baseColor);
        mGrossNetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Net applies only while isNetActive also sees the salary type and a qualifying
                // user; otherwise the rebuild shows gross figures.
                netMode = (checkedId == R.id.chart_grossnet_net);
                startBarMode();
            }
        });

        mMonthNav = findViewById(R.id.chart_month_nav);
        mMonthLabel = findViewById(R.id.chart_month_label);
        TextView btnPrev = findViewById(R.id.chart_month_prev);
        TextView btnNext = findViewById(R.id.chart_month_next);
        btnPrev.setTextColor(MyStyle.baseColor);
        btnNext.setTextColor(MyStyle.baseColor);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from January wraps to December, and forward from December wraps to
                // January. Both still use currentYear, so wrapping shows the other end of the same
                // year.
                navMonth = (navMonth == 1) ? 12 : navMonth - 1;
                startBarMode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navMonth = (navMonth == 12) ? 1 : navMonth + 1;
                startBarMode();
            }
        });

        // Holds the deduction list shown under the salary card in net mode.
        mNetDeductions = findViewById(R.id.chart_net_deductions);

        mStatsRow = findViewById(R.id.chart_stats_row);
        mStatHours = findViewById(R.id.chart_stat_hours_value);
        mStatSalary = findViewById(R.id.chart_stat_salary_value);
        mStatSalaryLabel = findViewById(R.id.chart_stat_salary_label);
        mStatShifts = findViewById(R.id.chart_stat_shifts_value);
        mStatHours.setTextColor(MyStyle.baseColor);
        mStatSalary.setTextColor(MyStyle.baseColor);
        mStatShifts.setTextColor(MyStyle.baseColor);

        // Starts on the month saved for this work. A value outside 1 to 12 falls back to today's
        // month; Calendar.MONTH counts from 0, so March gives 2 and becomes 3.
        navMonth = pref.getInt(mWorkName + "month");
        if (navMonth < 1 || navMonth > 12) {
            navMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        }
    }

    // --- Bar-chart modes (Hours / Salary / Days) -------------------------

    /** Called from onCreate for the default view; user selection goes via onCheckedChanged. */
    public void setByHours() {
        App.getInstance().trackEvent("Chart screen", "Show chart by hours", "");
        currentBarType = ChartManager.CHART_TYPE.HOURS;
        startBarMode();
    }

    /**
     * Like setByHours, but for salary bars. With net mode already chosen, this also brings back
     * the net figures and the gross/net toggle.
     */
    public void setBySalaryChart() {
        App.getInstance().trackEvent("Chart screen", "Show chart by salary", "");
        currentBarType = ChartManager.CHART_TYPE.SALARY;
        startBarMode();
    }

    /**
     * Like setByHours, but for days. It uses a spaced day unit, the reports label, and no sign in
     * the formatter.
     */
    public void setByDaysChart() {
        App.getInstance().trackEvent("Chart screen", "Show chart by days", "");
        currentBarType = ChartManager.CHART_TYPE.DAYS;
        startBarMode();
    }

    /** Enters a bar-chart mode and shows the selected month or the whole year. */
    private void startBarMode() {
        // Set before showChart, so the period row and stats row are shown for this mode.
        periodControlsActive = true;
        logChartViewed(currentBarType.name().toLowerCase(Locale.US), true);
        showChart(mChart);
        // The overtime mode turns this off on the shared chart, so it is restored for every bar
        // mode.
        mChart.setDrawValueAboveBar(true);
        // Resets any zoom left over from the previous data before new data is set.
        mChart.fitScreen();
        loadBarData();
        mChart.animateY(DURATION);
    }

    /** Binds the controller for the active bar mode and renders the month or year view. */
    private void loadBarData() {
        // Unit, dataset label and the formatter's addSign flag depend on the bar type. Any type
        // other than salary or days gets the hours setup.
        String label;
        String unit;
        boolean addSign;
        switch (currentBarType) {
            case SALARY:
                unit = moneySymbol;
                label = getResources().getString(R.string.salaryMonth);
                addSign = true;
                break;
            case DAYS:
                unit = " " + getResources().getString(R.string.days_sort);
                label = getResources().getString(R.string.reports);
                addSign = false;
                break;
            default:
                unit = getResources().getString(R.string.short_hour);
                label = getResources().getString(R.string.worksHours);
                addSign = true;
                break;
        }
        // A new manager is built on every call for the current type, work and year. It receives
        // the net flag before any data is read from it.
        chartManager = new ChartManager(this, currentBarType, mWorkName, currentYear);
        chartManager.setNetSalary(isNetActive());
        mDataFormat = new MyYAxisValueFormatter(unit, addSign);
        // Year view has month-indexed bars and no starting selection. Month view maps every
        // selection to navMonth, so a long press anywhere offers that month.
        if (yearPeriod) {
            mChart.setData(chartManager.getBarData(label, unit, addSign));
            mChartMonthIndexed = true;
            selectedMonth = -1;
            mChartFixedMonth = -1;
        } else {
            mChart.setData(chartManager.getMonthBarData(navMonth, label, unit, addSign));
            mChartMonthIndexed = false;
            selectedMonth = navMonth;
            mChartFixedMonth = navMonth;
        }
        // Shows every x-axis label rather than letting the chart skip some.
        mChart.getXAxis().setLabelsToSkip(0);
        // Both axes get the new formatter, so their labels match the unit of the bars.
        leftAxis.setValueFormatter(mDataFormat);
        rightAxis.setValueFormatter(mDataFormat);
        mChart.invalidate();
        // The stat cards read from the chartManager just built, so this must come after it.
        updateSummary();
    }

    /** Logs which chart is shown; the period is only reported as "year" for period-aware views. */
    private void logChartViewed(String chartType, boolean periodAware) {
        // Views that pass periodAware false are always logged with period month, even when the
        // year toggle is checked.
        Bundle params = new Bundle();
        params.putString("chart_type", chartType);
        params.putString("period",
                (periodAware && yearPeriod) ? "year"
                        : "month");
        params.putString("net_mode", String.valueOf(isNetActive()));
        AnalyticsHelper.logEvent("chart_viewed", params);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        // Nothing happens without a selected month. Confirming saves it under the same per-work
        // month key that initPeriodControls reads, then closes the screen.
        if (selectedMonth != -1) {
            new DialogConfirm(getContext(), R.drawable.icn_chart, getContext().getResources().getString(R.string.notice),
                    getContext().getResources().getString(R.string.moveTo) + " " + getContext().getResources().getStringArray(R.array.monthsArray)[selectedMonth] + "?",
                    getContext().getResources().getString(R.string.yes),
                    getContext().getResources().getString(R.string.no), () -> {
                        new MySharedPreferences(getContext()).putInt(mWorkName + "month", selectedMonth);
                        finish();
                    }, null).show();
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }


    /**
     * Hides the period controls and draws cumulative data for currentYear as a currency line. The
     * bar selection fields are left alone, since the bar chart is hidden.
     */
    public void setByCumulative() {
        App.getInstance().trackEvent("Chart screen", "Show chart cumulative", "");
        periodControlsActive = false;
        logChartViewed("cumulative", false);
        showChart(mLineChart);
        chartManager = new ChartManager(this, ChartManager.CHART_TYPE.CUMULATIVE, mWorkName, currentYear);
        mLineChart.setData(chartManager.getCumulativeLineData(getResources().getString(R.string.chart_cumulative), moneySymbol));
        mLineChart.animateX(DURATION);
    }

    /**
     * Hides the period controls and shows hours per weekday on the shared bar chart. Since the
     * chart is not month-indexed and the fixed month is -1, any selection gives -1 and long
     * presses do nothing.
     */
    public void setByWeekday() {
        App.getInstance().trackEvent("Chart screen", "Show chart by weekday", "");
        periodControlsActive = false;
        logChartViewed("weekday", false);
        showChart(mChart);
        mChart.setDrawValueAboveBar(true);
        mChartMonthIndexed = false;
        mChartFixedMonth = -1;
        selectedMonth = -1;
        String unit = getResources().getString(R.string.short_hour);
        chartManager = new ChartManager(this, ChartManager.CHART_TYPE.WEEKDAY, mWorkName, currentYear);
        mDataFormat = new MyYAxisValueFormatter(unit, true);
        mChart.setData(chartManager.getBarData(getResources().getString(R.string.chart_weekday), unit, true));
        leftAxis.setValueFormatter(mDataFormat);
        rightAxis.setValueFormatter(mDataFormat);
        mChart.animateY(DURATION);
    }

    /**
     * Values are drawn inside the stacked bars rather than above them. With month-indexed
     * selection, a long press on a month's bar offers that month. The two legend labels name the
     * two stacked series.
     */
    public void setByOvertime() {
        App.getInstance().trackEvent("Chart screen", "Show chart by overtime", "");
        periodControlsActive = false;
        logChartViewed("overtime", false);
        showChart(mChart);
        mChart.setDrawValueAboveBar(false);
        mChartMonthIndexed = true;
        mChartFixedMonth = -1;
        String unit = getResources().getString(R.string.short_hour);
        chartManager = new ChartManager(this, ChartManager.CHART_TYPE.OVERTIME, mWorkName, currentYear);
        mDataFormat = new MyYAxisValueFormatter(unit, true);
        String[] legend = new String[]{getResources().getString(R.string.chart_overtime_125),
                getResources().getString(R.string.chart_overtime_150)};
        mChart.setData(chartManager.getOvertimeStackedData(legend, unit));
        leftAxis.setValueFormatter(mDataFormat);
        rightAxis.setValueFormatter(mDataFormat);
        mChart.animateY(DURATION);
    }

    /**
     * Fills the pie with the net label first, then the five deductions in the same order
     * buildDeductionsText uses.
     */
    public void setByGrossNet() {
        App.getInstance().trackEvent("Chart screen", "Show chart gross/net", "");
        periodControlsActive = false;
        logChartViewed("gross_net", false);
        showChart(mPieChart);
        chartManager = new ChartManager(this, ChartManager.CHART_TYPE.GROSS_NET, mWorkName, currentYear);
        String[] parties = new String[]{
                getResources().getString(R.string.calcNeto),
                getResources().getString(R.string.IncomeTax),
                getResources().getString(R.string.SocialSecurity),
                getResources().getString(R.string.healthInsurance),
                getResources().getString(R.string.Pension),
                getResources().getString(R.string.EducationFund)
        };
        mPieChart.setData(chartManager.getGrossNetPieData(parties));
        mPieChart.animateY(DURATION);
    }

}
