package com.dorralix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralix.CustomViews.TodayRingView;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.ClockManager;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ModelCalendar;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.FragList;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import androidx.core.content.ContextCompat;

/**
 * Grid adapter for a calendar of 7 columns. Each cell is a ModelCalendar, and shifts are joined to
 * cells through dateKey. It works either on one month or on an inclusive range of date keys.
 */
public class AdapterCalendar extends BaseAdapter {

    // Maximum number of shift-color dots shown in a cell.
    private static final int MAX_DOTS = 4;

    // Sentinel day value marking a grid slot that isn't rendered as a day.
    // A cell carrying this value is never "today" and never has shift data attached.
    private static final int NOT_IN_MONTH = -1;

    /**
     * Number of leading cells that the latest init() marked NOT_IN_MONTH. It is static, so the
     * adapter built last overwrites the value for every reader.
     */
    public static int STARTED_AT = 0;

    private final ArrayList<ModelCalendar> calender;
    private final Context context;
    private final ArrayList<ClockModel> list;

    // Range filter as date keys (inclusive). -1 means no range: a single month is shown.
    private final int rangeStartKey;
    private final int rangeEndKey;

    private final MySharedPreferences preferences;

    private final LayoutInflater inflater;
    /**
     * Keyed by dateKey with a 1-12 month. It is filled only from the constructor, so shifts added
     * to the list later don't show up here.
     */
    private final HashMap<Integer, ArrayList<ClockModel>> shiftsByDate = new HashMap<>();
    /**
     * These stay 0 when no setting is found or the lookup throws. Columns run 1..7, so 0 matches
     * no column and no cell is shaded as weekend.
     */
    private int weekendFirstDay;
    private int weekendSecDay;

    // Pre-computed colors for the cell backgrounds, so getView doesn't recompute them.
    private final int cellBgColor;
    private final int cellWeekendBgColor;

    /**
     * Single-month mode. A start key of -1 turns range mode off.
     */
    public AdapterCalendar(ArrayList<ClockModel> list, ArrayList<ModelCalendar> calender, Context context) {
        this(list, calender, context, -1, -1);
    }

    /**
     * Range mode is chosen by rangeStartKey alone. If a start key is given with an end of -1,
     * every real key is above the end, so init() marks every cell.
     */
    public AdapterCalendar(ArrayList<ClockModel> list, ArrayList<ModelCalendar> calender, Context context, int rangeStartKey, int rangeEndKey) {
        this.rangeStartKey = rangeStartKey;
        this.rangeEndKey = rangeEndKey;
        this.calender = calender;
        this.context = context;
        // Never keep a null list.
        this.list = list != null ? list : new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.preferences = new MySharedPreferences(context);

        // Any failure while reading settings is swallowed and the weekend days keep their
        // defaults.
        try {
            DbHandler dbHandler = new DbHandler(context);
            ArrayList<ClockModel> settingData = dbHandler.getSetting(preferences.getCurrentWorkName());
            if (settingData != null && !settingData.isEmpty()) {
                weekendFirstDay = settingData.get(0).getWeekendFirstDay();
                weekendSecDay = settingData.get(0).getWeekendSecDay();
            }
        } catch (Exception ignored) {
        }

        // Cell backgrounds: simple colors, weekend cells blended with the base color.
        int bgColor = Utils.getColorFromThemeAttr(context, R.attr.bg_color);
        cellBgColor = bgColor;
        cellWeekendBgColor = AdapterWorkingDay.blend(bgColor, MyStyle.baseColor);

        // init() rewrites the day of cells in the caller's list in place. Cells outside the month
        // or range become NOT_IN_MONTH before any getView runs.
        init();
        mapShiftsToDates();
    }

    /**
     * A themeStyle of 0 is light. Any other value uses white day text.
     */
    private boolean isDarkTheme() {
        return preferences.getInt("themeStyle") != 0;
    }

    @Override
    public int getCount() {
        return calender.size();
    }

