/*
 * Robolectric tests of the report screen and of the chart screen opened from its menu, all over
 * the same four March 2026 rows. Two are morning shifts of 8 h and 10 h paid 320 and 420, one is a
 * sick day at 200, and one a vacation day at 250. The month test passes the rows in through the
 * intent. The year test makes the screen query the database itself and waits for the result. The
 * chart test follows the menu's intent into the chart screen and steps through its segments. Every
 * expected total is a sum of these rows: 4 days, 18 hours and 320 + 420 + 200 + 250 = 1190.
 */
package com.dorralix.report;

import static com.dorralix.report.ReportTestSupport.WORK;
import static com.dorralix.report.ReportTestSupport.addWork;
import static com.dorralix.report.ReportTestSupport.march;
import static com.dorralix.report.ReportTestSupport.shift;
import static com.dorralix.report.ReportTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.worksclocks.Activity_Chart;
import com.dorralix.worksclocks.Activity_Report;
import com.dorralix.worksclocks.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The period report with its totals and net, and the charts opened from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Application context, set again before each test and used for the database, the preferences
     * and the strings.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The settings are stored first, then the four rows, each written straight to the
        // database.
        addWork(ctx);
        shift(ctx, 2, 8, 0, 16, 0, 8, 0, ShiftTypeKeyWord.MORNING, 320f);
        shift(ctx, 3, 8, 0, 18, 0, 10, 0, ShiftTypeKeyWord.MORNING, 420f);
        // Sick and vacation rows have zero times, so they count toward days and money but not
        // toward hours.
        shift(ctx, 4, 0, 0, 0, 0, 0, 0, ShiftTypeKeyWord.SICK, 200f);
        shift(ctx, 9, 0, 0, 0, 0, 0, 0, ShiftTypeKeyWord.VACATION, 250f);
    }

    /**
     * Reads a view's text as a String so it can be compared with plain strings.
     */
    private static String text(Activity_Report a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The extras the list screen sends for one month. */
    private Intent monthIntent() {
        Intent i = new Intent(ctx, Activity_Report.class);
        i.putExtra(Activity_Report.K_CURRENT_MONTH_NAME, "March");
        i.putExtra(Activity_Report.K_CURRENT_MONTH, 3);
        i.putExtra(Activity_Report.K_CURRENT_YEAR, "2026");
        // The rows themselves go in as an extra, so this report works from them without querying.
        i.putExtra(Activity_Report.K_CURRENT_DATA, march(ctx));
        return i;
    }

    @Test
    public void monthReportCountsDaysHoursAndMoney() {
        Activity_Report a = Robolectric.buildActivity(Activity_Report.class, monthIntent()).setup().get();
        // All four rows count as days, split into 2 work days, 1 sick day and 1 free day.
        assertEquals("4", text(a, R.id.dial_daysReports));
        assertEquals("2", text(a, R.id.dial_rDayCount));
        assertEquals("1", text(a, R.id.dial_rSickCount));
        assertEquals("1", text(a, R.id.dial_rFreeCount));
        // 1190 appears with a grouping comma; the full text is passed as the failure message.
        assertTrue(text(a, R.id.dial_rPrice), text(a, R.id.dial_rPrice).contains("1,190"));
        assertTrue(text(a, R.id.dial_rTotalHours), text(a, R.id.dial_rTotalHours).startsWith("18"));
        // one card for the morning shifts: 2 shifts, 18 h at the base rate
        RecyclerView cards = a.findViewById(R.id.report_shift_list);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertTrue(a.getTitle().toString().contains("March 2026"));
        // the net toggle is for Israeli users only
        assertEquals(View.GONE, a.findViewById(R.id.btnBrutoNeto).getVisibility());
    }

    @Test
    public void yearReportFromTheDatabaseShowsGrossThenNet() throws Exception {
        // The he_IL locale is stored under "local" here; the month test does not set it and
        // expects the net toggle to be gone.
        new MySharedPreferences(ctx).putString("local", "he_IL");
        Intent i = new Intent(ctx, Activity_Report.class);
        i.putExtra(Activity_Report.K_CURRENT_MONTH_NAME, "");
        i.putExtra(Activity_Report.K_CURRENT_YEAR, "2026");
        // The intent carries no rows. With this flag the screen loads the year from the database
        // off the main thread, so the test pumps the main looper until the day count shows.
        i.putExtra(Activity_Report.K_REQUERY_YEAR, true);
        Activity_Report a = Robolectric.buildActivity(Activity_Report.class, i).setup().get();
        waitFor(() -> "4".equals(text(a, R.id.dial_daysReports)));
        assertEquals("4", text(a, R.id.dial_daysReports));
        String gross = text(a, R.id.dial_rPrice);

        // The first click switches to net. The label changes, the deduction card appears with a
        // pension line, and the price differs from the gross figure.
        a.findViewById(R.id.btnBrutoNeto).performClick();
        assertEquals(ctx.getString(R.string.calcNeto), text(a, R.id.textBrutoNeto));
        assertEquals(View.VISIBLE, a.findViewById(R.id.report_deduct_card).getVisibility());
        assertTrue(text(a, R.id.dial_rMinusNeto).contains(ctx.getString(R.string.Pension)));
        assertTrue(!gross.equals(text(a, R.id.dial_rPrice)));

        // A second click brings back exactly the gross text and hides the card again.
        a.findViewById(R.id.btnBrutoNeto).performClick();
        assertEquals(gross, text(a, R.id.dial_rPrice));
        assertEquals(View.GONE, a.findViewById(R.id.report_deduct_card).getVisibility());
    }

    @Test
    public void chartsFromTheReportMenuShowThePeriodsShifts() {
        new MySharedPreferences(ctx).putString("local", "he_IL");
        Activity_Report report = Robolectric.buildActivity(Activity_Report.class, monthIntent()).setup().get();
        // The menu item must be handled. Its recorded intent is then built into the chart
        // activity, so the chart gets the same period and rows.
        assertTrue(shadowOf(report).clickMenuItem(R.id.action_open_chart));
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(Activity_Chart.class.getName(), open.getComponent().getClassName());
        Activity_Chart c = Robolectric.buildActivity(Activity_Chart.class, open).setup().get();

        // hours of March, one bar a day, the last day first
        HorizontalBarChart bars = c.findViewById(R.id.chart1);
        // One bar per March day with the last day first, so day d sits at index 31 − d. Day 2 is
        // at index 29 with 8 h, and day 3 is at index 28 with 10 h.
        List<BarEntry> days = bars.getData().getDataSets().get(0).getEntries();
        assertEquals(31, days.size());
        assertEquals(8f, days.get(31 - 2).getVal(), 0.01f);
        assertEquals(10f, days.get(31 - 3).getVal(), 0.01f);
        assertEquals("18", ((TextView) c.findViewById(R.id.chart_stat_hours_value)).getText().toString());

        // In the year view there are twelve months in reverse order, so March sits at index 12 − 3
        // = 9 and holds all 18 h.
        c.findViewById(R.id.chart_period_year).performClick();
        List<BarEntry> months = bars.getData().getDataSets().get(0).getEntries();
        assertEquals(12, months.size());
        assertEquals(18f, months.get(12 - 3).getVal(), 0.01f);

        c.findViewById(R.id.chart_segment_days).performClick();
        // The days metric for March counts all 4 rows, sick and vacation included.
        assertEquals(4f, bars.getData().getDataSets().get(0).getEntries().get(12 - 3).getVal(), 0.01f);

        c.findViewById(R.id.chart_segment_salary).performClick();
        assertEquals(1190f, bars.getData().getDataSets().get(0).getEntries().get(12 - 3).getVal(), 0.01f);

        c.findViewById(R.id.chart_segment_overtime).performClick();
        // Each overtime entry carries two stacked values.
        assertEquals(2, bars.getData().getDataSets().get(0).getEntries().get(0).getVals().length);

        c.findViewById(R.id.chart_segment_weekday).performClick();
        assertEquals(7, bars.getData().getDataSets().get(0).getEntries().size());

        c.findViewById(R.id.chart_segment_cumulative).performClick();
        LineChart line = c.findViewById(R.id.chart_line);
        assertEquals(View.VISIBLE, line.getVisibility());
        List<Entry> running = line.getData().getDataSets().get(0).getEntries();
        // The cumulative line has one point per day of 2026, which is not a leap year. Its last
        // point, at index 364, is the year's total pay of 1190.
        assertEquals(365, running.size());
        assertEquals(1190f, running.get(364).getVal(), 0.01f);

        c.findViewById(R.id.chart_segment_grossnet).performClick();
        PieChart pie = c.findViewById(R.id.chart_pie);
        assertNotNull(pie.getData());
        // The pie's first slice is labelled with the net string.
        assertEquals(ctx.getString(R.string.calcNeto), pie.getData().getXVals().get(0));
    }
}
