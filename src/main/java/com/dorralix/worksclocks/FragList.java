/*
 * Shows the current work's shifts for one month or the whole year as an expandable list, a month
 * grid or twelve mini months, and lets the user change period, sort, search comments, multi-select
 * rows and act on them. Header changes store month and year per work in the preferences, load()
 * starts a TaskList, and onFinishedLoadData keeps the result in mData and calls render(), which
 * picks the view through currentMode(). The live instance sits in a static field so the static
 * entry points can reach it, and they do nothing while no view exists. One-shot static flags are
 * raised before a load and consumed by the next render. mSyncing mutes the spinner and search
 * listeners while this code sets them itself.
 */
package com.dorralix.worksclocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorralix.CustomViews.ListView.ExpandableListViewWithScroller;
import com.dorralix.CustomViews.ListView.ListZoom;
import com.dorralix.CustomViews.ListView.PinchDetector;
import com.dorralix.CustomViews.ListView.PinchGridView;
import com.dorralix.CustomViews.MonthMiniView;
import com.dorralix.CustomViews.fab.FabManager;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Dialog.DialogDayShifts;
import com.dorralix.Interfaces.OnDetectScrollListener;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.adapters.AdapterCalendar;
import com.dorralix.adapters.AdapterDates;
import com.dorralix.adapters.AdapterWorkingDay;
import com.dorralix.calculator.FloatingCalculator;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ModelCalendar;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.SpinnerType;
import com.dorralix.ui_helper.Utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Page 0 of MainActivity's pager: the journal of the current work's shifts for the chosen month
 * or year, as a list, a month calendar or a year of mini months, with the bottom summary.
 * Callers reach it only through static members, so every static member is null-safe.
 */
