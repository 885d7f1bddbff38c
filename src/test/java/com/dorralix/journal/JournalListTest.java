/*
 * FragList is driven through its views inside a host activity opened by JournalTestSupport, after
 * setUp has stored the test work. Shifts are seeded straight into the database first, and the
 * fragment loads them on its own schedule. Each check waits until the adapter's group count
 * matches before reading rows, so assertions never see a half-loaded list. Spinners, row buttons
 * and long-press menus are pressed as a user would. Outcomes are read both from the list and from
 * DbHandler, and several checks go through FragList's static methods.
 */
package com.dorralix.journal;

import static com.dorralix.journal.JournalTestSupport.addShift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorralix.Dialog.DialogBonus;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;
import com.dorralix.worksclocks.Activity_AddManually;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The journal page: FragList in a host activity, loading, filtering and acting on the current work's shifts. */
@RunWith(RobolectricTestRunner.class)
public class JournalListTest {

    private Context context;
    private FragList f;
    private ExpandableListView lv;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        JournalTestSupport.addWork(context);
    }

    /**
     * Shifts must be stored before this call, since the list loads when opened. f and lv are
     * replaced on each call.
     */
    private void open(int expectedRows) throws Exception {
        f = JournalTestSupport.openList();
        lv = f.getView().findViewById(R.id.listShifts);
        waitRows(expectedRows);
    }

    /**
     * Polls until an adapter exists with exactly n groups, then asserts again so that a wait
     * ending without a match reports the counts.
     */
    private void waitRows(int n) throws Exception {
        JournalTestSupport.waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == n);
        assertEquals(n, lv.getExpandableListAdapter().getGroupCount());
    }

    /**
     * Each group of the adapter is one shift.
     */
    private ClockModel row(int i) {
        return (ClockModel) lv.getExpandableListAdapter().getGroup(i);
    }

    private String text(int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private void pick(int spinnerId, int position) throws Exception {
        ((Spinner) f.getView().findViewById(spinnerId)).setSelection(position);
        JournalTestSupport.idle();
    }

    private static void clickLabel(Dialog d, String label) {
        clickText(d.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search from v. The first TextView whose text equals the label is clicked, and
     * its performClick result is returned. A match with no click listener returns false, and the
     * search goes on.
     */
    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    /**
     * Reads March 2026 straight from the database, past the fragment, to check what was saved.
     */
    private List<ClockModel> march() {
        return new DbHandler(context).getAll(3, 2026, JournalTestSupport.WORK, DbHandler.SORT_LIST.DATE, "");
    }

    @Test
    public void monthShiftsLoadWithSummary_emptyMonthShowsEmptyState() throws Exception {
        // The fifth value is the length: 8 + 4 = 12 hours in the summary.
        addShift(context, 5, 3, 8, 8, "");
        addShift(context, 2, 3, 9, 4, "late");
        open(2);
        // Day 2 was stored second yet comes first: the list is in date order.
        assertEquals(2, row(0).getDateDay());
        assertTrue(text(R.id.listTxWage), text(R.id.listTxWage).contains("480"));
        assertTrue(text(R.id.listTxHours), text(R.id.listTxHours).contains("12"));
        assertTrue(text(R.id.listTxShifts).endsWith("2"));
        assertEquals(View.GONE, f.getView().findViewById(R.id.listEmpty).getVisibility());

        // Spinner position matches the month number. Position 4 loads April, which is empty, and
        // saves 4 under the work's month key.
        pick(R.id.listSpMonth, 4);
        waitRows(0);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.listEmpty).getVisibility());
        assertEquals(4, new MySharedPreferences(context).getInt(JournalTestSupport.WORK + "month"));
    }

    @Test
    public void monthAndYearPickers_wholeYear_customPayPeriod() throws Exception {
        addShift(context, 5, 3, 8, 8, "");
        addShift(context, 12, 4, 8, 8, "");
        addShift(context, 20, 4, 8, 8, "");
        open(1);
        // Position 0 is the whole year, so both April shifts join the March one.
        pick(R.id.listSpMonth, 0);
        waitRows(3);
        assertTrue(FragList.isYearDisplayStatic());
        // Year position 5 is saved as 2025, where nothing was seeded.
        pick(R.id.listSpYear, 5);
        waitRows(0);
        assertEquals(2025, new MySharedPreferences(context).getIntYear(JournalTestSupport.WORK + "year"));

        // pay period from the 10th of the month to the 15th of the next one
        MySharedPreferences p = new MySharedPreferences(context);
        p.putInt(JournalTestSupport.WORK + "fromDay", 10);
        p.putInt(JournalTestSupport.WORK + "toDay", 15);
        p.putBoolean(JournalTestSupport.WORK + "customList", true);
        // The preferences are written before the spinners change, so the reload they cause reads
        // the custom period. Position 6 returns to 2026. March then runs from 10 March to 15
        // April, so only the 12 April shift fits, not 5 March or 20 April.
        pick(R.id.listSpYear, 6);
        pick(R.id.listSpMonth, 3);
        waitRows(1);
        assertEquals(12, row(0).getDateDay());
    }

    @Test
    public void sortFilterAndNoteSearch_backLeavesSearch() throws Exception {
        addShift(context, 3, 3, 8, 4, "");
        addShift(context, 4, 3, 8, 9, "bring keys");
        addShift(context, 5, 3, 8, 6, "");
        // march() is in date order, so index 2 is day 5.
        new DbHandler(context).markAsPaid(march().get(2).getId(), true);
        open(3);
        // Sort spinner positions follow the SORT_LIST order, so ordinal() picks each mode.
        pick(R.id.listSpSort, DbHandler.SORT_LIST.SALARY.ordinal());
        waitRows(3);
        // The count stays 3 after re-sorting, so the wait is on the first row instead. Day 4, the
        // 9-hour shift, pays most.
        JournalTestSupport.waitFor(() -> row(0).getDateDay() == 4);
        assertEquals(4, row(0).getDateDay());
        pick(R.id.listSpSort, DbHandler.SORT_LIST.PAID.ordinal());
        waitRows(1);
        assertEquals(5, row(0).getDateDay());

        // Comment sort shows a search bar, and text typed in it filters rows by comment.
        pick(R.id.listSpSort, DbHandler.SORT_LIST.COMMENTS.ordinal());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.listSearchBar).getVisibility());
        ((EditText) f.getView().findViewById(R.id.listEdSearch)).setText("keys");
        waitRows(1);
        assertEquals("bring keys", row(0).getComment());
        // Leaving search returns true once, turns comment sorting off and reloads all three rows.
        // With nothing left to leave, it returns false.
        assertTrue(FragList.exitSearchMode());
        assertFalse(FragList.IS_SORTED_BY_COMMENT());
        waitRows(3);
        assertFalse(FragList.exitSearchMode());
    }

    @Test
    public void expandedRow_bonusNoteInfoEditAndDelete() throws Exception {
        addShift(context, 5, 3, 8, 8, "");
        open(1);
        int id = row(0).getId();
        // A click on group 0 expands it, after which the row's action buttons can be found through
        // lv.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        JournalTestSupport.idle();
        assertTrue(lv.isGroupExpanded(0));
        // Collapses the open group and reports it; the second call has nothing to collapse.
        assertTrue(FragList.collapseExpandedIfAny());
        assertFalse(FragList.collapseExpandedIfAny());
        // Expanded again for the button checks.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        JournalTestSupport.idle();

        lv.findViewById(R.id.row_addMoney).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBonus);
        ShadowDialog.getLatestDialog().dismiss();
        // The info view shows up as a new window rather than as a dialog, so window counts are
        // compared before and after.
        int windows = JournalTestSupport.windows(f.getActivity()).size();
        lv.findViewById(R.id.row_showInfo).performClick();
        assertEquals(windows + 1, JournalTestSupport.windows(f.getActivity()).size());

        // The first click opens the comment for editing; the second saves it to the database.
        lv.findViewById(R.id.row_btnComment).performClick();
        ((EditText) lv.findViewById(R.id.row_txComments)).setText("sign sheet");
        lv.findViewById(R.id.row_btnComment).performClick();
        assertEquals("sign sheet", march().get(0).getComment());

        lv.findViewById(R.id.row_edit).performClick();
        // Edit starts Activity_AddManually with the row's database id; the -1 default would mean
        // no id was passed.
        Intent edit = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Activity_AddManually.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_EDIT_POSITION_DAY, -1));

        // Removal asks for confirmation and the delete lands later, hence the wait.
        lv.findViewById(R.id.row_btnRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnPositive).performClick();
        JournalTestSupport.waitFor(() -> march().isEmpty());
        assertTrue(march().isEmpty());
    }

    @Test
    public void rowMenuMarksPaidAndRemote() throws Exception {
        addShift(context, 5, 3, 8, 8, "");
        open(1);
        // A long press opens the action dialog; a new one is opened for each action.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        clickLabel(ShadowDialog.getLatestDialog(), context.getString(R.string.markAsPaid));
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        clickLabel(ShadowDialog.getLatestDialog(), context.getString(R.string.markAsRemotely));
        // Both flags reach the database and the adapter's row object.
        assertEquals(1, march().get(0).getPaid());
        assertEquals(1, march().get(0).getRemotely());
        assertEquals(1, row(0).getPaid());
    }

    @Test
    public void multiSelect_selectAllClearExit_bulkPaid() throws Exception {
        addShift(context, 3, 3, 8, 8, "");
        addShift(context, 4, 3, 8, 8, "");
        addShift(context, 5, 3, 8, 8, "");
        open(3);
        // Before select mode starts there is nothing to exit.
        assertFalse(FragList.exitSelectModeIfActive());
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        // Choosing select enters select mode. Clearing keeps the mode with no rows chosen, so the
        // tap on row 1 selects just that row.
        clickLabel(ShadowDialog.getLatestDialog(), context.getString(R.string.select));
        FragList.clearSelectionKeepMode();
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        // In select mode the long-press dialog title starts with the selected count, 1 here.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.actionList_title)).getText().toString().startsWith("1"));
        ShadowDialog.getLatestDialog().dismiss();
        // All three rows are then selected and marked paid in one action.
        FragList.selectAllInCurrentList();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        clickLabel(ShadowDialog.getLatestDialog(), context.getString(R.string.markAsPaid));
        for (ClockModel c : march()) assertEquals(1, c.getPaid());
        // The bulk action has also left select mode.
        assertFalse(FragList.exitSelectModeIfActive());
    }
}