    /**
     * Returns the position, not the cell. Use getCell() to get the cell.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ModelCalendar getCell(int position) {
        if (position < 0 || position >= calender.size()) return null;
        return calender.get(position);
    }

    /**
     * Cells hold a 0-based month, as the comparison with Calendar.MONTH in getView shows, so one
     * is added for dateKey. The stored list itself is returned, not a copy, so changing it changes
     * later renders.
     */
    public ArrayList<ClockModel> getShiftsForCell(int position) {
        if (position < 0 || position >= calender.size()) return new ArrayList<>();
        ModelCalendar cell = calender.get(position);
        if (cell.getDay() == NOT_IN_MONTH) return new ArrayList<>();
        ArrayList<ClockModel> dayShifts = shiftsByDate.get(dateKey(cell.getDay(), cell.getMonth() + 1, cell.getYear()));
        return dayShifts != null ? dayShifts : new ArrayList<>();
    }

    public static class ViewHolder {
        LinearLayout cellContainer;
        TextView dayName;
        TextView shiftCount;
        TodayRingView todayRing;
        LinearLayout dotsRow;
        View badgeNote;
        View badgeRemote;
        ImageView badgePaid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView = convertView;
        ViewHolder viewHolder;

        float density = context.getResources().getDisplayMetrics().density;

        if (cellView == null) {
            cellView = inflater.inflate(R.layout.row_list_calender, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dayName = cellView.findViewById(R.id.row_cal_date);
            viewHolder.shiftCount = cellView.findViewById(R.id.row_cal_days);
            viewHolder.cellContainer = cellView.findViewById(R.id.row_cal_background);
            viewHolder.todayRing = cellView.findViewById(R.id.row_cal_todayRing);
            viewHolder.dotsRow = cellView.findViewById(R.id.row_cal_dots);
            viewHolder.badgeNote = cellView.findViewById(R.id.row_cal_badge_note);
            viewHolder.badgeRemote = cellView.findViewById(R.id.row_cal_badge_remote);
            viewHolder.badgePaid = cellView.findViewById(R.id.row_cal_badge_paid);

            // Up to MAX_DOTS shift-color dots below the day name.
            int dotSizePx = (int) (7 * density);
            int dotMarginPx = (int) (1.5f * density);
            for (int i = 0; i < MAX_DOTS; i++) {
                View dot = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSizePx, dotSizePx);
                lp.setMargins(dotMarginPx, 0, dotMarginPx, 0);
                dot.setLayoutParams(lp);
                viewHolder.dotsRow.addView(dot);
            }
            cellView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cellView.getTag();
        }


        // Each row fills an equal share of the parent's measured height. A row whose
        // height already matches is left untouched. Before the parent is measured,
        // a single refresh is scheduled.
        int rows = Math.max(1, (int) Math.ceil(getCount() / 7.0));
        int parentH = parent.getHeight();
        if (parentH > 0) {
            // One pixel of density is taken off for each gap between rows. For example, parentH
            // 600, 6 rows and density 2 give (600 - 5*2) / 6 = 98.
            int targetRowHeight = (parentH - (rows - 1) * (int) density) / rows;
            ViewGroup.LayoutParams lp = viewHolder.cellContainer.getLayoutParams();
            // The 1px tolerance keeps rounding from resetting layout params on every bind.
            if (Math.abs(lp.height - targetRowHeight) > 1) {
                lp.height = targetRowHeight;
                viewHolder.cellContainer.setLayoutParams(lp);
            }
        } else if (!mStretchScheduled) {
            mStretchScheduled = true;
            parent.post(this::notifyDataSetChanged);
        }

        // ── Day-of-week → column ────────────────────────────────────────────
        int column = position % 7 + 1;
        boolean isWeekend = column == weekendFirstDay || column == weekendSecDay;

        // Each cell has a flat color background.
        cellView.setBackgroundColor(isWeekend ? cellWeekendBgColor : cellBgColor);

        ModelCalendar calendarCell = calender.get(position);
        viewHolder.dayName.setText(String.valueOf(calendarCell.getShownMonthDay()));