public class FragList extends Fragment implements TaskList.OnFinishTaskListListener,
        FabManager.setOnFabClickListener, OnDetectScrollListener, AdapterView.OnItemSelectedListener {

    /**
     * Shared by every instance. Its ordinal doubles as the sort spinner row, because
     * onItemSelected maps a position straight to values()[position], so the enum order and the
     * R.array.journalSort order must match.
     */
    public static DbHandler.SORT_LIST sortBy = DbHandler.SORT_LIST.DATE;
    /**
     * Null while not searching, an empty string right after entering search, then the trimmed text
     * after each edit.
     */
    public static String mSearchKeyWord;
    /**
     * Set in onCreateView and again in onResume, and cleared in onDestroyView only while it still
     * points to that instance, so an older view being torn down cannot erase a newer one.
     */
    private static FragList sInstance;
    /**
     * Consumed by renderList or renderCalendar. The year view never reads it, so a request made
     * there stays pending until the next list or month render.
     */
    private static boolean sScrollToTodayOnReload;
    /**
     * Read and cleared only by renderList, so outside the list view it stays set until the list is
     * shown again.
     */
    private static boolean sReloadInPlaceOnce;

    //region static entry points

    public static boolean IS_SORTED_BY_COMMENT() {
        return sortBy == DbHandler.SORT_LIST.COMMENTS;
    }

    /** Shown month, 1..12, or 0 for the whole year. */
    public static int getMonthPositionStatic() {
        // With no view this gives 0, the same value as the whole-year period.
        return sInstance != null ? sInstance.mMonth : 0;
    }

    public static boolean isYearDisplayStatic() {
        // Year display follows the period (month 0), not the chosen view mode.
        return sInstance != null && sInstance.mMonth == 0;
    }

    /** Re-reads month and year from the preferences; true when the shown period changed and needs a reload. */
    public static boolean syncHeaderSelection() {
        return sInstance != null && sInstance.syncHeader();
    }

    public static void requestScrollToTodayOnReload(boolean wasYearDisplay) {
        // Only raises the flag; the scroll happens in the render that follows the next delivered
        // load.
        sScrollToTodayOnReload = true;
    }

    public static void scrollListToTodayNow(boolean wasYearDisplay) {
        // Works on the rows already shown, without reloading, and does nothing in the year view.
        if (sInstance != null) sInstance.scrollToToday();
    }

    /** The next delivered data keeps the scroll position, the open row and the selection. */
    public static void requestReloadInPlaceOnce() {
        sReloadInPlaceOnce = true;
    }

    public static boolean exitSelectModeIfActive() {
        // True only when select mode was on and has now been left.
        return sInstance != null && sInstance.exitSelectMode();
    }

    public static void selectAllInCurrentList() {
        // Adds every real shift among the shown rows; a no-op outside select mode.
        if (sInstance != null) sInstance.selectAll();
    }

    public static void clearSelectionKeepMode() {
        // Empties the selection but keeps select mode on; a no-op outside select mode.
        if (sInstance != null) sInstance.clearSelection();
    }

    public static boolean exitSearchMode() {
        // False when the list is not sorted by comment, since only that sort shows the search bar.
        return sInstance != null && sInstance.exitSearch();
    }

    public static boolean collapseExpandedIfAny() {
        // True when at least one row was open.
        return sInstance != null && sInstance.collapseExpanded();
    }

    public static void refreshRunningClockDisplay() {
        // In the list view this rebuilds the rows from mData without a database load, keeping the
        // scroll position.
        if (sInstance != null) sInstance.refreshRunningClock();
    }

    /** Opens the manual entry screen; month and year 0 mean no date is given. */
    public static void openManualActivity(Activity activity, String title, boolean isSickDay, int month, int year, boolean singleSave) {
        // Without an activity nothing is started.
        if (activity == null) return;
        Intent intent = new Intent(activity, Activity_AddManually.class);
        // A null title falls back to the standard add-manually title.
        intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_TITLE,
                title != null ? title : activity.getString(R.string.addManually));
        intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_IS_SICK_DAY, isSickDay);
        intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_CURRENT_MONTH, month);
        intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_CURRENT_YEAR, year);
        intent.putExtra(Activity_AddManually.K_MANUALLY_SINGLE_SAVE, singleSave);
        activity.startActivity(intent);
    }

    //endregion

    private MySharedPreferences pref;
    /**
     * Prefix of this screen's preference keys, e.g. work + "month"; syncHeader replaces it when
     * the current work changes.
     */
    private String work;
    /**
     * mMonth uses 1..12 with 0 for the whole year; mYear holds the year number itself, not its
     * spinner row.
     */
    private int mMonth, mYear;
    /** ListZoom view mode: 0 list, 1 month calendar, 2 year. */
    private int mViewMode;
    /**
     * Row zoom, always passed through ListZoom.clamp; written to the preferences only when a pinch
     * ends.
     */
    private float mScale;
    /**
     * True while spinners or the search text are set by this code; onItemSelected and the search
     * watcher return early while it is set.
     */
    private boolean mSyncing;

    private Spinner spMonth, spYear, spSort;
    private AdapterDates monthAdapter, yearAdapter, sortAdapter;
    private View searchBar, calendarBox, yearScroll;
    private EditText edSearch;
    private ExpandableListViewWithScroller lv;
    private PinchGridView grid;
    private LinearLayout yearContainer;
    private TextView txEmpty, txWage, txHours, txShifts;
    private RelativeLayout fabFrame;
    private FabManager fabManager;
    private FloatingCalculator calculator;

    private AdapterWorkingDay adapter;
    /**
     * The work the current adapter was built for; renderList builds a new adapter when the work
     * differs.
     */
    private String adapterWork;
    private AdapterCalendar calAdapter;
    /**
     * The list delivered by TaskList, replaced by reference on each delivery and never edited here
     * except for comment, paid and remote flags on its items.
     */
    private ArrayList<ClockModel> mData = new ArrayList<>();
    /**
     * The very list handed to AdapterWorkingDay, so it is cleared and refilled but never
     * reassigned; group index i in lv is element i here.
     */
    private final ArrayList<ClockModel> mShown = new ArrayList<>();
    /**
     * Ids of the selected shifts. Placeholder rows are never added, so ids found here belong to
     * stored shifts.
     */
    private final Set<Integer> mSelected = new HashSet<>();
    private boolean mSelectMode;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        sInstance = this;
        pref = new MySharedPreferences(requireContext());
        work = pref.getCurrentWorkName();
        // Runs first when this work has no stored month, so the reads below see whatever it
        // stores.
        if (!pref.containsKey(work + "month")) new RealDatePosition(requireContext()).refreshed(work);
        mMonth = pref.getInt(work + "month");
        mYear = pref.getIntYear(work + "year");
        // View mode and zoom are read before the views are built, so initList and the first render
        // use them.
        mViewMode = ListZoom.loadViewMode(pref);
        mScale = ListZoom.loadScale(pref);

        spMonth = root.findViewById(R.id.listSpMonth);
        spYear = root.findViewById(R.id.listSpYear);
        spSort = root.findViewById(R.id.listSpSort);
        searchBar = root.findViewById(R.id.listSearchBar);
        edSearch = root.findViewById(R.id.listEdSearch);
        lv = root.findViewById(R.id.listShifts);
        calendarBox = root.findViewById(R.id.listCalendarBox);
        grid = root.findViewById(R.id.listCalendar);
        yearScroll = root.findViewById(R.id.listYearScroll);
        yearContainer = root.findViewById(R.id.listYearContainer);
        txEmpty = root.findViewById(R.id.listEmpty);
        txWage = root.findViewById(R.id.listTxWage);
        txHours = root.findViewById(R.id.listTxHours);
        txShifts = root.findViewById(R.id.listTxShifts);
        fabFrame = root.findViewById(R.id.listFabFrame);

        // initHeader must follow the findViewById calls because selectSpinners works on the
        // spinners and adapters.
        initHeader(root);
        initList();
        initCalendar(root.findViewById(R.id.listCalendarHead));
        // When the floating buttons are turned off fabManager stays null, which the scroll
        // callbacks check.
        if (pref.getFabIsShowing()) fabManager = new FabManager(lv, fabFrame, getActivity(), this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading here, after onCreateView, ensures the views exist when the data arrives.
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment returning to the foreground takes the static slot back.
        sInstance = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sInstance == this) sInstance = null;
        // Detaches this instance from TaskList's listener slot only when it still holds this
        // instance.
        if (TaskList.mListInterfaceListener == this) TaskList.mListInterfaceListener = null;
        // Dropping the adapter makes the next renderList build a new one bound to the new lv.
        adapter = null;
    }

    /** Loads the shown period of the current work; the result arrives in onFinishedLoadData. */
    private void load() {
        // Without an activity no task starts and the old data stays.
        if (getActivity() == null) return;
        // Results come back through onFinishedLoadData, onUpdateBottomBarResult and listIsEmpty.
        new TaskList("FragList", getActivity(), true, this).execute();
    }

    //region header: month, year, sort, view mode, search

    private void initHeader(View root) {
        Activity act = requireActivity();
        // Row index equals mMonth, so row 0 is the whole-year entry and rows 1..12 the months.
        monthAdapter = new AdapterDates(SpinnerType.MONTH, getResources().getStringArray(R.array.journalMonths), act);
        // Rows are the strings in RealDatePosition.arrayYears, parsed back to numbers in
        // onItemSelected and stepPeriod.
        yearAdapter = new AdapterDates(SpinnerType.YEAR, RealDatePosition.arrayYears, act);
        sortAdapter = new AdapterDates(SpinnerType.SORT, getResources().getStringArray(R.array.journalSort), act);
        spMonth.setAdapter(monthAdapter);
        spYear.setAdapter(yearAdapter);
        spSort.setAdapter(sortAdapter);
        // Selecting before attaching the listeners keeps the initial selection from counting as a
        // user choice.
        selectSpinners();
        spMonth.setOnItemSelectedListener(this);
        spYear.setOnItemSelectedListener(this);
        spSort.setOnItemSelectedListener(this);

        ImageButton mode = root.findViewById(R.id.listBtnViewMode);
        mode.setColorFilter(MyStyle.baseColor);
        mode.setOnClickListener(v -> {
            // Cycles list 0, month 1, year 2, then back to 0; selection mode is left because only
            // the list shows checkmarks, and render() reuses mData without a new load.
            mViewMode = (mViewMode + 1) % 3;
            ListZoom.saveViewMode(pref, mViewMode);
            exitSelectMode();
            render();
        });

        // sortBy is static and can outlive the view, so a recreated view shows the search bar
        // again when comment sort is still active.
        if (IS_SORTED_BY_COMMENT()) searchBar.setVisibility(View.VISIBLE);
        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }

            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            public void afterTextChanged(Editable s) {
                // Every edited keystroke starts a new load with the trimmed text; text set by
                // hideSearchBar is ignored through mSyncing.
                if (mSyncing || !IS_SORTED_BY_COMMENT()) return;
                mSearchKeyWord = s.toString().trim();
                load();
            }
        });
        root.findViewById(R.id.listBtnSearchClose).setOnClickListener(v -> exitSearch());
    }

    private void selectSpinners() {
        // Both the adapters' highlighted rows and the spinners' selections are set so the dropdown
        // and the closed spinner agree.
        mSyncing = true;
        monthAdapter.setSelectedRow(mMonth);
        int yearPos = RealDatePosition.getCurrentYearPosition(mYear);
        yearAdapter.setSelectedRow(yearPos);
        sortAdapter.setSelectedRow(sortBy.ordinal());
        // If a spinner reports one of these selections after mSyncing is back to false, the
        // equality checks in onItemSelected still turn it into a no-op.
        spMonth.setSelection(mMonth, false);
        spYear.setSelection(yearPos, false);
        spSort.setSelection(sortBy.ordinal(), false);
        mSyncing = false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mSyncing) return;
        if (parent == spMonth) {
            // Reselecting the shown month does nothing, which avoids a useless reload.
            if (position == mMonth) return;
            mMonth = position;
            pref.putInt(work + "month", mMonth);
            periodChanged();
        } else if (parent == spYear) {
            // The row text is the year itself, so position k maps to
            // Integer.parseInt(arrayYears[k]).
            int year = Integer.parseInt(RealDatePosition.arrayYears[position]);
            if (year == mYear) return;
            mYear = year;
            pref.putInt(work + "year", mYear);
            // The row index is stored next to the year number.
            pref.putInt(work + "yearPosition", position);
            periodChanged();
        } else if (parent == spSort) {
            DbHandler.SORT_LIST picked = DbHandler.SORT_LIST.values()[position];
            if (picked == sortBy) return;
            // The sort row is highlighted at once, even for comments, where sortBy is only set
            // inside enterSearch.
            sortAdapter.setSelectedRow(position);
            if (picked == DbHandler.SORT_LIST.COMMENTS) {
                enterSearch();
            } else {
                sortBy = picked;
                // Leaving comment sort also drops the keyword so the next load is not filtered.
                mSearchKeyWord = null;
                hideSearchBar();
                load();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void periodChanged() {
        // Spinners first so they show the new period, then selection mode ends because its ids
        // belong to the old rows, then the toolbar chip, and the load last.
        selectSpinners();
        exitSelectMode();
        MainActivity.refreshToolbarDateChip();
        load();
    }

    /** One month forward (1) or back (-1); in the whole-year view one year. */
    public void stepPeriod(int step) {
        // The whole-year view anchors on January. Example: month 12 stepped by +1 gives month 1 of
        // the next year; month 0 stepped by -1 gives the previous year with the month left at 0.
        Calendar c = new GregorianCalendar(mYear, Math.max(mMonth, 1) - 1, 1);
        c.add(mMonth == 0 ? Calendar.YEAR : Calendar.MONTH, step);
        int year = c.get(Calendar.YEAR);
        // The first and last entries of arrayYears are taken as the bounds; a step beyond them
        // changes nothing.
        if (year < Integer.parseInt(RealDatePosition.arrayYears[0])
                || year > Integer.parseInt(RealDatePosition.arrayYears[RealDatePosition.arrayYears.length - 1])) return;
        // In the whole-year view the month stays 0, so only the year moves.
        if (mMonth != 0) mMonth = c.get(Calendar.MONTH) + 1;
        mYear = year;
        pref.putInt(work + "month", mMonth);
        pref.putInt(work + "year", mYear);
        pref.putInt(work + "yearPosition", RealDatePosition.getCurrentYearPosition(mYear));
        periodChanged();
    }

    private boolean syncHeader() {
        String newWork = pref.getCurrentWorkName();
        int month = pref.getInt(newWork + "month");
        int year = pref.getIntYear(newWork + "year");
        // A switch of work counts as a change even when month and year match.
        boolean changed = month != mMonth || year != mYear || !newWork.equals(work);
        work = newWork;
        mMonth = month;
        mYear = year;
        // Fields and spinners are refreshed even when nothing changed.
        selectSpinners();
        return changed;
    }

    private void enterSearch() {
        // sortBy is set before load(), so the first load already uses comment sort with an empty
        // keyword.
        sortBy = DbHandler.SORT_LIST.COMMENTS;
        mSearchKeyWord = "";
        searchBar.setVisibility(View.VISIBLE);
        edSearch.requestFocus();
        Utils.openKeyboard(edSearch);
        load();
    }

    private void hideSearchBar() {
        // Clearing the text triggers the watcher; mSyncing keeps that from starting a load.
        mSyncing = true;
        edSearch.setText("");
        mSyncing = false;
        searchBar.setVisibility(View.GONE);
        Utils.hideKeyBoard(getActivity(), edSearch);
    }

    private boolean exitSearch() {
        if (!IS_SORTED_BY_COMMENT()) return false;
        sortBy = DbHandler.SORT_LIST.DATE;
        mSearchKeyWord = null;
        hideSearchBar();
        // Puts the sort spinner back on date after leaving comment search.
        selectSpinners();
        load();
        return true;
    }

    //endregion

    //region list

    private void initList() {
        lv.setOnDetectScrollListener(this);
        PinchGridView.OnHorizontalSwipeListener swipe = direction -> {
            // The step is inverted in right-to-left layouts. Example: a leftward swipe (direction
            // -1) gives step +1 left to right and -1 right to left.
            boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // The finger moving left shows the next period.
            stepPeriod((direction < 0 ? 1 : -1) * (rtl ? -1 : 1));
        };
        lv.setOnHorizontalSwipeListener(swipe);
        // Pinch zoom is wired only when enabled in the preferences.
        if (ListZoom.loadPinchEnabled(pref)) {
            lv.setOnPinchZoomListener(new PinchDetector.OnPinchZoomListener() {
                float startScale;

                public boolean onPinchBegin() {
                    // Each onPinch scales from the scale at the start, so factors do not compound
                    // between callbacks.
                    startScale = mScale;
                    // Returning false declines the pinch when there is no adapter or nothing is
                    // shown.
                    return adapter != null && !mShown.isEmpty();
                }

                public void onPinch(float scaleFactor) {
                    applyZoom(startScale * scaleFactor, false);
                }

                public void onPinchEnd(float finalScale) {
                    // finalScale is not used; the last value set by onPinch is stored with save
                    // true.
                    applyZoom(mScale, true);
                }
            });
        }
        lv.setOnGroupClickListener((parent, v, group, id) -> {
            // Group indexes match mShown because the adapter was built on that list.
            ClockModel c = mShown.get(group);
            if (mSelectMode) {
                // Placeholder rows cannot be selected.
                if (!c.isEmptyPlaceholder()) toggleSelected(c.getId());
            } else if (c.isEmptyPlaceholder()) {
                // A running-shift placeholder opens the add screen in running-clock mode; any
                // other placeholder opens it on its date.
                openAddForDay(c.getDateDay(), c.getDateMonth(), c.getDateYear(), c.isRunningClock());
            } else if (lv.isGroupExpanded(group)) {
                lv.collapseGroup(group);
            } else {
                // Keeps at most one row open at a time.
                collapseExpanded();
                adapter.animateChildExpand(group);
                lv.expandGroup(group);
            }
            // Returning true consumes the click so the list's own expand handling does not also
            // run.
            return true;
        });
        // Closing a row saves the note being edited in it.
        lv.setOnGroupCollapseListener(this::saveNoteIfChanged);
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            // The long-click position is a flat index; it is turned into a packed position so
            // child rows are ignored.
            long packed = lv.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                return false;
            ClockModel c = mShown.get(ExpandableListView.getPackedPositionGroup(packed));
            if (c.isEmptyPlaceholder()) return false;
            // In select mode a long press opens the bulk actions for the selection instead of the
            // row's own actions.
            if (mSelectMode) showBulkActions();
            else showRowActions(c);
            return true;
        });
    }

    /** Zoom of the rows: past the card threshold the rows turn into cards, and back. */
    public void applyZoom(float scale, boolean save) {
        mScale = ListZoom.clamp(scale);
        if (save) ListZoom.saveScale(pref, mScale);
        if (adapter == null) return;
        boolean wasCards = adapter.isCardMode();
        adapter.setScale(mScale);
        // A full rebind is needed when saving or when crossing the card threshold, since the row
        // layouts differ; during a pinch inside one layout only the visible rows are rescaled.
        if (save || wasCards != adapter.isCardMode()) {
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < lv.getChildCount(); i++) adapter.applyScaleToRow(lv.getChildAt(i));
        }
    }

    private void renderList() {
        // The flag is read and cleared together, so one request keeps one render in place.
        boolean inPlace = sReloadInPlaceOnce;
        sReloadInPlaceOnce = false;
        // Position and pixel offset are captured before the rows change, for the in-place restore
        // below.
        int first = lv.getFirstVisiblePosition();
        View top = lv.getChildAt(0);
        int offset = top != null ? top.getTop() : 0;
        if (!inPlace) {
            // Open groups are collapsed while mShown still holds the old rows, since group indexes
            // change after the refill.
            for (int i = 0; i < mShown.size(); i++) if (lv.isGroupExpanded(i)) lv.collapseGroup(i);
        }
        mShown.clear();
        mShown.addAll(buildRows(mData));
        if (adapter == null || !work.equals(adapterWork)) {
            adapter = new AdapterWorkingDay(requireActivity(), mShown, lv);
            adapterWork = work;
            adapter.setScale(mScale);
            adapter.setSelectionMode(mSelectMode, mSelected);
            // A delete started inside a row reloads while keeping the scroll position.
            adapter.setOnDeleteInPlaceListener(() -> {
                sReloadInPlaceOnce = true;
                load();
            });
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (inPlace) {
            // Restores the same flat position and the same pixel offset of its top.
            lv.setSelectionFromTop(first, offset);
        } else if (sScrollToTodayOnReload || pref.getAutoScrollList()) {
            scrollToToday();
        } else {
            lv.setSelection(0);
        }
        // Cleared on every path, so a request affects only this render.
        sScrollToTodayOnReload = false;
    }

    /** The loaded shifts, with "show all days" placeholders for empty days and the running shift. */
    private ArrayList<ClockModel> buildRows(ArrayList<ClockModel> data) {
        // Placeholders are built only for a single month sorted by date with show-all-days on; any
        // other case gets a plain copy of the data.
        if (!pref.getShowAllDays() || mMonth == 0 || sortBy != DbHandler.SORT_LIST.DATE) return new ArrayList<>(data);
        Calendar running = null;
        // When a shift is running, its start time marks the day that gets a running placeholder.
        if (pref.getClickEnter(work)) {
            running = Calendar.getInstance();
            running.setTimeInMillis(pref.getLastTimeEnteredInMillisecond(work));
        }
        ArrayList<ClockModel> rows = new ArrayList<>();
        Calendar[] period = period();
        SimpleDateFormat dayName = new SimpleDateFormat("E", Locale.getDefault());
        // Walks every day of the period inclusive and matches shifts by day, month and year, so it
        // costs days times shifts; shifts outside the period are left out.
        for (Calendar c = period[0]; !c.after(period[1]); c.add(Calendar.DAY_OF_MONTH, 1)) {
            int d = c.get(Calendar.DAY_OF_MONTH), m = c.get(Calendar.MONTH) + 1, y = c.get(Calendar.YEAR);
            int before = rows.size();
            for (ClockModel s : data) {
                if (s.getDateDay() == d && s.getDateMonth() == m && s.getDateYear() == y) rows.add(s);
            }
            boolean isRunningDay = running != null && running.get(Calendar.DAY_OF_MONTH) == d
                    && running.get(Calendar.MONTH) + 1 == m && running.get(Calendar.YEAR) == y;
            // A day gets a placeholder when it has no shift, and the running day gets one after
            // its shifts even when it has some.
            if (rows.size() == before || isRunningDay) {
                // Placeholders carry id -1 and empty or zero values.
                ClockModel p = new ClockModel(-1, work, d, m, y, dayName.format(c.getTime()), "", 0f, 0f, 0f, "");
                p.setEmptyPlaceholder(true);
                if (isRunningDay) {
                    p.setRunningClock(true);
                    p.setEnterHour(running.get(Calendar.HOUR_OF_DAY));
                    p.setEnterMin(running.get(Calendar.MINUTE));
                }
                rows.add(p);
            }
        }
        return rows;
    }

    /** First and last day of the shown month, or of the custom pay period (day N to day M of the next month). */
    private Calendar[] period() {
        // Calendar months start at 0, hence mMonth - 1; callers reach this only with mMonth 1..12.
        Calendar from = new GregorianCalendar(mYear, mMonth - 1, 1);
        Calendar to = new GregorianCalendar(mYear, mMonth - 1, from.getActualMaximum(Calendar.DAY_OF_MONTH));
        int fromDay = pref.getInt(work + "fromDay"), toDay = pref.getInt(work + "toDay");
        // A custom period applies only with the custom-list preference and when day N and day M
        // are not both 1. Example: from day 25 to day 24 with month 3 gives 25 of month 3 through
        // 24 of month 4.
        if (!(fromDay == 1 && toDay == 1) && pref.getCustomList(work)) {
            // Day N is clamped to the month's length, so 31 in a 30-day month becomes 30.
            from.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(fromDay, 1), from.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // Month index mMonth is the next month here; for month 12 the calendar rolls into
            // January of the next year.
            to = new GregorianCalendar(mYear, mMonth, 1);
            to.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(toDay, 1), to.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return new Calendar[]{from, to};
    }

    private void scrollToToday() {
        Calendar today = Calendar.getInstance();
        if (currentMode() == ListZoom.MODE_LIST) {
            // Searching from the end selects the last row dated today, which on the running day is
            // its placeholder.
            for (int i = mShown.size() - 1; i >= 0; i--) {
                ClockModel c = mShown.get(i);
                if (c.getDateDay() == today.get(Calendar.DAY_OF_MONTH) && c.getDateMonth() == today.get(Calendar.MONTH) + 1
                        && c.getDateYear() == today.get(Calendar.YEAR)) {
                    lv.setSelectedGroup(i);
                    return;
                }
            }
        } else if (currentMode() == ListZoom.MODE_MONTH && calAdapter != null && calAdapter.indexOfToday() >= 0) {
            // The year view is never scrolled here.
            grid.smoothScrollToPosition(calAdapter.indexOfToday());
        }
    }

    private boolean collapseExpanded() {
        if (adapter == null) return false;
        boolean any = false;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (lv.isGroupExpanded(i)) {
                lv.collapseGroup(i);
                any = true;
            }
        }
        return any;
    }

    /** A note being typed in the closed row is saved. */
    private void saveNoteIfChanged(int group) {
        // Nothing happens without an open note field or when the group index is out of range.
        if (adapter == null || adapter.getNoteEditText() == null || group < 0 || group >= mShown.size()) return;
        EditText note = adapter.getNoteEditText();
        // Only an enabled field, meaning editing is active, is saved.
        if (note.isEnabled()) {
            String text = note.getText().toString().trim();
            ClockModel c = mShown.get(group);
            if (!text.equals(c.getComment())) {
                // The database and the row's model are both updated, so the row shows the note
                // without a reload.
                new DbHandler(getActivity()).addNote(text, c.getId());
                c.setComment(text);
                Utils.showToast(getActivity(), getString(R.string.commentSaved));
            }
        }
        // Editing stops and the keyboard hides even when the text was unchanged.
        adapter.stopNoteEditing();
        Utils.hideKeyBoard(getActivity(), note);
    }

    private void refreshRunningClock() {
        if (getActivity() == null) return;
        if (currentMode() == ListZoom.MODE_LIST) {
            // In place and from mData, so the running placeholder is rebuilt with the current
            // state without a database load.
            sReloadInPlaceOnce = true;
            renderList();
        } else if (calAdapter != null) {
            calAdapter.notifyDataSetChanged();
        }
    }

    private void openAddForDay(int day, int month, int year, boolean running) {
        Intent intent = new Intent(getActivity(), Activity_AddManually.class);
        intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_TITLE, getString(R.string.addManually));
        if (running) {
            // A running shift is opened without date extras.
            intent.putExtra(Activity_AddManually.K_MANUALLY_RUNNING_CLOCK, true);
        } else {
            intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_CURRENT_MONTH, month);
            intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_CURRENT_YEAR, year);
            intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_CURRENT_DAY, day);
        }
        intent.putExtra(Activity_AddManually.K_MANUALLY_SINGLE_SAVE, true);
        startActivity(intent);
    }

    //endregion

    //region row actions and multi-select

    private void showRowActions(ClockModel c) {
        // Both flags are stored as 1 for set and any other value for unset.
        boolean remote = c.getRemotely() == 1, paid = c.getPaid() == 1;
        boolean remoteEligible = DialogDayShifts.isRemoteEligible(c.getShiftType());
        ArrayList<String> labels = new ArrayList<>();
        // ids runs parallel to labels because the remote entry may be missing. Example: without
        // it, choice 0 maps to id 1, the paid toggle.
        ArrayList<Integer> ids = new ArrayList<>();
        if (remoteEligible) {
            labels.add(getString(remote ? R.string.disableMarkAsRemotely : R.string.markAsRemotely));
            ids.add(0);
        }
        labels.add(getString(paid ? R.string.markAsUnpaid : R.string.markAsPaid));
        ids.add(1);
        labels.add(getString(R.string.edit));
        ids.add(2);
        labels.add(getString(R.string.delete));
        ids.add(3);
        labels.add(getString(R.string.select));
        ids.add(4);
        DbHandler hand = new DbHandler(getActivity());
        new DialogActionList(getActivity(), R.drawable.icn_list, getString(R.string.moreOptions),
                labels.toArray(new String[0]), which -> {
            switch (ids.get(which)) {
                case 0:
                    hand.markAsRemotely(c.getId(), !remote);
                    // The row's model is updated locally, so the list refreshes without a reload.
                    c.setRemotely(remote ? 0 : 1);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    hand.markAsPaid(c.getId(), !paid);
                    c.setPaid(paid ? 0 : 1);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.editDay(c.getId());
                    break;
                case 3:
                    confirmDelete(single(c), false);
                    break;
                case 4:
                    enterSelectMode(c.getId());
                    break;
            }
        }).show();
    }

    private void enterSelectMode(int firstId) {
        // Open rows are closed before checkmarks are shown.
        collapseExpanded();
        mSelectMode = true;
        mSelected.clear();
        mSelected.add(firstId);
        if (adapter != null) adapter.setSelectionMode(true, mSelected);
        updateSelectionBar();
    }

    private void toggleSelected(int id) {
        // Set.remove returns false when the id was absent, in which case it is added, so each call
        // toggles.
        if (!mSelected.remove(id)) mSelected.add(id);
        adapter.notifyDataSetChanged();
        updateSelectionBar();
    }

    private void updateSelectionBar() {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showSelectionBar(mSelectMode, mSelected.size());
    }

    private boolean exitSelectMode() {
        if (!mSelectMode) return false;
        mSelectMode = false;
        mSelected.clear();
        if (adapter != null) adapter.setSelectionMode(false, null);
        updateSelectionBar();
        return true;
    }

    private void selectAll() {
        if (!mSelectMode) return;
        // Placeholder rows are skipped.
        for (ClockModel c : mShown) if (!c.isEmptyPlaceholder()) mSelected.add(c.getId());
        if (adapter != null) adapter.notifyDataSetChanged();
        updateSelectionBar();
    }

    private void clearSelection() {
        if (!mSelectMode) return;
        mSelected.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        updateSelectionBar();
    }

    private ArrayList<ClockModel> selectedShifts() {
        ArrayList<ClockModel> out = new ArrayList<>();
        // Ids not among the shown rows are dropped, and the order follows the shown rows.
        for (ClockModel c : mShown) if (!c.isEmptyPlaceholder() && mSelected.contains(c.getId())) out.add(c);
        return out;
    }

    private int[] selectedIds() {
        ArrayList<ClockModel> s = selectedShifts();
        int[] ids = new int[s.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = s.get(i).getId();
        return ids;
    }

    private void showBulkActions() {
        // With nothing selected no dialog opens.
        if (mSelected.isEmpty()) return;
        String[] labels = {getString(R.string.delete), getString(R.string.markAsPaid), getString(R.string.markAsUnpaid),
                getString(R.string.markAsRemotely), getString(R.string.disableMarkAsRemotely),
                getString(R.string.editSelected), getString(R.string.exportSelected)};
        new DialogActionList(getActivity(), R.drawable.icn_list, getString(R.string.nSelected, mSelected.size()), labels, which -> {
            ArrayList<ClockModel> chosen = selectedShifts();
            DbHandler hand = new DbHandler(getActivity());
            // The choice indexes the labels array directly, so both must stay in the same order.
            switch (which) {
                case 0:
                    confirmDelete(chosen, true);
                    // Delete returns early; confirmDelete leaves select mode and reloads only
                    // after confirmation.
                    return;
                case 1:
                case 2:
                    // Choice 1 marks as paid, choice 2 as unpaid; likewise 3 and 4 for remote
                    // below.
                    hand.markAllAsPaid(chosen, which == 1);
                    break;
                case 3:
                case 4:
                    hand.markAllAsHome(chosen, which == 3);
                    break;
                case 5: {
                    Intent intent = new Intent(getActivity(), Activity_AddManually.class);
                    intent.putExtra(Activity_AddManually.K_MANUALLY_ACTIVITY_TITLE, getString(R.string.edit));
                    intent.putExtra(Activity_AddManually.K_MANUALLY_EDIT_MULTI, true);
                    intent.putExtra(Activity_AddManually.K_MANUALLY_EDIT_MULTI_IDS, selectedIds());
                    startActivity(intent);
                    break;
                }
                case 6:
                    MainActivity.openExcelSettingFragment(getActivity(), AppHelper.EXCEL_MODE_SEND, SharedPrefSettings.FORMAT_EXCEL, selectedIds());
                    break;
            }
            // Every other action ends select mode and reloads in place.
            exitSelectMode();
            sReloadInPlaceOnce = true;
            load();
        }).show();
    }

    private static ArrayList<ClockModel> single(ClockModel c) {
        ArrayList<ClockModel> one = new ArrayList<>();
        one.add(c);
        return one;
    }

    /** Deletes the given shifts after a confirmation. */
    private void confirmDelete(ArrayList<ClockModel> shifts, boolean fromSelection) {
        // An empty list opens no dialog.
        if (shifts.isEmpty()) return;
        // One shift is named by its date, several by their count.
        String what = shifts.size() == 1
                ? com.dorralix.math.ClockMath.makeDateView(shifts.get(0).getDateDay(), shifts.get(0).getDateMonth(), shifts.get(0).getDateYear())
                : getString(R.string.nShifts, shifts.size());
        new DialogConfirm(getActivity(), R.drawable.icn_trash, getString(R.string.delete),
                getString(R.string.doYouWantToDeleteThe) + " \"" + what + "\"?",
                getString(R.string.delete), getString(R.string.cancel), () -> {
            new DbHandler(getActivity()).deleteCurrentList(shifts);
            // Select mode ends only when the delete came from a selection.
            if (fromSelection) exitSelectMode();
            Utils.showToast(getActivity(), getString(R.string.deleted));
            sReloadInPlaceOnce = true;
            load();
        }, null).show();
    }

    //endregion

    //region calendar and year

    private void initCalendar(LinearLayout head) {
        String[] days = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        // getShortWeekdays is indexed 1..7 with Sunday first, matching renderCalendar, whose grid
        // always starts on a Sunday.
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView t = new TextView(getActivity());
            t.setText(days[i]);
            t.setGravity(android.view.Gravity.CENTER);
            t.setTextColor(Utils.getColorFromThemeAttr(getActivity(), R.attr.text_color));
            head.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        grid.setOnHorizontalSwipeListener(direction -> {
            boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            stepPeriod((direction < 0 ? 1 : -1) * (rtl ? -1 : 1));
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on padding days outside the month are ignored.
            if (calAdapter == null || calAdapter.isOutOfMonth(position)) return;
            ModelCalendar cell = calAdapter.getCell(position);
            // The cell's month is 0-based, hence + 1.
            openDay(calAdapter.getShiftsForCell(position), cell.getDay(), cell.getMonth() + 1, cell.getYear());
        });
    }

    /** A day with shifts opens its sheet; an empty day opens the add screen on that date. */
    private void openDay(ArrayList<ClockModel> shifts, int day, int month, int year) {
        if (shifts.isEmpty()) openAddForDay(day, month, year, false);
        else DialogDayShifts.open(getActivity(), shifts, day, month, year);
    }

    /** 1 month calendar, 2 year (the whole-year period always shows as the year), else 0 list. */
    private int currentMode() {
        if (mViewMode == ListZoom.MODE_LIST) return 0;
        // The whole-year period always shows the year view, unless the list view is chosen.
        return mMonth == 0 ? ListZoom.MODE_YEAR : mViewMode;
    }

    private void renderCalendar() {
        Calendar[] period = period();
        Calendar c = (Calendar) period[0].clone();
        // Moves back to the Sunday on or before the first day. Example: a period starting on a
        // Wednesday (DAY_OF_WEEK 4) starts the grid three days earlier.
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        ArrayList<ModelCalendar> cells = new ArrayList<>();
        // Cells are added until a full week ends past the period's last day, with at most 42
        // cells, six rows. Example: a 31-day month starting on a Saturday needs 6 + 31 = 37 cells,
        // rounded up to 42.
        while (cells.size() < 42 && (cells.size() % 7 != 0 || !c.after(period[1]))) {
            cells.add(new ModelCalendar(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR), c.get(Calendar.DAY_OF_MONTH)));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A period spanning two months is treated as custom, and its bounds are passed as date
        // keys.
        boolean custom = period[0].get(Calendar.MONTH) != period[1].get(Calendar.MONTH);
        calAdapter = custom
                ? new AdapterCalendar(mData, cells, getActivity(), key(period[0]), key(period[1]))
                : new AdapterCalendar(mData, cells, getActivity());
        grid.setAdapter(calAdapter);
        // Consumes the scroll-to-today flag like renderList does.
        if (sScrollToTodayOnReload) scrollToToday();
        sScrollToTodayOnReload = false;
    }

    private static int key(Calendar c) {
        // Date keys use 1-based months.
        return AdapterCalendar.dateKey(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    private void renderYear() {
        // Reads the whole year straight from the database, by date and without keyword, so the
        // year view ignores the chosen sort and search and does not use mData.
        ArrayList<ClockModel> year = new DbHandler(getActivity()).getAll(0, mYear, work, DbHandler.SORT_LIST.DATE, null);
        String[] months = getResources().getStringArray(R.array.journalMonths);
        int textColor = Utils.getColorFromThemeAttr(getActivity(), R.attr.text_color);
        yearContainer.removeAllViews();
        for (int m = 1; m <= 12; m++) {
            final int month = m;
            // Rebuilt per month; dots and byDay gain the same day keys together, so each day with
            // dots has its shifts.
            HashMap<Integer, List<Integer>> dots = new HashMap<>();
            final HashMap<Integer, ArrayList<ClockModel>> byDay = new HashMap<>();
            for (ClockModel s : year) {
                if (s.getDateMonth() != m) continue;
                List<Integer> colors = dots.get(s.getDateDay());
                if (colors == null) {
                    colors = new ArrayList<>();
                    dots.put(s.getDateDay(), colors);
                    byDay.put(s.getDateDay(), new ArrayList<>());
                }
                // One color dot per shift, so a day with two shifts gets two dots.
                colors.add(Utils.getShiftColor(pref, s.getShiftType()));
                byDay.get(s.getDateDay()).add(s);
            }
            TextView title = new TextView(getActivity());
            // Entries 1..12 of journalMonths are the month names.
            title.setText(months[m]);
            title.setTextColor(MyStyle.baseColor);
            yearContainer.addView(title);
            MonthMiniView mini = new MonthMiniView(getActivity());
            mini.setData(m, mYear, dots);
            mini.setDayTextColor(textColor);
            mini.setOnDayTapListener((day, hasDots) -> {
                ArrayList<ClockModel> shifts = byDay.get(day);
                // A day without shifts gets an empty list, which opens the add screen.
                openDay(shifts != null ? shifts : new ArrayList<>(), day, month, mYear);
            });
            yearContainer.addView(mini);
        }
    }

    //endregion

    //region data delivery

    private void render() {
        // Data arriving before the views exist or after detachment is ignored.
        if (lv == null || getActivity() == null) return;
        int mode = currentMode();
        // This global is true for the month and year views and false for the list.
        Utils.CALENDAR_VIEW = mode != ListZoom.MODE_LIST;
        lv.setVisibility(mode == ListZoom.MODE_LIST ? View.VISIBLE : View.GONE);
        calendarBox.setVisibility(mode == ListZoom.MODE_MONTH ? View.VISIBLE : View.GONE);
        yearScroll.setVisibility(mode == ListZoom.MODE_YEAR ? View.VISIBLE : View.GONE);
        if (mode == ListZoom.MODE_LIST) renderList();
        else if (mode == ListZoom.MODE_MONTH) renderCalendar();
        else renderYear();
        // The empty note is shown only in the list view.
        txEmpty.setVisibility(mode == ListZoom.MODE_LIST && mShown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFinishedLoadData(ArrayList<ClockModel> arrayList) {
        // Results arriving after the fragment left its activity, or null results, leave the old
        // data in place.
        if (!isAdded() || arrayList == null) return;
        mData = arrayList;
        render();
    }

    @Override
    public void onUpdateBottomBarResult(CharSequence totalPaymentResult, String totalHoursResult, String totalShiftsResult) {
        // The bottom bar results may arrive before the view exists; then they are dropped.
        if (txWage == null) return;
        txWage.setText(totalPaymentResult);
        txHours.setText(totalHoursResult);
        txShifts.setText(totalShiftsResult);
    }

    @Override
    public void listIsEmpty(int size) {
        if (txEmpty == null) return;
        // Shown only in the list view, and only when both the reported size and the shown rows are
        // empty.
        txEmpty.setVisibility(size == 0 && currentMode() == ListZoom.MODE_LIST && mShown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region floating button

    @Override
    public void onFabClickListener(int id) {
        Activity act = getActivity();
        if (act == null) return;
        switch (id) {
            case 0: {
                Intent intent = new Intent(act, Activity_Report.class);
                // Index mMonth picks the month name, or the whole-year entry for month 0.
                intent.putExtra(Activity_Report.K_CURRENT_MONTH_NAME, getResources().getStringArray(R.array.journalMonths)[mMonth]);
                intent.putExtra(Activity_Report.K_CURRENT_MONTH, mMonth);
                intent.putExtra(Activity_Report.K_CURRENT_YEAR, String.valueOf(mYear));
                // For the whole year the report is asked to query again and receives no data; for
                // a month it gets a copy of mData.
                intent.putExtra(Activity_Report.K_REQUERY_YEAR, mMonth == 0);
                if (mMonth != 0) intent.putExtra(Activity_Report.K_CURRENT_DATA, new ArrayList<>(mData));
                startActivity(intent);
                break;
            }
            case 1:
                // Deletes the selected shifts in select mode, otherwise every loaded shift, after
                // confirmation.
                confirmDelete(mSelectMode ? selectedShifts() : new ArrayList<>(mData), mSelectMode);
                break;
            case 2:
                // Passes null ids when not selecting.
                MainActivity.openExcelSettingFragment(act, AppHelper.EXCEL_MODE_SEND, SharedPrefSettings.FORMAT_EXCEL, mSelectMode ? selectedIds() : null);
                break;
            case 3:
                // Built on first use and reused after that.
                if (calculator == null) calculator = new FloatingCalculator(this);
                calculator.openCalculator();
                break;
            case 4:
                startActivity(new Intent(act, Activity_About.class));
                break;
            case 5:
                // Passes the shown period; in the whole-year view month is 0.
                openManualActivity(act, null, false, mMonth, mYear, false);
                break;
        }
    }

    @Override
    public void onChangeDirection() {
        fabFrame.removeAllViews();
        // The buttons are rebuilt from scratch in a cleared frame.
        fabManager = new FabManager(lv, fabFrame, getActivity(), this);
    }

    @Override
    public void onDownScrolling() {
        // fabManager is null when the floating buttons are turned off.
        if (fabManager != null) fabManager.animateDown();
    }

    @Override
    public void onUpScrolling() {
        if (fabManager != null) fabManager.animateUp();
    }

    //endregion
}
