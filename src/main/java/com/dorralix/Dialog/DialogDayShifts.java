package com.dorralix.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.CustomViews.DaySwipeFrame;
import com.dorralix.CustomViews.ListView.PinchExpandableListView;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.adapters.AdapterWorkingDay;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.Activity_AddManually;
import com.dorralix.worksclocks.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A draggable bottom sheet listing all the shifts on one calendar date.
 * <p>
 * The shifts are rendered with {@link AdapterWorkingDay}. The sheet adds
 * swipe-to-dismiss on its handle and single-tap expand/collapse of a lone
 * report.
 * <p>
 * The sheet keeps its own list of the shifts on the shown date, which is
 * replaced when the user swipes left/right to flip between days without
 * re-opening the sheet.
 */
public class DialogDayShifts extends Dialog {

    private final Activity activity;
    private final MySharedPreferences preferences;

    // Database handle, created lazily and kept for the dialog's lifetime.
    private DbHandler hand;

    /**
     * Cached month chunks keyed by {@code year*100 + month}. DB on misses only
     * — navigation across days within a cached month costs nothing.
     */
    private final HashMap<Integer, ArrayList<ClockModel>> monthCache = new HashMap<>();

    // List and adapter of the currently shown day.
    private android.widget.ExpandableListView mLvDay;
    private AdapterWorkingDay adapter;

    // The content view we controlled — animated on swipe/dismiss.
    private View mContent;

    /* Current day shown — mutated as the user swipes. */
    private ArrayList<ClockModel> dayShifts;
    private int day;
    private int month;
    private int year;

    // Current zoom, carried across day-flips.
    private float mScale = 1f;

    //region ─── Construction ─────────────────────────────────────────────────

    public DialogDayShifts(Activity ctx,
                           ArrayList<ClockModel> shifts,
                           int day, int month, int year) {
        super(ctx);

        this.activity = ctx;
        // A null list becomes an empty list. Otherwise the caller's list object is used as is.
        this.dayShifts = shifts != null ? shifts : new ArrayList<>();
        this.day = day;
        this.month = month;
        this.year = year;

        this.preferences = new MySharedPreferences(ctx);
        // The saved zoom is loaded before the first bind so rows open at that size.
        this.mScale = com.dorralix.CustomViews.ListView.ListZoom.loadScale(preferences);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = LayoutInflater.from(ctx).inflate(R.layout.dialog_day_shifts, null, false);
        setContentView(mContent);

        // Full-width window anchored to the bottom of the screen.
        Window win = getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.BOTTOM);
            win.setDimAmount(0.45f);

            // SOFT_INPUT_ADJUST_RESIZE makes the IME shrink the dialog's
            // usable height, so opening the note editor lifts the sheet.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        bindDay();
        bindDragToExpand(mContent);
        bindHandle(mContent);
        setupDaySwipe(mContent);
        setCanceledOnTouchOutside(true);

