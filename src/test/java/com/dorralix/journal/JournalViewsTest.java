/*
 * Exercises the journal list page under Robolectric. setUp seeds one work with two shifts and
 * waits until the list adapter shows two groups. Each test then taps views in the fragment, or in
 * the dialogs and windows it opens, and checks what is shown or which activity was started. Swipes
 * are built as raw MotionEvents on the day sheet, and the floating button's options are found by
 * their order among the frame's children. Every step that posts work is followed by idle so the
 * assertions see the settled state.
 */
package com.dorralix.journal;

import static com.dorralix.journal.JournalTestSupport.addShift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorralix.CustomViews.ListView.ListZoom;
import com.dorralix.CustomViews.MonthMiniView;
import com.dorralix.Dialog.DialogDayShifts;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.Activity_About;
import com.dorralix.worksclocks.Activity_AddManually;
import com.dorralix.worksclocks.Activity_Report;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.FragmentBaseContainer;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

/** The journal page's calendar and year views, pinch zoom, floating button and floating calculator. */
@RunWith(RobolectricTestRunner.class)
public class JournalViewsTest {

    private Context context;
    private FragList f;
    private ExpandableListView lv;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        JournalTestSupport.addWork(context);
        addShift(context, 5, 3, 8, 8, "note");
        addShift(context, 6, 3, 8, 8, "");
        f = JournalTestSupport.openList();
        lv = f.getView().findViewById(R.id.listShifts);
        // Two groups match the two seeded shifts on different days. Waiting for them means the
        // background load has finished before any test begins.
        JournalTestSupport.waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 2);
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and meta state are 0; only the action and the coordinates are used by the
        // views under test.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A finger across the sheet over the view `onId`, to the left (-1) or to the right (1). */
    private static void swipe(View sheet, int direction, int onId) throws Exception {
        // The finger starts 5 px in from the edge it moves away from, so a left swipe (-1) starts
        // near the right edge.
        float w = sheet.getWidth(), from = direction < 0 ? w - 5 : 5;
        // The touch height is the target view's top plus 10 px, so it lands on that view inside
        // the sheet.
        float y = ShadowDialog.getLatestDialog().findViewById(onId).getTop() + 10f;
        sheet.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from, y));
        // Five equal moves cover the width minus 10. For example, a width of 400 gives steps of 78
        // px, ending 5 px from the far edge, which is where ACTION_UP is sent.
        for (int i = 1; i <= 5; i++) sheet.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from + direction * i * (w - 10) / 5, y));
        sheet.dispatchTouchEvent(event(MotionEvent.ACTION_UP, w - from, y));
        JournalTestSupport.idle();
        // Advancing the clock by a second lets any slide that follows the swipe run to its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void calendarDayOpensSheetThatSwipesDays_yearShowsTwelveMonths() throws Exception {
        // The first click of the view-mode button shows the calendar box; a second click later
        // switches to the year view.
        f.getView().findViewById(R.id.listBtnViewMode).performClick();
        JournalTestSupport.idle();
        GridView grid = f.getView().findViewById(R.id.listCalendar);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.listCalendarBox).getVisibility());
        // March 2026 starts on a Sunday, so the 5th is cell 4
        assertEquals(35, grid.getAdapter().getCount());
        // Tapping a day opens DialogDayShifts for that day, and its title ends with day/month.
        grid.performItemClick(null, 4, 4);
        JournalTestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDayShifts);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.daySheetSwipe);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.daySheetTitle);
        assertTrue(title.getText().toString().endsWith("5/3"));
        // A sheet with no width would make the swipe distances meaningless, so the layout is
        // checked first.
        assertTrue("sheet width " + sheet.getWidth(), sheet.getWidth() > 100);
        // on the day's row, then on the next, empty day's text and back
        swipe(sheet, -1, R.id.daySheetList);
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("6/3"));
        swipe(sheet, -1, R.id.daySheetList);
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("7/3"));
        // A right swipe (1) moves one day back, here from the empty 7th to the 6th.
        swipe(sheet, 1, R.id.daySheetEmpty);
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("6/3"));
        ShadowDialog.getLatestDialog().dismiss();

        // The second click moves to the year view, and that mode is saved to preferences as
        // MODE_YEAR.
        f.getView().findViewById(R.id.listBtnViewMode).performClick();
        JournalTestSupport.idle();
        ViewGroup year = f.getView().findViewById(R.id.listYearContainer);
        int minis = 0;
        for (int i = 0; i < year.getChildCount(); i++) if (year.getChildAt(i) instanceof MonthMiniView) minis++;
        assertEquals(12, minis);
        assertEquals(ListZoom.MODE_YEAR, ListZoom.loadViewMode(new MySharedPreferences(context)));
    }

    @Test
    public void zoomPastThresholdTurnsRowsIntoCardsAndBack_saved() throws Exception {
        // At 1.6 the rows become cards and at 1.3 they are rows again, so the switch point lies
        // between those two scales. With true passed, loadScale then reads back 1.6.
        f.applyZoom(1.6f, true);
        JournalTestSupport.idle();
        assertNotNull(lv.findViewById(R.id.card_root));
        assertEquals(1.6f, ListZoom.loadScale(new MySharedPreferences(context)), 0.001f);
        f.applyZoom(1.3f, true);
        JournalTestSupport.idle();
        assertNotNull(lv.findViewById(R.id.row_header_container));
        assertEquals(null, lv.findViewById(R.id.card_root));
    }

    /** Opens the floating button's menu and taps the option with the given id (0..5, in order). */
    private void fabOption(int id) throws Exception {
        // The main button is taken as the last ImageButton child of the frame. The options are the
        // children holding an icon_container, counted in child order.
        ViewGroup frame = f.getView().findViewById(R.id.listFabFrame);
        View fab = null;
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof android.widget.ImageButton) fab = frame.getChildAt(i);
        fab.performClick();
        JournalTestSupport.idle();
        int n = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            View opt = frame.getChildAt(i);
            // n++ compares before it increments, so id 0 picks the first option.
            if (opt.findViewById(R.id.icon_container) != null && n++ == id) {
                opt.performClick();
                break;
            }
        }
        JournalTestSupport.idle();
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each start is seen by exactly
        // one call.
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        return i.getComponent().getClassName();
    }

    @Test
    public void floatingButtonOptions() throws Exception {
        fabOption(0);
        Intent report = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Activity_Report.class.getName(), report.getComponent().getClassName());
        // The report receives the shown month, 3, from the period that addWork saved.
        assertEquals(3, report.getIntExtra(Activity_Report.K_CURRENT_MONTH, -1));
        fabOption(2);
        assertEquals(FragmentBaseContainer.class.getName(), started());
        fabOption(4);
        assertEquals(Activity_About.class.getName(), started());
        fabOption(5);
        assertEquals(Activity_AddManually.class.getName(), started());
        // Option 1 asks for confirmation. Its positive button empties the list, which is awaited
        // through the adapter's group count.
        fabOption(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        JournalTestSupport.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals(0, lv.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void floatingCalculatorComputesTypedExpression() throws Exception {
        // Overlay permission is granted through the shadow settings before option 3 opens the
        // floating calculator window.
        ShadowSettings.setCanDrawOverlays(true);
        int before = JournalTestSupport.windows(f.getActivity()).size();
        fabOption(3);
        List<View> windows = JournalTestSupport.windows(f.getActivity());
        assertEquals(before + 1, windows.size());
        View calc = windows.get(windows.size() - 1);
        // 2 + 3 × 4 giving 14 shows multiplication is done before addition; working left to right
        // would give 20.
        for (int key : new int[]{R.id.two, R.id.plus, R.id.three, R.id.multiply, R.id.four, R.id.equals})
            calc.findViewById(key).performClick();
        assertEquals("14", ((TextView) calc.findViewById(R.id.outputView)).getText().toString());
        calc.findViewById(R.id.closeCalculator).performClick();
        // Closing the calculator removes its window, so the count returns to its earlier value.
        assertEquals(before, JournalTestSupport.windows(f.getActivity()).size());
    }
}