        // Padding slots are dimmed gray so they read as "inactive".
        boolean outOfMonth = calendarCell.getDay() == NOT_IN_MONTH;
        int textColor = outOfMonth
                ? Color.GRAY
                : (!isDarkTheme() ? Utils.getColorFromThemeAttr(context, R.attr.text_color) : Color.WHITE);
        viewHolder.dayName.setTextColor(textColor);
        viewHolder.dayName.setAlpha(outOfMonth ? 0.6f : 1f);

        boolean todayHighL = false;
        Calendar calTodayHighL = Calendar.getInstance();
        // Both sides use the 0-based Calendar month.
        if (!outOfMonth && calendarCell.getDay() == calTodayHighL.get(Calendar.DAY_OF_MONTH) && calendarCell.getMonth() == calTodayHighL.get(Calendar.MONTH) && calendarCell.getYear() == calTodayHighL.get(Calendar.YEAR)) {
            todayHighL = true;
        }

        ArrayList<ClockModel> dayShifts = outOfMonth
                ? new ArrayList<>()
                : getShiftsForCell(position);

        // Only today gets the border emphasis.
        cellView.setForeground(todayHighL ? MyStyle.buildTodayBorderDrawable(0) : null);
        viewHolder.todayRing.setVisibility(todayHighL ? View.VISIBLE : View.GONE);

        // Ring around today: colored by the running shift type, else by the day's
        // first shift, else by the base color.
        if (todayHighL) {
            long startMillis = preferences.getLastTimeEnteredInMillisecond(preferences.getCurrentWorkName());
            int ringColor;
            // A non-zero last-entry time is treated as a shift in progress. The ring then follows
            // that shift's type and falls back to the base color when no type is returned.
            if (startMillis != 0L) {
                String runningType = new ClockManager(context, null).previewRunningShiftType();
                ringColor = runningType != null
                        ? Utils.getShiftColor(preferences, runningType)
                        : MyStyle.baseColor;
            } else {
                ringColor = dayShifts.isEmpty()
                        ? MyStyle.baseColor
                        : Utils.getShiftColor(preferences, dayShifts.get(0).getShiftType());
            }
            viewHolder.todayRing.bind(ringColor, startMillis, 0);
        }

        // Up to MAX_DOTS colored dots, one per shift of the day.
        for (int i = 0; i < MAX_DOTS; i++) {
            View dot = viewHolder.dotsRow.getChildAt(i);
            if (i < dayShifts.size() && i < MAX_DOTS) {
                ClockModel dShift = dayShifts.get(i);
                GradientDrawable dotDrawable = new GradientDrawable();
                dotDrawable.setShape(GradientDrawable.OVAL);
                dotDrawable.setColor(Utils.getShiftColor(preferences, dShift.getShiftType()));
                dotDrawable.setStroke((int) density, 0x66FFFFFF);
                dot.setBackground(dotDrawable);
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.INVISIBLE);
            }
        }

        // The count is shown only when there are more shifts than dots.
        viewHolder.shiftCount.setText(dayShifts.size() > MAX_DOTS ? String.valueOf(dayShifts.size()) : "");

        // Badges: note (has comment), remote (worked remotely), paid (tinted green).
        boolean hasNote = false;
        boolean hasRemote = false;
        boolean hasPaid = false;
        // Each badge is an OR over all of the day's shifts. A remote or paid value of exactly 1
        // counts, and a comment of only whitespace is not a note.
        for (int i = 0; i < dayShifts.size(); i++) {
            ClockModel s = dayShifts.get(i);
            if (s.getComment() != null && !s.getComment().trim().isEmpty()) hasNote = true;
            if (s.getRemotely() == 1) hasRemote = true;
            if (s.getPaid() == 1) hasPaid = true;
        }
        viewHolder.badgeNote.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        viewHolder.badgeRemote.setVisibility(hasRemote ? View.VISIBLE : View.GONE);
        viewHolder.badgePaid.setVisibility(hasPaid ? View.VISIBLE : View.GONE);
        // The tint is applied only when the badge is visible.
        if (hasPaid) {
            viewHolder.badgePaid.setColorFilter(ContextCompat.getColor(context, R.color.paid_icon_green));
        }