        // Slide-up entry animation.
        mContent.setTranslationY(ctx.getResources().getDisplayMetrics().density * 200f);
        mContent.setAlpha(0f);
        mContent.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(260)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        // Run the list task once the sheet is closed.
        setOnDismissListener(d -> {
            // This runs on every way the sheet closes: outside tap, back, drag-down, add, a report
            // action or delete.
            new TaskList("Day panel closed", ctx, true, TaskList.mListInterfaceListener).execute();
        });
    }

    //endregion

    //region ─── Binding ──────────────────────────────────────────────────────

    /**
     * Re-binds the whole sheet for the currently-shown {@link #day}/{@link #month}/{@link #year}.
     * Called on first open and after every swipe-flip.
     */
    private void bindDay() {
        bindHeader(mContent);
        bindList(mContent);
    }

    /**
     * Header: colour dot → title → count → add. The day name and date are
     * shown in the title as {@code "{dayName}, {date}"}.
     */
    private void bindHeader(View content) {
        View colorDot = content.findViewById(R.id.daySheetColorDot);
        if (dayShifts.isEmpty()) {
            colorDot.setVisibility(View.GONE);
        } else {
            colorDot.setVisibility(View.VISIBLE);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The dot's colour comes from the first shift only.
            dot.setColor(Utils.getShiftColor(preferences, dayShifts.get(0).getShiftType()));
            colorDot.setBackground(dot);
        }

        android.widget.TextView title = content.findViewById(R.id.daySheetTitle);
        String dayName = dayNameOfShownDate();
        String dateView = ClockMath.makeDateView(day, month, year);
        title.setText(dayName + ", " + dateView);

        android.widget.TextView count = content.findViewById(R.id.daySheetCount);
        // A count is shown only for two or more shifts.
        count.setText(dayShifts.size() > 1 ? String.valueOf(dayShifts.size()) : "");

        ImageButton add = content.findViewById(R.id.daySheetAdd);
        add.setColorFilter(MyStyle.baseColor);
        add.setOnClickListener(v -> {
            Intent intent = new Intent(activity, Activity_AddManually.class);
            intent.putExtra("manually_title",
                    activity.getResources().getString(R.string.addManually));
            intent.putExtra("currentMonthFromListScreen", month);
            intent.putExtra("currentYearFromListScreen", year);
            intent.putExtra("currentDayFromCalendar", day);
            activity.startActivity(intent);
            // The sheet closes after launching the add screen, which also runs the dismiss task.
            dismiss();
        });
    }

    /**
     * If there are shifts, show them through {@link AdapterWorkingDay}.
     * Otherwise show the muted empty state.
     */
    private void bindList(View content) {
        PinchExpandableListView lv = content.findViewById(R.id.daySheetList);
        android.widget.TextView empty = content.findViewById(R.id.daySheetEmpty);
        View daySheetColumns = content.findViewById(R.id.daySheetColumns);

        // mLvDay is kept even for an empty day, so the single-report helpers check the shift count
        // first.
        mLvDay = lv;
        if (dayShifts.isEmpty()) {
            lv.setVisibility(View.GONE);
            daySheetColumns.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            // On an empty day the adapter is null, which makes the pinch, note and menu handlers
            // skip their work.
            adapter = null;
            return;
        }

        lv.setVisibility(View.VISIBLE);
        daySheetColumns.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        adapter = new AdapterWorkingDay(activity, dayShifts, lv);
        // After a report action the dialog closes entirely.
        adapter.setOnDayActionListener(this::dismiss);
        lv.setAdapter(adapter);
        adapter.setScale(mScale);
        applyColumnsScale(content, mScale);
        setupPinch(lv, content);

        // Tap toggles a row, long-press opens its options, and only one row
        // stays expanded at a time.
        lv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (lv.isGroupExpanded(groupPosition)) {
                lv.collapseGroup(groupPosition);
            } else {
                lv.expandGroup(groupPosition);
            }
            // Returning true stops the list's own expand handling from toggling the row a second
            // time.
            return true;
        });

        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            long packedPosition = lv.getExpandableListPosition(position);
            // Only group rows open the menu. A long-press on a child row is not consumed.
            if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                int groupPos = ExpandableListView.getPackedPositionGroup(packedPosition);
                showShiftMoreOption(groupPos);
                return true;
            }
            return false;
        });

        lv.setOnGroupExpandListener(new PinchExpandableListView.OnGroupExpandListener() {
            // This state belongs to one listener instance. Every rebind after a day flip starts
            // again from -1.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    // Expanding a different group collapses the one opened before, so at most one
                    // row is open. That collapse fires the collapse listener, which saves the
                    // closed row's note.
                    lv.collapseGroup(previousItem);
                    previousItem = groupPosition;
                }
            }
        });

        // A collapse from any source (tap, the one-open rule, the handle) saves a pending note
        // edit.
        lv.setOnGroupCollapseListener(groupPosition -> saveNoteIfChanged(groupPosition));
    }

    //endregion

    //region ─── Column scaling ───────────────────────────────────────────────

    /** Scale the static column-header labels alongside the rows they label. */
    private void applyColumnsScale(View content, float scale) {
        View columns = content.findViewById(R.id.daySheetColumns);
        if (columns == null) return;
        // The adapter must already be assigned when this runs. bindList sets it before calling
        // here.
        boolean cardLayout = adapter != null && adapter.isCardMode();
        columns.setVisibility(cardLayout || dayShifts.isEmpty() ? View.GONE : View.VISIBLE);
        if (cardLayout) return;
        if (columns instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) columns;
            // 14 is the base size. Outside the big zone, scale 1.2 gives 16.8. Inside it, the
            // factor multiplies 14 × 1.125 = 15.75.
            float sp = com.dorralix.CustomViews.ListView.ListZoom.isBigZone(scale)
                    ? com.dorralix.CustomViews.ListView.ListZoom.bigFactor(scale) * 14f * 1.125f
                    : 14f * scale;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof android.widget.TextView) {
                    ((android.widget.TextView) child).setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, sp);
                }
            }
        }
    }

    //endregion

    //region ─── Pinch-to-zoom ────────────────────────────────────────────────

    /**
     * Pinch-to-zoom for the sheet's list: scales the rows, switches between
     * row and card layout, freezes the list height while pinching and keeps
     * the column header in step.
     */
    private void setupPinch(PinchExpandableListView lv, View content) {
        if (!com.dorralix.CustomViews.ListView.ListZoom.loadPinchEnabled(preferences)) return;
        lv.setOnPinchZoomListener(new com.dorralix.CustomViews.ListView.PinchDetector.OnPinchZoomListener() {
            float startScale;
            float appliedScale;
            int frozenHeight = -1;

            @Override
            public boolean onPinchBegin() {
                // Returning false declines the pinch on an empty day.
                if (adapter == null || dayShifts.isEmpty()) return false;
                startScale = mScale;
                appliedScale = mScale;
                // The list height is fixed while pinching so the wrap-content sheet does not jump
                // as rows grow or shrink. Nothing is fixed if the list has not been measured yet.
                frozenHeight = lv.getHeight();
                if (frozenHeight > 0) {
                    ViewGroup.LayoutParams lp = lv.getLayoutParams();
                    lp.height = frozenHeight;
                    lv.setLayoutParams(lp);
                }
                return true;
            }

            @Override
            public void onPinch(float scaleFactor) {
                if (adapter == null) return;
                // The factor is applied to the scale captured at pinch start, so it is treated as
                // cumulative for the gesture. For example, 1.2 × 1.25 = 1.5.
                float proposed = com.dorralix.CustomViews.ListView.ListZoom.clamp(startScale * scaleFactor);
                boolean cardMode = adapter.isCardMode();
                // Crossing 1.5 upward or 1.4 downward forces an update even below the 0.006 jitter
                // filter, so the row/card switch is not skipped. Between 1.4 and 1.5 the current
                // mode holds.
                boolean entering = proposed >= com.dorralix.CustomViews.ListView.ListZoom.CARD_ON && !cardMode;
                boolean exiting = proposed <= com.dorralix.CustomViews.ListView.ListZoom.CARD_OFF && cardMode;
                // Changes smaller than 0.006 are dropped so rows are not re-laid on every tiny
                // finger move.
                if (!entering && !exiting
                        && Math.abs(proposed - appliedScale) < 0.006f) {
                    return;
                }
                appliedScale = proposed;
                mScale = proposed;
                adapter.setScale(proposed);
                // A row/card switch needs new row views, so the whole list is rebound and
                // crossfaded. Otherwise only visible rows are rescaled in place.
                if (cardMode != adapter.isCardMode()) {
                    adapter.notifyDataSetChanged();
                    crossfadeList(lv);
                } else {
                    int n = lv.getChildCount();
                    for (int i = 0; i < n; i++) {
                        adapter.applyScaleToRow(lv.getChildAt(i));
                    }
                }
                applyColumnsScale(content, proposed);
            }

            @Override
            public void onPinchEnd(float finalScale) {
                if (adapter == null) return;
                preferences.putFloat("listScale", mScale);
                if (frozenHeight > 0) {
                    ViewGroup.LayoutParams lp = lv.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv.setLayoutParams(lp);
                    frozenHeight = -1;
                }
                // A full rebind at the end gives off-screen and recycled rows the final scale.
                adapter.notifyDataSetChanged();
                applyColumnsScale(content, mScale);
            }
        });
    }

    /** Fade effect when pinch-to-zoom crosses the boundary between row layout and card layout. */
    private void crossfadeList(View lv) {
        lv.animate().cancel();
        lv.setAlpha(0.5f);
        lv.animate().alpha(1f).setDuration(150).start();
    }

    //endregion

    //region ─── Swipe to dismiss ─────────────────────────────────────────────

    // bindDragToExpand / bindHandle drive drag-down dismissal, tap-to-toggle
    // of a single-shift report, and the fly-down-then-dismiss that fires when
    // the user drags past 30 % of the sheet height.

    /**
     * Scroll gestures on the sheet or its title expand the lone report when
     * the sheet contains exactly one shift. The touches are not consumed.
     */
    private void bindDragToExpand(View content) {
        GestureDetector gd = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // A vertical scroll of more than 12 px with the
                        // finger moving up expands the collapsed report.
                        if (dy > 12f
                                && dayShifts.size() == 1
                                && mLvDay != null
                                && !mLvDay.isGroupExpanded(0)) {
                            mLvDay.expandGroup(0);
                            return true;
                        }
                        return false;
                    }
                });
        View.OnTouchListener l = (v, event) -> {
            gd.onTouchEvent(event);
            // The event is not consumed, so the list and swipe frame still get it.
            return false;
        };
        content.setOnTouchListener(l);
        View header = content.findViewById(R.id.daySheetTitle);
        header.setOnTouchListener(l);
    }

    /**
     * Wires the handle to vertical drag gestures: dragging down moves the
     * sheet and may dismiss it, dragging up expands the lone report, and a
     * tap toggles it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindHandle(View content) {
        View handle = content.findViewById(R.id.daySheetHandle);
        float density = activity.getResources().getDisplayMetrics().density;
        // For example, with density 2 a tap may move up to 16 px.
        float touchSlop = 8f * density;

        handle.setOnTouchListener(new View.OnTouchListener() {
            private float downRawY;
            private boolean expandedOnThisDrag;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        expandedOnThisDrag = false;
                        // Consuming ACTION_DOWN is required to receive the following MOVE and UP
                        // events.
                        return true;

                    case MotionEvent.ACTION_MOVE: {
                        float dy = event.getRawY() - downRawY;
                        if (dy > 0) {
                            // Pulling-down moves the dialog itself so it can close.
                            mContent.setTranslationY(dy);
                        } else {
                            // Pulling up keeps the sheet in place and expands the lone report.
                            mContent.setTranslationY(0f);
                            // The upward threshold is 16 dp. The flag keeps the expansion to once
                            // per gesture.
                            if (dy < -16f * density && !expandedOnThisDrag) {
                                expandedOnThisDrag = true;
                                expandSingleReport();
                            }
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        float totalDy = event.getRawY() - downRawY;
                        // After an upward expand, the release is not treated as a tap. Otherwise
                        // the toggle would collapse what the drag just expanded.
                        if (Math.abs(totalDy) < touchSlop && !expandedOnThisDrag) {
                            // Tap — toggle report expansion if available.
                            toggleSingleReport();
                            mContent.setTranslationY(0f);
                        } else if (mContent.getTranslationY() > mContent.getHeight() * 0.3f) {
                            // Dragged past 30 % of height — commit to dismiss.
                            dismissDownwards();
                        } else {
                            springBackUp();
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture never dismisses the sheet.
                        springBackUp();
                        return true;
                }
                return false;
            }
        });
    }

    /** Slide the dialog down off-screen and then dismiss. */
    private void dismissDownwards() {
        mContent.animate()
                .translationY(mContent.getHeight())
                .alpha(0.3f)
                .setDuration(180)
                .withEndAction(this::dismiss)
                .start();
    }

    /** Snap the dialog back to its rest position after a drag too small to dismiss. */
    private void springBackUp() {
        mContent.animate()
                .translationY(0f)
                .setDuration(180)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    //endregion

    //region ─── Day flip (swipe) ─────────────────────────────────────────────

    // Day navigation within the sheet itself. goToDay() steps the active date,
    // caches month-scoped shift lists for quick re-entry, and rebinds.

    /**
     * Steps the open sheet's active date forward or backward by the given
     * number of days and rebinds the sheet.
     */
    private void goToDay(int stepDays) {
        // GregorianCalendar months are 0-based, hence month - 1. Adding days rolls over month and
        // year ends. For example, day 31 month 12 plus 1 gives day 1 month 1 of the next year.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
        cal.add(Calendar.DAY_OF_MONTH, stepDays);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // This converts back to the 1-based month used everywhere else in this class.
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        // The first date's shifts come from the caller. Only dates reached by swiping are read
        // through the month cache.
        dayShifts = shiftsFor(day, month, year);
        bindDay();
    }

    /**
     * Return the day-of-week name for the date currently shown.
     */
    private String dayNameOfShownDate() {
        if (!dayShifts.isEmpty()) {
            // With shifts present, the day name comes from the first shift. Otherwise it is
            // formatted from the shown date with the short weekday pattern in the default locale.
            return Utils.getDayName(activity, dayShifts.get(0).getNameOfDay());
        }
        // Empty day — derive the name from the shown date.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
        SimpleDateFormat format = new SimpleDateFormat("E", Locale.getDefault());
        return Utils.getDayName(activity, format.format(cal.getTime()));
    }

    /**
     * Month shifts cached per {@code year*100 + month}. Each miss costs one DB
     * round-trip; repeat navigation across days within the same month costs
     * nothing.
     */
    private ArrayList<ClockModel> shiftsFor(int day, int month, int year) {
        // Months run from 1 to 12, which is below 100, so keys never collide. For example, year 1
        // month 12 gives 112 and year 2 month 1 gives 201.
        Integer key = year * 100 + month;
        ArrayList<ClockModel> monthShifts = monthCache.get(key);
        if (monthShifts == null) {
            if (hand == null) hand = new DbHandler(activity);
            monthShifts = hand.getAll(month, year, preferences.getCurrentWorkName(),
                    DbHandler.SORT_LIST.DATE, null);
            // A null result is cached as an empty list, so a month with no shifts is not queried
            // again.
            if (monthShifts == null) monthShifts = new ArrayList<>();
            monthCache.put(key, monthShifts);
        }
        ArrayList<ClockModel> result = new ArrayList<>();
        for (int i = 0; i < monthShifts.size(); i++) {
            ClockModel s = monthShifts.get(i);
            if (s.getDateDay() == day && s.getDateMonth() == month && s.getDateYear() == year) {
                // The same ClockModel objects as in the cached month list are added here. Setters
                // called on a shown shift (comment, paid, remote) therefore also change the cached
                // copy that a later flip back will show.
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Wire horizontal swipes on the sheet's swipe frame to day flips; the
     * direction is mirrored for right-to-left layouts.
     */
    private void setupDaySwipe(View content) {
        DaySwipeFrame swipeFrame = content.findViewById(R.id.daySheetSwipe);
        boolean isRtl = activity.getResources().getConfiguration().getLayoutDirection()
                == android.util.LayoutDirection.RTL;
        // A negative step from the swipe frame moves one day forward and any other value moves one
        // day back. In right-to-left layouts both directions are inverted. Only the sign counts,
        // so each swipe moves exactly one day.
        swipeFrame.setOnDaySwipedListener(stepDays -> goToDay((stepDays < 0 ? 1 : -1) * (isRtl ? -1 : 1)));
    }

    //endregion

    //region ─── Inline-expand helpers ─────────────────────────────────────────

    // Single-shift report convenience helpers — they toggle or expand the one
    // group when the sheet contains exactly one shift.

    /** Expands the lone report when the sheet contains exactly one shift. */
    private void expandSingleReport() {
        if (dayShifts.size() == 1 && mLvDay != null && !mLvDay.isGroupExpanded(0)) {
            mLvDay.expandGroup(0);
        }
    }

    /** Toggles the lone report when the sheet contains exactly one shift. */
    private void toggleSingleReport() {
        if (dayShifts.size() != 1 || mLvDay == null) return;
        if (mLvDay.isGroupExpanded(0)) {
            mLvDay.collapseGroup(0);
        } else {
            mLvDay.expandGroup(0);
        }
    }

    /** Whether a shift of this type may be marked as worked remotely. */
    public static boolean isRemoteEligible(String shiftTypeName) {
        // shiftTypeName must not be null, since equals is called on it.
        return !shiftTypeName.equals(ShiftTypeKeyWord.SICK)
                && !shiftTypeName.equals(ShiftTypeKeyWord.VACATION)
                && !shiftTypeName.equals(ShiftTypeKeyWord.ARMY)
                && !shiftTypeName.equals(ShiftTypeKeyWord.HOLIDAY_VACATION);
    }

    //endregion

    //region ─── Note save ─────────────────────────────────────────────────────

    /** Collapsing a report auto-persists any in-flight note edit. */
    private void saveNoteIfChanged(int groupPosition) {
        try {
            if (adapter == null || adapter.getNoteEditText() == null || adapter.getNoteEditText().getText() == null)
                return;
            if (groupPosition >= 0 && groupPosition < dayShifts.size()) {
                String oldNotes = dayShifts.get(groupPosition).getComment();
                String newNotes = adapter.getNoteEditText().getText().toString().trim();
                if (!oldNotes.equals(newNotes)) {
                    new DbHandler(activity).addNote(newNotes, adapter.getCurrentPosition());
                    // The in-memory comment is updated so the next collapse compares against the
                    // saved text and does not save it again.
                    dayShifts.get(groupPosition).setComment(newNotes);
                    Utils.showToast(activity, activity.getResources().getString(R.string.commentSaved));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs whether or not anything was saved or an exception occurred. Note editing
            // always ends and the keyboard always hides on collapse.
            if (adapter != null) {
                adapter.stopNoteEditing();
                if (adapter.getNoteEditText() != null) {
                    Utils.hideKeyBoard(activity, adapter.getNoteEditText());
                }
            }
        }
    }

    //endregion

    //region ─── More-options ──────────────────────────────────────────────────

    // Row action menu for a single shift — remote toggle, paid toggle, edit
    // and delete confirmation.

    /**
     * Shows a dialog with available actions for a shift (Edit / Delete / Mark Paid / Mark Remotely).
     * Options shown depend on the current state of the shift (paid/unpaid, remote/on-site).
     */
    private void showShiftMoreOption(int groupPosition) {
        // The position is checked against the current day's list, which may have changed after a
        // flip.
        if (dayShifts == null || groupPosition < 0 || groupPosition >= dayShifts.size()) return;
        ClockModel shift = dayShifts.get(groupPosition);
        // Both flags are read when the menu opens. Each toggle writes the opposite of that
        // snapshot to the database and then to the in-memory shift.
        boolean isRemotely = shift.getRemotely() == 1;
        boolean isPaid = shift.getPaid() == 1;
        boolean remoteEligible = isRemoteEligible(shift.getShiftType());

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> actionIds = new ArrayList<>();

        if (remoteEligible) {
            labels.add(isRemotely
                    ? activity.getString(R.string.disableMarkAsRemotely)
                    : activity.getString(R.string.markAsRemotely));
            // Actions are identified by fixed ids rather than by menu position. The remote entry
            // is optional, so the index of the tapped label is mapped through actionIds.
            actionIds.add(0);
        }

        labels.add(isPaid
                ? activity.getString(R.string.markAsUnpaid)
                : activity.getString(R.string.markAsPaid));
        actionIds.add(1);

        labels.add(activity.getString(R.string.edit));
        actionIds.add(2);

        labels.add(activity.getString(R.string.delete));
        actionIds.add(3);

        if (hand == null) hand = new DbHandler(activity);

        new DialogActionList(activity,
                R.drawable.icn_list,
                activity.getString(R.string.moreOptions),
                labels.toArray(new String[0]),
                (which) -> {
                    int actionId = actionIds.get(which);
                    switch (actionId) {
                        case 0:
                            hand.markAsRemotely(shift.getId(), !isRemotely);
                            // The in-memory shift is updated so the redrawn row shows the new
                            // state without a reload.
                            shift.setRemotely(!isRemotely ? 1 : 0);
                            if (adapter != null) adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            hand.markAsPaid(shift.getId(), !isPaid);
                            shift.setPaid(!isPaid ? 1 : 0);
                            if (adapter != null) adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            if (adapter != null) adapter.editDay(shift.getId());
                            break;
                        case 3:
                            confirmDeleteShift(shift);
                            break;
                    }
                }).show();
    }

    /** Confirm-then-delete dialog using DbHandler.deleteDay. */
    private void confirmDeleteShift(ClockModel shift) {
        // The date shown is the sheet's date, which every listed shift shares.
        String label = ClockMath.makeDateView(day, month, year);
        new DialogConfirm(activity,
                R.drawable.icn_trash,
                activity.getString(R.string.delete),
                activity.getString(R.string.doYouWantToDeleteThe) + " \"" + label + "\"?",
                activity.getString(R.string.delete),
                activity.getString(R.string.cancel),
                () -> {
                    if (hand == null) hand = new DbHandler(activity);
                    hand.deleteDay(shift.getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "calendar_menu");
                    AnalyticsHelper.logEvent("day_deleted", bundle);
                    Utils.showToast(activity, activity.getString(R.string.deleted));
                    // Closing after delete runs the dismiss task instead of updating this list.
                    dismiss();
                },
                null).show();
    }

    //endregion

    /**
     * Public convenience entry point; does nothing when there is no activity
     * or no shifts.
     *
     * @param ctx          host activity
     * @param shifts       the shifts on the tapped date
     * @param day          day-of-month of the tapped date
     * @param month        1-based month of the tapped date
     * @param year         year of the tapped date
     */
    public static void open(Activity ctx,
                            ArrayList<ClockModel> shifts,
                            int day,
                            int month,
                            int year) {
        // Empty days cannot open the sheet, but swiping can reach them and they show the empty
        // state.
        if (ctx == null || shifts == null || shifts.isEmpty()) return;
        new DialogDayShifts(ctx, shifts, day, month, year).show();
    }
}