        return cellView;
    }

    private boolean mStretchScheduled = false;

    // A stable int id for a day; month is 1-12.
    public static int dateKey(int day, int month, int year) {
        return year * 10000 + month * 100 + day;
    }

    // Build a dayKey → shifts map ONCE in the constructor.
    private void mapShiftsToDates() {
        // Shifts of the same day keep their list order. That order sets which shift colors the
        // first dot and the today ring.
        shiftsByDate.clear();
        for (int i = 0; i < list.size(); i++) {
            ClockModel s = list.get(i);
            // Placeholder rows are not tied to a real date.
            if (s.isEmptyPlaceholder()) continue;
            int k = dateKey(s.getDateDay(), s.getDateMonth(), s.getDateYear());
            ArrayList<ClockModel> arr = shiftsByDate.get(k);
            if (arr == null) {
                arr = new ArrayList<>();
                shiftsByDate.put(k, arr);
            }
            arr.add(s);
        }
    }

    /**
     * Finds the grid position of TODAY (day + month + year all match), or -1 if not in the grid.
     */
    public int indexOfToday() {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        for (int i = 0; i < calender.size(); i++) {
            ModelCalendar cell = calender.get(i);
            if (cell.getDay() == NOT_IN_MONTH) continue;
            if (cell.getDay() == day && cell.getMonth() == month && cell.getYear() == year) return i;
        }
        return -1;
    }

    //it func jump from start 1st day in mony and end the correct days in appear,
    //so here i take array the are size of mony might be 37 days and
    //mark the place witch is the days not appear to -1
    //In range mode, cells outside the range are marked instead. The leading marked
    //cells are counted in STARTED_AT and leadingOutCount.
    public boolean init() {
        // Reset per rebuild — STARTED_AT is static and would otherwise carry over
        // from a previous render.
        STARTED_AT = 0;
        leadingOutCount = 0;

        if (!isRangeMode()) {
            // The static month position is one above the 0-based month that the cells carry.
            int startPostMonth = FragList.getMonthPositionStatic() - 1;
            boolean flagLeadingTrimmed = true;
            for (int i = 0; i < calender.size(); i++) {
                ModelCalendar cell = calender.get(i);
                if (cell.getMonth() != startPostMonth) {
                    cell.setDay(NOT_IN_MONTH);
                    // Only cells before the first in-month cell are counted. Trailing cells are
                    // marked but not counted.
                    if (flagLeadingTrimmed) {
                        STARTED_AT++;
                        leadingOutCount++;
                    }
                } else {
                    flagLeadingTrimmed = false;
                }
            }
            // init() returns false on every path.
            return false;
        }

        boolean flagLeadingTrimmed = true;
        for (int i = 0; i < calender.size(); i++) {
            ModelCalendar cell = calender.get(i);
            // The key is built from the cell's day before it is marked, so init() expects days
            // that have not been rewritten yet.
            int dk = dateKey(cell.getDay(), cell.getMonth() + 1, cell.getYear());
            if (dk < rangeStartKey || dk > rangeEndKey) {
                cell.setDay(NOT_IN_MONTH);
                if (flagLeadingTrimmed) {
                    STARTED_AT++;
                    leadingOutCount++;
                }
            } else {
                flagLeadingTrimmed = false;
            }
        }
        return false;
    }

    /** Number of leading cells flagged NOT_IN_MONTH by init(). */
    private int leadingOutCount = 0;

    /** True for cells before the first shown day. */
    public boolean isBeforeRangeStart(int position) {
        return position < leadingOutCount;
    }

    /** Position of a cell that isn't a rendered day of the shown month (padding slot). */
    public boolean isOutOfMonth(int position) {
        ModelCalendar cell = getCell(position);
        return cell == null || cell.getDay() == NOT_IN_MONTH;
    }

    /** Whether this adapter was configured as a range render. */
    public boolean isRangeMode() {
        // Only the start key decides the mode.
        return rangeStartKey != -1;
    }
}
