/*
 * Binds a list of ClockModel work days into an ExpandableListView. Each group row shows one day,
 * in either a compact list style or a card style, and an expanded group shows one details row with
 * action buttons. getGroupView picks the card or list builder from the inherited card-mode flag,
 * and both builders reset every view they touch so recycled holders carry no stale look;
 * placeholder days and the running day override the normal bind. Child buttons carry row ids in
 * their tags and route through onClick to bonus dialogs, note editing, the edit screen, an info
 * bubble and an animated delete. Shared fields such as realPositionOnList, currentPosition,
 * mEdNote and the pending-deleted id carry what the last bind or tap saw into later clicks, dialog
 * callbacks and delayed runnables.
 */
package com.dorralix.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.ListView.ListZoom;
import com.dorralix.Dialog.DialogBonus;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.Activity_AddManually;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import androidx.core.content.ContextCompat;

/**
 * The adapter is its own click listener for every child button, so onClick tells the buttons apart
 * by view id and finds the row from the tag that was set during binding.
 */
public class AdapterWorkingDay extends AbsWorkAdapter implements View.OnClickListener {

    /**
     * realPositionOnList is a group index: the last expanded group, the last bound child or the
     * last tapped note, used as the fallback group when a row id matches no group.
     * currentPosition, despite its name, is assigned a row id from ClockModel.getId in
     * getChildView and onClick.
     */
    private int realPositionOnList, currentPosition;
    /**
     * Add and subtract bonus amounts of the last bound child, used only to fill its two bonus
     * buttons.
     */
    private float bonusAdd, bonusSub;
    /**
     * Note field and note button of the last bound child; the note handler replaces them from the
     * tapped button's tag so it acts on the tapped row rather than the last bound one.
     */
    private EditText mEdNote;
    private ImageButton imageComment;
    /**
     * Last bound child view, handed out by getView.
     */
    private View mConvertChildView;
    // row id whose delete animation is still running, -1 when none
    private int mPendingDeletedRowId = -1;
    // row id of the note being edited, -1 when none
    private int mEditingNoteId = -1;
    /**
     * Open info bubble or null; the dismiss listener clears it, which lets showInfoBubble treat a
     * second tap as a toggle.
     */
    private PopupWindow mInfoPopup;
    private long mInfoPopupDismissedAt; // keeps the tap that dismissed the popup from reopening it
    /**
     * Run at the end of a completed delete and right after the edit screen is launched.
     */
    private Runnable mOnDayAction;
    /**
     * When set, the delete flow calls this instead of removing the row from list and reloading,
     * leaving the list update to the owner.
     */
    private Runnable mOnDeleteInPlace;
    /**
     * List view this adapter binds into, used to find on-screen rows for the delete animation, to
     * collapse groups and to check whether the next group is expanded.
     */
    private final ExpandableListView lv;
    /**
     * Group whose next child bind plays the open animation; -1 means none, and getChildView resets
     * it after one use.
     */
    private int mExpandAnimGroup = -1;
    // base text sizes (sp) of the list rows
    float mediumTextSize = 16f;
    /**
     * The medium and large base sizes are multiplied by the zoom factor in applyRowScale for the
     * small and big list styles.
     */
    float largeTextSize = 18f;
    /**
     * A row counts as selected only in select mode, only when it is not a placeholder and only
     * when its id is in the set; both selection-tint methods apply this rule.
     */
    private boolean mSelectMode = false;
    private Set<Integer> mSelectedIds = new HashSet<>();

    /**
     * The context and list go to the base adapter; the list view is kept so the adapter can reach
     * the rows currently on screen.
     */
    public AdapterWorkingDay(Context context, ArrayList<ClockModel> list, ExpandableListView listView) {
        super(context, list);
        this.lv = listView;
    }

    //Getter
    public static ExpandableListView getLv(AdapterWorkingDay adapter) {
        // Static accessor that the delayed delete runnable uses to reach the list view.
        return adapter.lv;
    }

    /** Mixes two ARGB colors channel by channel, alpha being the share of the second one. */
    public static int blend(int top, int bottom, float alpha) {
        // Each channel is weighted (1 - alpha) for top and alpha for bottom, then truncated by the
        // int cast. With alpha 0.06, a top red of 255 and a bottom red of 0 give 255 × 0.94 =
        // 239.7, stored as 239. Alpha 0 returns top unchanged and alpha 1 returns bottom.
        float ba = 1f - alpha;
        int r = (int) ((Color.red(top) * ba) + (Color.red(bottom) * alpha));
        int g = (int) ((Color.green(top) * ba) + (Color.green(bottom) * alpha));
        int b = (int) ((Color.blue(top) * ba) + (Color.blue(bottom) * alpha));
        int a = (int) ((Color.alpha(top) * ba) + (Color.alpha(bottom) * alpha));
        return Color.argb(a, r, g, b);
    }

    /**
     * Default light tint of 6% of the second color over the first, as used for weekend rows.
     */
    public static int blend(int top, int bottom) {
        return blend(top, bottom, 0.06f);
    }

    /**
     * Read by the delayed delete runnable once the slide-out ends, to decide whether to notify the
     * owner.
     */
    public static Runnable getOnDayAction(AdapterWorkingDay o) {
        return o.mOnDayAction;
    }

    /**
     * Only stores the runnable; deleteItem and editDay run it after their own work.
     */
    public void setOnDayActionListener(Runnable r) {
        this.mOnDayAction = r;
    }

    /**
     * Setting this switches deletion from local list removal plus reload to the owner's callback.
     */
    public void setOnDeleteInPlaceListener(Runnable r) {
        this.mOnDeleteInPlace = r;
    }

    private int clickedRowId(View v) {
        // A view whose tag is an Integer yields that row id; any other tag, or a null view, falls
        // back to currentPosition, the row id of the last bound child or tapped note.
        return rowIdFromTag(v != null ? v.getTag() : null, currentPosition);
    }

    /** @return the group position of the row with this id, or the fallback when none matches */
    private int groupOfRowId(int rowId, int fallback) {
        // Linear scan that returns the first group whose model id equals rowId; with duplicate ids
        // the earliest group wins, and an empty list returns the fallback at once.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == rowId) return i;
        }
        return fallback;
    }

    /**
     * Checked after the delete animation; non-null means the owner handles the list removal.
     */
    public static Runnable getOnDeleteInPlace(AdapterWorkingDay o) {
        return o.mOnDeleteInPlace;
    }

    //delete row from list
    private void deleteItem(int rowId, int currentPosition, View view) {
        // Inside this method currentPosition is the parameter, a group index, and it shadows the
        // field that holds a row id; every use here and in the callbacks below means the group
        // index. An out-of-range index leaves day null, and the dialog then takes its date from
        // the fields filled by the last getChildView bind.
        try {
            final ClockModel day = (currentPosition >= 0 && currentPosition < list.size()) ? list.get(currentPosition) : null;
            //use to activate the dialog and delete the shift
            new DialogConfirm(
                    mContext,
                    R.drawable.icn_trash,
                    mContext.getResources().getString(R.string.delete),
                    mContext.getResources().getString(R.string.doYouWantToDeleteThe) + "\"" + (day != null ? ClockMath.makeDateView(day.getDateDay(), day.getDateMonth(), day.getDateYear()) : ClockMath.makeDateView(dateDay, dateMonth, dateYear)) + "\"?",
                    mContext.getResources().getString(R.string.delete),
                    mContext.getResources().getString(R.string.cancel),
                    () -> {
                        // A deleted sick day gives one day back to the current workplace's sick
                        // counter before the database row goes; the shift type comes from the
                        // group's model, or from the inherited field of the last bind when there
                        // is none.
                        if ((day != null ? day.getShiftType() : shiftType).equals(ShiftTypeKeyWord.SICK)) {
                            App.getInstance().trackEvent(AnnaCategory.DELETE, "Sick day deleted", "");
                            removeOneSickDay();
                        }
                        // The database row is removed first and its id recorded as pending, so
                        // onClick ignores taps on buttons still tagged with this id while the rows
                        // slide out.
                        hand.deleteDay(rowId);
                        mPendingDeletedRowId = rowId;
                        // the group row on screen slides out together with the child
                        ClockModel removing = null;
                        // The model is captured now so the delayed step can remove it by identity,
                        // which still finds the right row if list positions shift during the 500
                        // ms animation.
                        if (currentPosition >= 0 && currentPosition < list.size()) {
                            removing = list.get(currentPosition);
                        }
                        View toAnimate = null;
                        View childToAnimate = null;
                        try {
                            // Flat positions count group and child rows from the top of the whole
                            // list; subtracting the first visible position turns them into indexes
                            // among the list view's on-screen children. Group 5 at flat position
                            // 8, with flat position 6 as the first visible row, is on-screen child
                            // 2. A row scrolled off screen falls outside 0..childCount and stays
                            // null, so it is not animated.
                            long packed = ExpandableListView.getPackedPositionForGroup(currentPosition);
                            int flat = lv.getFlatListPosition(packed) - lv.getFirstVisiblePosition();
                            if (flat >= 0 && flat < lv.getChildCount()) {
                                toAnimate = lv.getChildAt(flat);
                            }
                            // Child 0 of the same group is the details row holding the delete
                            // button, so it slides out together with its header.
                            int childFlat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(currentPosition, 0)) - lv.getFirstVisiblePosition();
                            if (childFlat >= 0 && childFlat < lv.getChildCount()) {
                                childToAnimate = lv.getChildAt(childFlat);
                            }
                        } catch (Exception ignore) {
                        }

                        try {
                            // Both rows use the platform slide-out-right animation stretched to
                            // 500 ms, started only for rows that were found on screen.
                            android.view.animation.Animation childSlideOut = android.view.animation.AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                            childSlideOut.setDuration(500);
                            if (childToAnimate != null) {
                                childToAnimate.startAnimation(childSlideOut);
                            }

                            if (toAnimate != null) {
                                android.view.animation.Animation groupSlideOut = android.view.animation.AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                                groupSlideOut.setDuration(500);
                                toAnimate.startAnimation(groupSlideOut);
                            }

                            // The removal waits as long as the child animation lasts, so the list
                            // is not rebuilt under a row that is still sliding.
                            final long deleteDelay = childSlideOut.getDuration();
                            final ClockModel deletedRow = removing;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Analytics fire only when a model was captured for the group;
                                    // a stale index skips them but still runs the rest of the
                                    // cleanup.
                                    if (deletedRow != null) {
                                        App.getInstance().trackEvent(AnnaCategory.DELETE, "Delete shift day", "");
                                        android.os.Bundle analyticsParams = new android.os.Bundle();
                                        analyticsParams.putString("source", "list_item_button");
                                        com.dorralix.Analytics.AnalyticsHelper.logEvent("day_deleted", analyticsParams);
                                    }
                                    // Collapsing first closes the deleted day's details row; the
                                    // bounds check guards against an index that no longer exists
                                    // when the runnable fires.
                                    if (currentPosition >= 0 && currentPosition < list.size()) {
                                        getLv(AdapterWorkingDay.this).collapseGroup(currentPosition);
                                    }
                                    // With an owner callback the owner updates the data; otherwise
                                    // the model is removed by identity, or by index when none was
                                    // captured, and refreshListData reloads and redraws.
                                    if (getOnDeleteInPlace(AdapterWorkingDay.this) != null) {
                                        getOnDeleteInPlace(AdapterWorkingDay.this).run();
                                    } else {
                                        if (deletedRow != null) {
                                            list.remove(deletedRow);
                                        } else if (currentPosition >= 0 && currentPosition < list.size()) {
                                            list.remove(currentPosition);
                                        }
                                        refreshListData();
                                    }
                                    Utils.showToast(mContext, mContext.getResources().getString(R.string.deleted));
                                    // Clearing the pending id makes taps work again, and the
                                    // day-action callback runs last, after the list has changed.
                                    setPendingDeletedRowId(AdapterWorkingDay.this, -1);
                                    if (getOnDayAction(AdapterWorkingDay.this) != null) {
                                        getOnDayAction(AdapterWorkingDay.this).run();
                                    }
                                }
                            }, deleteDelay);
                        } catch (Exception ignored2) {
                        }
                        // This runs right after the runnable is posted, not after the delay, so
                        // the keyboard closes as soon as the user confirms.
                        Utils.hideKeyBoard(mContext, view);
                    },
                    null
            ).show();

        } catch (Exception e) {
            // Only errors while building or showing the dialog land here; the confirm action runs
            // later, outside this try.
            Utils.showToast(mContext, mContext.getResources().getString(R.string.errorTryAgainLater));
        }
    }

    public static int getRealPositionOnList(AdapterWorkingDay o) {
        return o.realPositionOnList;
    }

    public void animateChildExpand(int groupPosition) {
        // Only records the group; the animation itself plays in getChildView the next time that
        // group's child is bound.
        mExpandAnimGroup = groupPosition;
    }

    // fades and stretches the freshly expanded child in
    private void animateChildOpen(View child) {
        // A running animation is cancelled first so a quick re-expand restarts from the start
        // values instead of blending two animations. The top pivot makes the row grow downward
        // from under its header, and the 1.3 overshoot briefly passes full height before settling
        // within 300 ms.
        child.animate().cancel();
        child.setPivotY(0f);
        child.setAlpha(0f);
        child.setScaleY(0.85f);
        child.animate()
                .alpha(1f).scaleY(1f).setDuration(300)
                .setInterpolator(new android.view.animation.OvershootInterpolator(1.3f))
                .withLayer().start();
    }

    private void applyEmptyRowWeekendTint(ViewHolderHeader view, int day, int month, int year, boolean isExpanded) {
        // Despite its name this runs for every list-style row after the placeholder branch, so it
        // decides the final row line background: a 6% brand blend on weekend days, transparent on
        // any other day. Rows without a row line are left untouched.
        if (view.rowLine == null) {
            return;
        }
        if (isWeekendDay(day, month, year)) {
            int tint = blend(Utils.getColorFromThemeAttr(mContext, R.attr.bg_color), MyStyle.baseColor);
            if (isExpanded) {
                // only the top corners are round so the row joins its expanded child
                float radius = shadowFillRadiusPx();
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(tint);
                // Radii come in x/y pairs per corner in the order top-left, top-right,
                // bottom-right, bottom-left, so the first four values round the top and the zeros
                // keep the bottom square.
                bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
                view.rowLine.setBackground(bg);
                return;
            }
            view.rowLine.setBackgroundColor(tint);
            return;
        }
        view.rowLine.setBackgroundColor(Color.TRANSPARENT);
    }

    private void applyHeaderPop(ViewHolderHeader view, boolean isExpanded) {
        if (view.headerContainer == null) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        // Expanded headers take the pop background with the shadow inset on left, top and right
        // and none at the bottom, so the header flows into the child, which uses the same inset on
        // its sides and bottom; the divider is hidden so no line separates them.
        if (isExpanded) {
            view.headerContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_header_pop));
            int inset = shadowFillInsetPx();
            view.headerContainer.setPadding(inset, inset, inset, 0);
            view.headerContainer.setClipToOutline(false);
            view.headerContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            view.headerContainer.setElevation(0f);
            if (view.headerDivider != null) {
                view.headerDivider.setVisibility(View.GONE);
            }
        } else {
            view.headerContainer.setBackground(null);
            view.headerContainer.setClipToOutline(false);
            view.headerContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            view.headerContainer.setElevation(0f);
            // Collapsed rows get 3 dp on every side, 6 px at density 2.0. Both branches reset
            // clip, outline and elevation, so a recycled header drops the expanded look.
            int padding = (int) (density * 3f);
            view.headerContainer.setPadding(padding, padding, padding, padding);
            if (view.headerDivider != null) {
                view.headerDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applySelectionTint(ViewHolderHeader view, ClockModel clock) {
        boolean selected = mSelectMode && !clock.isEmptyPlaceholder()
                && mSelectedIds.contains(clock.getId());
        // The check circle copies the small date circle's size so it covers that circle exactly.
        if (view.selectCheck != null) {
            view.selectCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                view.selectCheck.setBackground(MyStyle.getCircleDrawable(MyStyle.baseColor));
                matchSize(view.selectCheck, view.mSmallDateCircle);
            }
        }
        // The 22% blend replaces the weekend or transparent row line background set earlier in the
        // bind, which is why this method runs last.
        if (selected && view.rowLine != null) {
            int rowColor = Utils.getColorFromThemeAttr(mContext, R.attr.bg_color);
            view.rowLine.setBackgroundColor(blend(rowColor, MyStyle.baseColor, 0.22f));
        }
    }

    /**
     * These two setters are called from the popup's dismiss listener.
     */
    public static void setInfoPopup(AdapterWorkingDay adapterWorkingDay, PopupWindow popupWindow) {
        adapterWorkingDay.mInfoPopup = popupWindow;
    }

    public static void setInfoPopupDismissedAt(AdapterWorkingDay adapterWorkingDay, long dismissedAt) {
        adapterWorkingDay.mInfoPopupDismissedAt = dismissedAt;
    }

    /**
     * Builds the card-style group row; like the list builder it rewrites every text, color and
     * visibility it touches, because holders are reused for other days.
     */
    private View getCardGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (isExpanded) {
            // realPositionOnList follows the expanded group, so child buttons whose tag gives no
            // usable row fall back to it.
            realPositionOnList = groupPosition;
        }
        ViewHolderCard view;
        View inflated;
        // A recycled view is reused only when its tag is a card holder; a list-row holder or a
        // missing tag gets a freshly inflated card.
        if (convertView != null && convertView.getTag() instanceof ViewHolderCard) {
            view = (ViewHolderCard) convertView.getTag();
            inflated = convertView;
        } else {
            inflated = mLayoutInflater.inflate(R.layout.row_card, null);
            view = new ViewHolderCard();
            view.cardRoot = inflated.findViewById(R.id.card_root);
            view.circle = inflated.findViewById(R.id.card_circle);
            view.selectCheck = inflated.findViewById(R.id.card_selectCheck);
            view.ringCard = inflated.findViewById(R.id.card_todayRing);
            view.txDate = inflated.findViewById(R.id.card_date);
            view.txDayName = inflated.findViewById(R.id.card_dayName);
            view.txEnter = inflated.findViewById(R.id.card_enterHour);
            view.txExit = inflated.findViewById(R.id.card_exitHour);
            view.txTotal = inflated.findViewById(R.id.card_totalHour);
            view.txPrice = inflated.findViewById(R.id.card_price);
            view.txPriceLine = inflated.findViewById(R.id.card_priceLine);
            view.txShiftType = inflated.findViewById(R.id.card_shiftType);
            view.cardDivider = inflated.findViewById(R.id.card_divider);
            view.paidIcon = inflated.findViewById(R.id.card_paidIcon);
            view.remotelyIcon = inflated.findViewById(R.id.card_remotelyIcon);
            view.addEmptyIcon = inflated.findViewById(R.id.card_add_empty);
            view.extraSummaryBox = inflated.findViewById(R.id.card_extraSummary);
            view.txExtraTitle = inflated.findViewById(R.id.card_extraTitle);
            view.txExtraLabel0 = inflated.findViewById(R.id.card_extraLabel0);
            view.txExtraLabel1 = inflated.findViewById(R.id.card_extraLabel1);
            view.txExtraLabel2 = inflated.findViewById(R.id.card_extraLabel2);
            view.txExtraVal0 = inflated.findViewById(R.id.card_extraVal0);
            view.txExtraVal1 = inflated.findViewById(R.id.card_extraVal1);
            view.txExtraVal2 = inflated.findViewById(R.id.card_extraVal2);
            view.txGps = inflated.findViewById(R.id.card_gps);
            view.txNote = inflated.findViewById(R.id.card_note);
            view.noteIcon = inflated.findViewById(R.id.card_noteIcon);
            // Default text colors are captured once at inflation, before any gray or theme color
            // is applied, so later binds of real days can restore them.
            view.defDateColor = view.txDate.getTextColors();
            view.defNameColor = view.txDayName.getTextColors();
            view.defTimeColor = view.txEnter.getTextColors();
            view.defPriceColor = view.txPrice.getTextColors();
            inflated.setTag(view);
        }
        ClockModel clockModel = list.get(groupPosition);
        // reset counter
        view.txTotal.bind(0);
        int dateDay,
                dateMonth,
                dateYear,
                totalHour,
                totalMin,
                breakTime;
        float income;
        String comment;
        dateDay = clockModel.getDateDay();
        dateMonth = clockModel.getDateMonth();
        dateYear = clockModel.getDateYear();
        totalHour = clockModel.getTotalHour();
        totalMin = clockModel.getTotalMin();
        breakTime = clockModel.getBreakTime();
        // Income is price plus add bonus minus subtract bonus, then rounded by the shared clock
        // settings: price 100, add 20 and sub 5 give 115 before rounding.
        income = clockModel.getPrice() + clockModel.getAddMoney() - clockModel.getSubMoney();
        income = clockSet.makeRound(income);
        int enterHour;
        int exitHour;
        int enterMin;
        int exitMin;
        enterHour = clockModel.getEnterHour();
        exitHour = clockModel.getExitHour();
        enterMin = clockModel.getEnterMin();
        exitMin = clockModel.getExitMin();
        comment = clockModel.getComment();
        String typeShift = clockModel.getShiftType();
        int drawableColorCircle = Utils.getShiftColor(preferences, typeShift);
        boolean paid = clockModel.getPaid() == 1;
        boolean remotely = clockModel.getRemotely() == 1;
        String shiftTypeLanguage = Utils.getShiftTypeSupportedLanguages(mContext, typeShift, clockModel.getNameOfDay(), preferences, weekendFirstDay(), weekendSecDay());
        // These four types record an absence rather than worked hours, so they show their
        // localized name instead of clock times.
        boolean specialShift = typeShift.equals(ShiftTypeKeyWord.ARMY) || typeShift.equals(ShiftTypeKeyWord.HOLIDAY_VACATION) || typeShift.equals(ShiftTypeKeyWord.VACATION) || typeShift.equals(ShiftTypeKeyWord.SICK);
        view.circle.setBackgroundDrawable(com.dorralix.ui_helper.MyStyle.getCircleDrawable(drawableColorCircle));
        // the ring only shows on the running placeholder day
        view.ringCard.setVisibility(View.GONE);
        view.ringCard.bind(drawableColorCircle, 0, 0);

        view.txDate.setText(ClockMath.makeDateView(dateDay, dateMonth, dateYear));
        // Today's day name is replaced by the bold word for today; other days show their
        // normal-weight day name.
        boolean today = isToday(dateDay, dateMonth, dateYear);
        if (today) {
            view.txDayName.setTypeface(null, Typeface.BOLD);
            view.txDayName.setText(mContext.getResources().getString(R.string.today));
        } else {
            view.txDayName.setTypeface(null, Typeface.NORMAL);
            view.txDayName.setText(Utils.getDayName(mContext, clockModel.getNameOfDay()));
        }
        // today's last card gets a highlighted border while collapsed
        boolean groupActive = today && !isExpanded && isLastRowForDate(groupPosition, dateDay, dateMonth, dateYear);
        // The border is drawn only when the card is today's, collapsed, and isLastRowForDate holds
        // for its position; otherwise the foreground is cleared.
        view.cardRoot.setForeground(groupActive ? com.dorralix.ui_helper.MyStyle.buildTodayBorderDrawable(16f) : null);
        // Zero hours and zero minutes show a dash pattern whose shape follows the decimal-total
        // preference; any other total is formatted together with the break time by the time
        // helper.
        String totalText = (totalHour == 0 && totalMin == 0)
                ? (preferences.getTotalTimeDecimal() ? "    _._    " : "  -- : --  ")
                : mTimeHelper.getTotalFinalHour(totalHour, totalMin, breakTime);
        // Absence types put their localized name in the exit slot and blank the clock and total
        // fields.
        if (specialShift) {
            view.txEnter.setText("");
            view.txExit.setText(shiftTypeLanguage);
            view.txTotal.setText("");
        } else {
            view.txEnter.setText(ClockMath.makeFormatToClock(enterHour, enterMin));
            view.txExit.setText(ClockMath.makeFormatToClock(exitHour, exitMin));
            view.txTotal.setText(totalText);
        }
        CharSequence cardMoney = wageWithCurrency(income);
        // The same amount goes to the inline price and to the full-width price line;
        // updateCardPricePlacement later decides which of the two is shown.
        view.txPrice.setText(cardMoney);
        view.txPriceLine.setText(cardMoney);
        view.txShiftType.setText(shiftTypeLanguage);
        view.txShiftType.setVisibility(showCardTypeStrip(isExpanded, specialShift) ? View.VISIBLE : View.GONE);
        view.paidIcon.setVisibility(paid ? View.VISIBLE : View.GONE);
        if (paid) {
            view.paidIcon.setBackgroundTintList(android.content.res.ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.paid_icon_green)));
        }
        view.remotelyIcon.setVisibility(remotely ? View.VISIBLE : View.GONE);
        int withExtra0 = clockModel.getWithExtra();
        // extra hours summary only on collapsed regular shifts
        if (withExtra0 != 0 && !specialShift && !isExpanded) {
            // removeDotsOfExtra returns the three extra-hour rates as labels; indexes 0 to 2 pair
            // with the three totals set below.
            String[] t = Utils.removeDotsOfExtra(clockModel.getExtra0(), clockModel.getExtra1(), clockModel.getExtra2());
            String shorthour = mContext.getResources().getString(R.string.short_hour);
            view.txExtraTitle.setText(mContext.getResources().getString(R.string.extraHours) + ": " + ClockMath.formatNumber(clockModel.getTotalExtra()) + " " + shorthour);
            view.txExtraLabel0.setText(t[0] + "%");
            view.txExtraLabel1.setText(t[1] + "%");
            view.txExtraLabel2.setText(t[2] + "%");
            view.txExtraVal0.setText(ClockMath.formatNumber(clockModel.getTotalExtra0()) + " " + shorthour);
            view.txExtraVal1.setText(ClockMath.formatNumber(clockModel.getTotalExtra1()) + " " + shorthour);
            view.txExtraVal2.setText(ClockMath.formatNumber(clockModel.getTotalExtra2()) + " " + shorthour);
            view.txExtraTitle.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
            view.txExtraVal0.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
            view.txExtraVal1.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
            view.txExtraVal2.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
            view.extraSummaryBox.setVisibility(View.VISIBLE);
        } else {
            view.extraSummaryBox.setVisibility(View.GONE);
        }
        String placeUnited;
        // Null places count as empty, and the location line appears only when both the enter and
        // exit places are present.
        String place1 = clockModel.getEnterPlace() != null ? clockModel.getEnterPlace() : "";
        String place2 = clockModel.getExitPlace() != null ? clockModel.getExitPlace() : "";
        if (place1.equals("") || place2.equals("")) {
            view.txGps.setVisibility(View.GONE);
        } else {
            placeUnited = mContext.getResources().getString(R.string.enter) + ": " + place1 + " • " + mContext.getResources().getString(R.string.exit) + ": " + place2;
            view.txGps.setText(placeUnited);
            view.txGps.setVisibility(View.VISIBLE);
        }
        // note hides while expanded
        boolean hasNote = comment != null && !comment.trim().equals("") && !isExpanded;
        // Whitespace-only notes count as no note; the text is set only when the note is shown, so
        // a hidden note view may keep older text.
        if (hasNote) {
            view.txNote.setText(comment);
        }
        view.txNote.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        view.noteIcon.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        // rule over the details block, only when something follows the hours row
        view.cardDivider.setVisibility(showCardDivider(isExpanded,
                view.txShiftType.getVisibility() == View.VISIBLE,
                view.extraSummaryBox.getVisibility() == View.VISIBLE,
                view.txGps.getVisibility() == View.VISIBLE,
                view.txNote.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        // cards float 6dp apart when collapsed and join their child (zero margin) when expanded
        float cardDensity = mContext.getResources().getDisplayMetrics().density;
        // New layout params are written only when the margin actually changes, avoiding a relayout
        // on every bind; at density 3.0 a collapsed card gets 18 px.
        ViewGroup.MarginLayoutParams cardLp = (ViewGroup.MarginLayoutParams) view.cardRoot.getLayoutParams();
        int want = isExpanded ? 0 : (int) (6 * cardDensity);
        if (cardLp.bottomMargin != want) {
            cardLp.bottomMargin = want;
            view.cardRoot.setLayoutParams(cardLp);
        }
        // Collapsed cards use the report-card background with 1 dp elevation; expanded cards
        // switch to the pop background also used by list headers and drop elevation so they sit
        // flat against their child.
        view.cardRoot.setBackgroundResource(isExpanded ? R.drawable.bg_header_pop : R.drawable.bg_report_card);
        view.cardRoot.setElevation(isExpanded ? 0f : 1f * cardDensity);


        // Placeholder days override much of the bind above and hide money, notes, icons and the
        // details block.
        if (clockModel.isEmptyPlaceholder()) {
            // the running day shows a live timer, other empty days a gray placeholder
            if (clockModel.isRunningClock()) {
                // The running day's start is the last clock-in time stored for the current
                // workplace; the ring color follows the shift type the clock manager previews, or
                // the brand color when it returns null.
                long todayStart = preferences.getLastTimeEnteredInMillisecond(preferences.getCurrentWorkName());
                String previewShiftType = new com.dorralix.controllers.ClockManager(mContext, null).previewRunningShiftType();
                int ringColor = previewShiftType != null ? Utils.getShiftColor(preferences, previewShiftType)
                        : com.dorralix.ui_helper.MyStyle.baseColor;
                int textColor = Utils.getColorFromThemeAttr(mContext, R.attr.text_color);
                view.circle.setBackgroundDrawable(null);
                view.ringCard.setVisibility(View.VISIBLE);
                view.ringCard.bind(ringColor, todayStart, 0);
                view.txDate.setTextColor(textColor);
                view.txDayName.setTextColor(textColor);
                view.txEnter.setTextColor(view.defTimeColor);
                view.txExit.setTextColor(view.defTimeColor);
                view.txEnter.setText(ClockMath.makeFormatToClock(clockModel.getEnterHour(), clockModel.getEnterMin()));
                view.txExit.setText("  -- : --  ");
                view.txTotal.bind(todayStart);
            } else {
                // Empty days that are not running turn date, name and times gray and show the add
                // icon tinted to match.
                int grayColor = mContext.getResources().getColor(R.color.empty_day_gray);
                view.circle.setBackgroundDrawable(com.dorralix.ui_helper.MyStyle.getCircleOutlineDrawable(grayColor));
                view.txDate.setTextColor(grayColor);
                view.txDayName.setTextColor(grayColor);
                view.txEnter.setText("  -- : --  ");
                view.txExit.setText("  -- : --  ");
                view.txEnter.setTextColor(grayColor);
                view.txExit.setTextColor(grayColor);
                view.txTotal.setText("");
                if (view.addEmptyIcon != null) {
                    view.addEmptyIcon.setColorFilter(grayColor);
                    view.addEmptyIcon.setVisibility(View.VISIBLE);
                }
            }
            // The running day hides the add icon here as well, clearing an icon left visible by
            // the holder's previous day.
            if (clockModel.isRunningClock() && view.addEmptyIcon != null) {
                view.addEmptyIcon.setVisibility(View.GONE);
            }
            view.txPrice.setText("");
            view.txPriceLine.setText("");
            view.txShiftType.setVisibility(View.GONE);
            view.cardDivider.setVisibility(View.GONE);
            view.paidIcon.setVisibility(View.GONE);
            view.remotelyIcon.setVisibility(View.GONE);
            view.extraSummaryBox.setVisibility(View.GONE);
            view.txGps.setVisibility(View.GONE);
            view.txNote.setVisibility(View.GONE);
            view.noteIcon.setVisibility(View.GONE);
        } else {
            // Real days hide the add icon and restore the colors captured at inflation, undoing
            // gray or theme colors from a placeholder this holder showed before.
            if (view.addEmptyIcon != null) {
                view.addEmptyIcon.setVisibility(View.GONE);
            }
            view.txDate.setTextColor(view.defDateColor);
            view.txDayName.setTextColor(view.defNameColor);
            view.txEnter.setTextColor(view.defTimeColor);
            view.txExit.setTextColor(view.defTimeColor);
        }

        // Scaling comes after the content so the price placement is measured on the final text;
        // the selection tint comes last so its flat background wins over the card background set
        // above.
        applyCardScale(view);
        applySelectionTintCard(view, clockModel);
        return inflated;
    }

    /**
     * Used by the delayed delete runnable to re-enable taps once the row is gone.
     */
    public static void setPendingDeletedRowId(AdapterWorkingDay o, int id) {
        o.mPendingDeletedRowId = id;
    }

    /**
     * Builds one bubble column: a bold 12 sp title over a 12 sp value, both centered and in the
     * given color, with 10 dp side padding (20 px at density 2.0).
     */
    private LinearLayout infoColumn(String title, CharSequence value, int color, float density) {
        LinearLayout col = new LinearLayout(mContext);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER);
        int p = (int) (10f * density);
        col.setPadding(p, 0, p, 0);
        TextView t = new TextView(mContext);
        t.setText(title);
        t.setTextColor(color);
        t.setTypeface(null, Typeface.BOLD);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        t.setGravity(Gravity.CENTER);
        TextView v = new TextView(mContext);
        v.setText(value);
        v.setTextColor(color);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        v.setGravity(Gravity.CENTER);
        col.addView(t);
        col.addView(v);
        return col;
    }

    public static boolean isTapOnDeletedRow(Object tag, int deletedRowId) {
        // -1 means no delete is pending; only an Integer tag equal to the pending id matches, so
        // the Object[] tag of the note button and the ClockModel tag of the info button never
        // match.
        return deletedRowId != -1 && tag instanceof Integer && ((Integer) tag).intValue() == deletedRowId;
    }

    private boolean isWeekendDay(int day, int month, int year) {
        // Without settings no day counts as a weekend.
        if (listSetting == null || listSetting.isEmpty()) {
            return false;
        }
        // Calendar months are 0-based, hence month - 1: a stored month of 3 becomes Calendar index
        // 2. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is compared with both
        // weekend days of the first settings entry.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(year, month - 1, day);
        int d = c.get(java.util.Calendar.DAY_OF_WEEK);
        return d == listSetting.get(0).getWeekendFirstDay() || d == listSetting.get(0).getWeekendSecDay();
    }

    private void matchSize(View v, View source) {
        // Copies width and height from the source's layout params, which may be exact pixels or
        // the MATCH_PARENT and WRAP_CONTENT constants; does nothing when either view or its params
        // are missing.
        if (v == null || source == null || v.getLayoutParams() == null || source.getLayoutParams() == null) {
            return;
        }
        android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = source.getLayoutParams().width;
        lp.height = source.getLayoutParams().height;
        v.setLayoutParams(lp);
    }

    private void removeOneSickDay() {
        // Lowers the current workplace's sick-day counter by one but never below zero: a counter
        // of 0 is written back as 0.
        MySharedPreferences pref = new MySharedPreferences(mContext);
        String currentWorkName = pref.getCurrentWorkName();
        int currentSickDays = pref.getCounterSickDays(currentWorkName);
        if (currentSickDays > 0) {
            currentSickDays--;
        }
        pref.putCounterSickDays(currentWorkName, currentSickDays);
    }

    private CharSequence rideText(ClockModel shift) {
        // Type 0 is a per-shift ride amount labeled daily; any other type takes the ride amount
        // from the first settings entry, or 0 with no settings. Type 1 is labeled monthly and
        // higher types take their label from the ride string array at that index, so the type has
        // to stay within that array.
        int type = shift.getMyRideType();
        float ride = type == 0 ? shift.getMyRide() : (listSetting != null && !listSetting.isEmpty()) ? listSetting.get(0).getMyRide() : 0f;
        String suffix;
        if (type == 0) {
            suffix = "(" + mContext.getResources().getString(R.string.daliy) + ")";
        } else if (type == 1) {
            suffix = "(" + mContext.getResources().getString(R.string.monthlly) + ")";
        } else {
            suffix = "(" + mContext.getResources().getStringArray(R.array.arrayrRide)[type] + ")";
        }
        return TextUtils.concat(com.dorralix.ui_helper.CurrencyText.format(ClockMath.formatNumber(ride), moneySymbol), " " + suffix);
    }

    /** @return the row id carried by a view's tag, or the fallback when the tag holds none */
    public static int rowIdFromTag(Object tag, int fallback) {
        // An Integer tag of 42 yields 42; a ClockModel or Object[] tag yields the fallback.
        return tag instanceof Integer ? (Integer) tag : fallback;
    }

    private static void setSizePx(View view, int width, int height) {
        // Views without layout params are skipped without any error.
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Inset in px that leaves room for the shadow of the pop backgrounds.
     */
    private int shadowFillInsetPx() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.shadow_pop_inset_fill);
    }

    /**
     * Corner radius matching the pop backgrounds, used for the weekend tint of an expanded row.
     */
    private int shadowFillRadiusPx() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.shadow_pop_radius_fill);
    }

    private void showInfoBubble(View button) {
        // a second tap on the button dismisses the open bubble; the short guard
        // keeps the tap that dismissed it from reopening it right away
        if (SystemClock.elapsedRealtime() - mInfoPopupDismissedAt < 300) {
            return;
        }
        // When the guard did not fire and the bubble is still showing, this tap closes it instead
        // of opening a second one.
        if (mInfoPopup != null && mInfoPopup.isShowing()) {
            mInfoPopup.dismiss();
            return;
        }
        // Only the info button's ClockModel tag, set in getChildView, carries the values the
        // bubble shows.
        if (!(button.getTag() instanceof ClockModel)) {
            return;
        }
        ClockModel row = (ClockModel) button.getTag();
        float d = mContext.getResources().getDisplayMetrics().density;
        // The bubble is dark when the themeStyle preference is non-zero and white otherwise; its
        // text uses the theme text color.
        int bubbleColor = preferences.getInt("themeStyle") != 0 ? Color.parseColor("#2B2B2B") : Color.WHITE, textColor = Utils.getColorFromThemeAttr(mContext, R.attr.text_color);
        LinearLayout row1 = new LinearLayout(mContext);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        // At density 2.0 the row gets 16 px side padding, 24 px vertical padding and a 28 px
        // corner radius.
        int p = (int) (8f * d);
        int pv = (int) (12f * d);
        row1.setPadding(p, pv, p, pv);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(14f * d);
        bg.setColor(bubbleColor);
        row1.setBackground(bg);
        row1.addView(infoColumn(mContext.getResources().getString(R.string.wageHour),
                com.dorralix.ui_helper.CurrencyText.format(ClockMath.formatNumber(row.getMyVal()), moneySymbol), textColor, d));
        row1.addView(infoColumn(mContext.getResources().getString(R.string.breakTime),
                row.getBreakTime() + " " + mContext.getResources().getString(R.string.min), textColor, d));

        // Vacation and holiday-vacation days leave out the rides column, so the bubble shows two
        // columns for them.
        if (!(row.getShiftType().equals(ShiftTypeKeyWord.VACATION) || row.getShiftType().equals(ShiftTypeKeyWord.HOLIDAY_VACATION))) {
            row1.addView(infoColumn(mContext.getResources().getString(R.string.rides), rideText(row), textColor, d));
        }

        // The arrow is a 12 dp square of the bubble color rotated 45° and pinned top-end with a 16
        // dp end margin; the row is pushed 6 dp down, so the square's lower half overlaps the row
        // in the same color and only its top point stands out.
        View arrow = new View(mContext);
        arrow.setBackgroundColor(bubbleColor);
        arrow.setRotation(45f);
        FrameLayout.LayoutParams arrowLp = new FrameLayout.LayoutParams(pv, pv, Gravity.END | Gravity.TOP);
        arrowLp.setMarginEnd((int) (16f * d));
        FrameLayout root = new FrameLayout(mContext);
        FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLp.topMargin = (int) (6f * d);
        root.addView(row1, rowLp);
        root.addView(arrow, arrowLp);

        // Focusable and outside-touchable with a transparent background, so a tap outside, the
        // info button included, closes it and fires the dismiss listener.
        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setElevation(10f * d);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Stamps the close time and clears the field, feeding the 300 ms guard and the
                // toggle check above.
                setInfoPopupDismissedAt(AdapterWorkingDay.this, android.os.SystemClock.elapsedRealtime());
                setInfoPopup(AdapterWorkingDay.this, null);
            }
        });

        // Measuring unspecified yields the bubble's natural width before it is shown. A 100 px
        // button and a 300 px bubble give an x offset of 100 − 300 = −200, shifting the bubble
        // left until both right edges meet.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // right edge of the bubble lines up with the button
        popup.showAsDropDown(button, button.getWidth() - root.getMeasuredWidth(), (int) (2f * d));

        mInfoPopup = popup;
    }

    /**
     * Posting defers the measurement until the card is laid out; before layout the width is 0 and
     * shouldWrapPrice returns false, keeping the inline price.
     */
    private void updateCardPricePlacement(final ViewHolderCard view, final boolean animate) {
        view.txPrice.post(new Runnable() {
            public void run() {
                CharSequence text = view.txPrice.getText();
                float textWidth = (text != null && text.length() > 0)
                        ? view.txPrice.getPaint().measureText(text, 0, text.length()) : 0f;
                // Available width is the price view's width minus its horizontal padding; text
                // wider than that moves the amount to the price line below.
                int availableWidth = view.txPrice.getWidth() - view.txPrice.getPaddingLeft() - view.txPrice.getPaddingRight();
                boolean wrapped = shouldWrapPrice(textWidth, availableWidth, text != null && text.length() > 0);
                // Nothing changes when the wrap state and the price line's visibility already
                // agree, so repeated binds start no transitions.
                if (wrapped == view.priceWrapped && (view.txPriceLine.getVisibility() == View.VISIBLE) == wrapped) {
                    return;
                }
                view.priceWrapped = wrapped;
                if (animate) {
                    // Only the applyScaleToRow path asks for a transition; normal binds swap
                    // instantly.
                    TransitionManager.beginDelayedTransition(view.cardRoot);
                }
                // INVISIBLE keeps the inline price's space in the row, so other columns do not
                // shift when the amount moves to its own line.
                view.txPrice.setVisibility(wrapped ? View.INVISIBLE : View.VISIBLE);
                view.txPriceLine.setVisibility(wrapped ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void refreshListData() {
        // Starts a TaskList reload whose result goes to TaskList's shared list listener, and
        // redraws right away from the in-memory list.
        new TaskList(
                "refreshListData",
                mContext,
                false,
                TaskList.mListInterfaceListener
        ).execute();
        notifyDataSetChanged();
    }

    public void removeItem(int deletedIndex) {
        // Removes by index and does not notify the list view; the caller passes a valid group
        // position and triggers the redraw.
        list.remove(deletedIndex);
    }

    public void setSelectionMode(boolean selectMode, Set<Integer> selectedIds) {
        // A null set becomes a new empty set; otherwise the caller's set itself is kept, so ids
        // the caller adds later appear on the next rebind. Every call redraws the list.
        this.mSelectMode = selectMode;
        mSelectedIds = selectedIds == null ? new HashSet<>() : selectedIds;
        notifyDataSetChanged();
    }

    public void stopNoteEditing() {
        // Only clears the editing id; the next child bind disables the note field and, with no
        // edit open, hides the keyboard.
        mEditingNoteId = -1;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Binding a child makes its group the fallback group for later clicks.
        realPositionOnList = groupPosition;
        ViewHolderChild view;
        // Child rows use a single layout, so any non-null convertView is taken to hold a
        // ViewHolderChild.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.row_child, null);
            view = new ViewHolderChild();
            view.row_background_child = convertView.findViewById(R.id.row_background_child);
            view.btnRemove = convertView.findViewById(R.id.row_btnRemove);
            view.txNameOfDay = convertView.findViewById(R.id.row_nameOfDay);
            view.txExtra0 = convertView.findViewById(R.id.row_extra0);
            view.txExtra1 = convertView.findViewById(R.id.row_extra1);
            view.txExtra2 = convertView.findViewById(R.id.row_extra2);
            view.txTotalExtra = convertView.findViewById(R.id.row_totalExtra);
            view.txTotalExtra0 = convertView.findViewById(R.id.row_totalExtra0);
            view.txTotalExtra1 = convertView.findViewById(R.id.row_totalExtra1);
            view.txTotalExtra2 = convertView.findViewById(R.id.row_totalExtra2);
            view.btSubMoney = convertView.findViewById(R.id.row_subMoney);
            view.txTypeShift = convertView.findViewById(R.id.row_typeShift);
            view.btAddMoney = convertView.findViewById(R.id.row_addMoney);
            view.extraBox = convertView.findViewById(R.id.row_linerExtraBox);
            view.imageComment = convertView.findViewById(R.id.row_btnComment);
            view.mEdNote = convertView.findViewById(R.id.row_txComments);
            view.bEdit = convertView.findViewById(R.id.row_edit);
            view.btnShowInfo = convertView.findViewById(R.id.row_showInfo);
            view.labelShowInfo = convertView.findViewById(R.id.rowLabelShowInfo);
            view.cbPaid = convertView.findViewById(R.id.childPaid);
            convertView.setTag(view);
        } else {
            view = (ViewHolderChild) convertView.getTag();
        }
        // These fields are overwritten on every child bind and also by the note button handler;
        // getView and getNoteEditText return whatever was assigned last.
        mConvertChildView = convertView;
        final ClockModel clockModel = list.get(groupPosition);
        // The row id stored here is the fallback clickedRowId uses for views without an Integer
        // tag.
        currentPosition = clockModel.getId();
        mEdNote = view.mEdNote;
        imageComment = view.imageComment;
        view.btSubMoney.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
        view.btAddMoney.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
        view.btSubMoney.setOnClickListener(this);
        view.btAddMoney.setOnClickListener(this);
        // Each button is tagged with what its click case needs: an Integer row id for bonus, edit
        // and remove, the ClockModel for the info bubble, and an Object[] for the note button.
        view.btAddMoney.setTag(clockModel.getId());

        view.btSubMoney.setTag(clockModel.getId());
        view.imageComment.setImageResource(R.drawable.icn_note);
        // reset the note button animation of a recycled holder
        Utils.animationImageButtonPomp(mContext, view.imageComment, false);
        view.imageComment.setColorFilter(Utils.getColorFromThemeAttr(mContext, R.attr.text_color));
        view.imageComment.setOnClickListener(this);
        // tag carries the holder, the row id and the group position for the note button
        view.imageComment.setTag(new Object[]{view, clockModel.getId(), groupPosition});
        view.row_background_child.setOnClickListener(this);

        view.mEdNote.setTextColor(Utils.getColorFromThemeAttr(mContext, R.attr.text_color));
        // Only the row whose id matches mEditingNoteId keeps an enabled note field and a
        // highlighted button, so a reused holder does not carry an open editor onto another day.
        // With no edit open the keyboard is hidden; with an edit open on another row it is left as
        // is.
        boolean enabled = clockModel.getId() == mEditingNoteId;
        view.mEdNote.setEnabled(enabled);
        if (enabled) {
            view.imageComment.setColorFilter(com.dorralix.ui_helper.MyStyle.baseColor);
        } else if (mEditingNoteId == -1) {
            Utils.hideKeyBoard(mContext, parent);
        }

        view.btnShowInfo.setOnClickListener(this);
        view.btnShowInfo.setTag(clockModel);
        view.bEdit.setOnClickListener(this);
        view.bEdit.setTag(clockModel.getId());

        // The bound day is copied into the base adapter's fields, which deleteItem falls back on
        // for the dialog date and the shift type when it has no model.
        dateDay = clockModel.getDateDay();
        dateMonth = clockModel.getDateMonth();
        dateYear = clockModel.getDateYear();
        comments = clockModel.getComment();
        nameOfDay = clockModel.getNameOfDay();
        shiftType = clockModel.getShiftType();
        breakTime = clockModel.getBreakTime();
        myRide = clockModel.getMyRide();
        myRideType = clockModel.getMyRideType();
        myVal = clockModel.getMyVal();
        enterHour = clockModel.getEnterHour();
        exitHour = clockModel.getExitHour();
        enterMin = clockModel.getEnterMin();
        exitMin = clockModel.getExitMin();
        withExtra = clockModel.getWithExtra();
        extra0 = clockModel.getExtra0();
        extra1 = clockModel.getExtra1();
        extra2 = clockModel.getExtra2();
        // removeDotsOfExtra is called once per rate and indexed 0, 1 and 2 for the three
        // extra-hour percentages.
        extraRate0 = Utils.removeDotsOfExtra(extra0, extra1, extra2)[0];
        extraRate1 = Utils.removeDotsOfExtra(extra0, extra1, extra2)[1];
        extraRate2 = Utils.removeDotsOfExtra(extra0, extra1, extra2)[2];
        bonusAdd = clockModel.getAddMoney();
        bonusSub = clockModel.getSubMoney();
        enterPlace = clockModel.getEnterPlace() != null ? clockModel.getEnterPlace() : "";
        exitPlace = clockModel.getExitPlace() != null ? clockModel.getExitPlace() : "";
        enterLat = clockModel.getEnterLAT();
        enterLng = clockModel.getEnterLNG();
        exitLat = clockModel.getExitLAT();
        exitLng = clockModel.getExitLNG();
        totalExtra = clockModel.getTotalExtra();
        totalExtra0 = clockModel.getTotalExtra0();
        totalExtra1 = clockModel.getTotalExtra1();
        totalExtra2 = clockModel.getTotalExtra2();
        paid = clockModel.getPaid() == 1;
        remotely = clockModel.getRemotely() == 1;


        view.cbPaid.setChecked(paid);

        // The extra-hours box follows the withExtra flag, and the absence types checked next hide
        // it again.
        if (withExtra == 0) {
            view.extraBox.setVisibility(View.GONE);
        } else {
            view.extraBox.setVisibility(View.VISIBLE);
        }
        // Sick, vacation, holiday-vacation and army days hide the extra box, the shift type label
        // and the info button.
        if (shiftType.equals(ShiftTypeKeyWord.SICK) || shiftType.equals(ShiftTypeKeyWord.VACATION) || shiftType.equals(ShiftTypeKeyWord.HOLIDAY_VACATION) || shiftType.equals(ShiftTypeKeyWord.ARMY)) {
            view.extraBox.setVisibility(View.GONE);
            view.txTypeShift.setVisibility(View.GONE);
            if (shiftType.equals(ShiftTypeKeyWord.HOLIDAY_WORK)) {
                view.extraBox.setVisibility(View.VISIBLE);
                view.btnShowInfo.setVisibility(View.VISIBLE);
            } else {
                view.extraBox.setVisibility(View.GONE);
                view.btnShowInfo.setVisibility(View.GONE);
            }
        } else {
            // Working shifts show the type label, the info button and the edit button.
            view.txTypeShift.setVisibility(View.VISIBLE);
            view.btnShowInfo.setVisibility(View.VISIBLE);
            view.bEdit.setVisibility(View.VISIBLE);

        }
        // The info label copies whatever visibility the info button ended with.
        view.labelShowInfo.setVisibility(view.btnShowInfo.getVisibility());
        view.btnRemove.setOnClickListener(this);
        view.btnRemove.setTag(clockModel.getId());
        view.txNameOfDay.setText(Utils.getDayName(mContext, nameOfDay));
        view.txExtra0.setText(extraRate0 + "%");
        view.txExtra1.setText(extraRate1 + "%");
        view.txExtra2.setText(extraRate2 + "%");
        view.txTotalExtra.setText(mContext.getResources().getString(R.string.extraHours) + ": " + ClockMath.formatNumber(totalExtra) + " " + mContext.getResources().getString(R.string.short_hour));
        view.txTotalExtra0.setText(ClockMath.formatNumber(totalExtra0) + " " + mContext.getResources().getString(R.string.short_hour));
        view.txTotalExtra1.setText(ClockMath.formatNumber(totalExtra1) + " " + mContext.getResources().getString(R.string.short_hour));
        view.txTotalExtra2.setText(ClockMath.formatNumber(totalExtra2) + " " + mContext.getResources().getString(R.string.short_hour));
        view.txTotalExtra.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
        view.txTotalExtra0.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
        view.txTotalExtra1.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
        view.txTotalExtra2.setTextColor(com.dorralix.ui_helper.MyStyle.baseColor);
        // While this row's note is being edited the typed text stays; otherwise the field is
        // reloaded from the model.
        if (!enabled) {
            view.mEdNote.setText(comments);
        }

        final String addBonusText = ClockMath.formatNumber(bonusAdd);
        // The subtract amount gets a trailing minus, so 5 shows as 5-; a zero subtraction shows
        // plain 0 instead.
        final String subBonusText = ClockMath.formatNumber(bonusSub) + "-";
        view.btAddMoney.setText(TextUtils.concat(mContext.getResources().getString(R.string.addBonus) + "\n", com.dorralix.ui_helper.CurrencyText.format(addBonusText, moneySymbol)));
        if (bonusSub > 0) {
            view.btSubMoney.setText(TextUtils.concat(mContext.getResources().getString(R.string.subBonus) + "\n", com.dorralix.ui_helper.CurrencyText.format(subBonusText, moneySymbol)));
        } else {
            view.btSubMoney.setText(TextUtils.concat(mContext.getResources().getString(R.string.subBonus) + "\n", com.dorralix.ui_helper.CurrencyText.format("0", moneySymbol)));
        }
        view.txTypeShift.setText(Utils.getShiftTypeSupportedLanguages(mContext, shiftType, nameOfDay, preferences, weekendFirstDay(), weekendSecDay()));

        // the child continues the pop background of its expanded group
        float d = mContext.getResources().getDisplayMetrics().density;
        // Card mode insets the child background 10 dp on both sides and by the shadow inset at the
        // bottom so it lines up under the card; at density 2.0 that is 20 px, with 32 px padding
        // on the sides and bottom and 8 px on top.
        if (mCardMode) {
            android.graphics.drawable.Drawable bg = ContextCompat.getDrawable(mContext, R.drawable.bg_child_pop);
            int l = (int) (10 * d);
            int b = (int) (16 * d);
            convertView.setBackground(new android.graphics.drawable.InsetDrawable(
                    bg,
                    l, 0, l,
                    shadowFillInsetPx()));
            convertView.setPadding(b, (int) (4 * d), b, b);
        } else {
            // List mode uses the shadow inset as padding on the sides and bottom, matching the
            // inset applyHeaderPop gives the expanded header.
            convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_child_pop));
            int si = shadowFillInsetPx();
            convertView.setPadding(si, 0, si, si);
        }

        // animate the child once for the group that was just expanded
        if (groupPosition == mExpandAnimGroup) {
            mExpandAnimGroup = -1;
            animateChildOpen(convertView);
        }
        return convertView;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Type 1 selects the card holder pool and 0 the list-row pool; right after a mode switch a
        // view of the other shape can still arrive, which the tag checks in both builders handle.
        return mCardMode ? 1 : 0;
    }

    /**
     * Two group shapes (list rows | card), so each gets its own reusable holder.
     */
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    //set the header day
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // Card mode hands the whole bind to the card builder; the rest of this method builds the
        // list-style row.
        if (mCardMode) {
            return getCardGroupView(groupPosition, isExpanded, convertView, parent);
        }
        // remember the expanded group for the child's buttons
        if (isExpanded) {
            realPositionOnList = groupPosition;
        }
        ViewHolderHeader view;
        // The tag check makes a card view handed back after a mode switch inflate a fresh list row
        // instead of being cast to the wrong holder.
        if (convertView != null && convertView.getTag() instanceof ViewHolderHeader) {
            view = (ViewHolderHeader) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.row_header, null);
            view = new ViewHolderHeader();
            view.mBigDateContainer = convertView.findViewById(R.id.row_Frameday2);
            view.mBigDateCircle = convertView.findViewById(R.id.row_calender2);
            view.mBigDate = convertView.findViewById(R.id.row_date2);
            view.mBigDateName = convertView.findViewById(R.id.row_dayName2);
            view.mBigNoteIcon = convertView.findViewById(R.id.list_row_note_style1);
            view.mBigRemotelyIcon = convertView.findViewById(R.id.remotelyIconStyle2);
            view.mSmallDateContainer = convertView.findViewById(R.id.row_FrameDay1);
            view.mSmallDateCircle = convertView.findViewById(R.id.row_calender1);
            view.mSmallDate = convertView.findViewById(R.id.row_date1);
            view.mSmallDateName = convertView.findViewById(R.id.row_txDayLetter);
            view.mSmallNoteIcon = convertView.findViewById(R.id.list_row_note_style0);
            view.remotelyIcon = convertView.findViewById(R.id.remotelyIcon);
            view.txEnter = convertView.findViewById(R.id.row_enterHour);
            view.txExit = convertView.findViewById(R.id.row_exitHour);
            view.txTotal = convertView.findViewById(R.id.row_totalHour);
            view.txPrice = convertView.findViewById(R.id.row_price);
            view.txPriceLine = convertView.findViewById(R.id.row_priceLine);
            view.paidIndicator = convertView.findViewById(R.id.row_paidIndicator);
            view.addEmptyIcon = convertView.findViewById(R.id.row_add_empty);
            view.ringSmall = convertView.findViewById(R.id.row_list_ring_small);
            view.ringBig = convertView.findViewById(R.id.row_list_ring_big);
            view.rowLine = convertView.findViewById(R.id.row_line);
            view.selectCheck = convertView.findViewById(R.id.row_selectCheck);
            view.headerContainer = convertView.findViewById(R.id.row_header_container);
            view.headerDivider = convertView.findViewById(R.id.linerHeaderBottom);
            // Default colors are captured once at inflation so real days can undo placeholder
            // colors later.
            view.defSmallDateColor = view.mSmallDate.getTextColors();
            view.defBigDateColor = view.mBigDate.getTextColors();
            view.defSmallNameColor = view.mSmallDateName.getTextColors();
            view.defBigNameColor = view.mBigDateName.getTextColors();
            view.defTimeColor = view.txEnter.getTextColors();
            view.defPriceColor = view.txPrice.getTextColors();
            convertView.setTag(view);
        }

        ClockModel clock = list.get(groupPosition);
        // reset the running counter of a recycled holder
        view.txTotal.bind(0);
        final int dateDay,
                dateMonth,
                dateYear,
                enterHour,
                exitHour,
                enterMin,
                exitMin,
                totalHour,
                totalMin,
                breakTime;
        final float price, addMoney, subMoney, income, clearIncome;
        final String nameOfDay,
                comment,
                typeShift;
        final boolean paid, remotely,
                // shifts of 24 hours or more show two dates
                scheduledDateDual;
        dateDay = clock.getDateDay();
        dateMonth = clock.getDateMonth();
        dateYear = clock.getDateYear();
        enterHour = clock.getEnterHour();
        enterMin = clock.getEnterMin();
        exitHour = clock.getExitHour();
        exitMin = clock.getExitMin();
        totalHour = clock.getTotalHour();
        totalMin = clock.getTotalMin();
        breakTime = clock.getBreakTime();
        price = clock.getPrice();
        addMoney = clock.getAddMoney();
        subMoney = clock.getSubMoney();
        nameOfDay = clock.getNameOfDay();
        comment = clock.getComment();
        typeShift = clock.getShiftType();
        // Same income formula as the card: price plus add bonus minus subtract bonus, then
        // rounded.
        clearIncome = price + addMoney - subMoney;
        income = clockSet.makeRound(clearIncome);
        int drawableColorCircle = Utils.getShiftColor(preferences, typeShift);
        paid = clock.getPaid() == 1;
        remotely = clock.getRemotely() == 1;
        // A total of 26 hours sets the flag and 23 does not; applyRowScale reads the flag from the
        // holder to shrink the two-line date.
        scheduledDateDual = totalHour >= 24;

        view.mSmallDateCircle.setBackgroundDrawable(com.dorralix.ui_helper.MyStyle.getCircleDrawable(drawableColorCircle));
        view.mBigDateCircle.setBackgroundDrawable(com.dorralix.ui_helper.MyStyle.getCircleDrawable(drawableColorCircle));
        view.remotelyIcon.setVisibility(remotely ? View.VISIBLE : View.GONE);
        view.mBigRemotelyIcon.setVisibility(remotely ? View.VISIBLE : View.GONE);
        // The note icons show for any non-empty note here, whereas the card also hides
        // whitespace-only notes.
        view.mSmallNoteIcon.setVisibility(comment.equals("") ? View.GONE : View.VISIBLE);
        view.mBigNoteIcon.setVisibility(comment.equals("") ? View.GONE : View.VISIBLE);

        // long shifts stack the next date above the start date
        view.dualLineDate = scheduledDateDual;
        // The next date goes on top and the start date below it in the small date; the big date
        // uses getDateHtmlStyle, which also receives the total hours.
        if (view.dualLineDate) {
            view.mSmallDate.setText(Utils.getNextDate(clock.getDateDay(), clock.getDateMonth(), clock.getDateYear())
                    + "\n"
                    + ClockMath.makeDateView(clock.getDateDay(), clock.getDateMonth(), clock.getDateYear()));
        } else {
            view.mSmallDate.setText(ClockMath.makeDateView(dateDay, dateMonth, dateYear));
        }
        view.mBigDate.setText(getDateHtmlStyle(totalHour, dateDay, dateMonth, dateYear));
        String totalText = (totalHour == 0 && totalMin == 0)
                ? (preferences.getTotalTimeDecimal() ? "    _._    " : "  -- : --  ")
                : mTimeHelper.getTotalFinalHour(totalHour, totalMin, breakTime);


        // Exit is made visible on every bind because absence types reuse it for their name.
        view.txExit.setVisibility(View.VISIBLE);
        if (typeShift.equals(ShiftTypeKeyWord.ARMY) || typeShift.equals(ShiftTypeKeyWord.HOLIDAY_VACATION) || typeShift.equals(ShiftTypeKeyWord.VACATION)
                || typeShift.equals(ShiftTypeKeyWord.SICK)) {
            view.txEnter.setText("");
            view.txExit.setText(Utils.getShiftTypeSupportedLanguages(mContext, typeShift, nameOfDay, preferences, weekendFirstDay(), weekendSecDay()));
            view.txTotal.setText("");
        } else {
            view.txEnter.setText(ClockMath.makeFormatToClock(enterHour, enterMin));
            view.txExit.setText(ClockMath.makeFormatToClock(exitHour, exitMin));
            view.txTotal.setText(totalText);
        }


        boolean today = isToday(dateDay, dateMonth, dateYear);
        if (today) {
            view.mBigDateName.setTypeface(null, Typeface.BOLD);
            view.mSmallDateName.setTypeface(null, Typeface.BOLD);
            view.mBigDateName.setText(mContext.getResources().getString(R.string.today));
            view.mSmallDateName.setText(mContext.getResources().getString(R.string.today));
        } else {
            view.mBigDateName.setTypeface(null, Typeface.NORMAL);
            view.mSmallDateName.setTypeface(null, Typeface.NORMAL);
            view.mBigDateName.setText(Utils.getDayName(mContext, nameOfDay));
            view.mSmallDateName.setText(Utils.getDayName(mContext, nameOfDay));
        }

        // CurrentDay first decides the border on this row only; it is widened below only to hide
        // the divider.
        boolean CurrentDay = today && !isExpanded && isLastRowForDate(groupPosition, dateDay, dateMonth, dateYear);

        // today's last row gets a highlighted border while collapsed
        if (view.headerContainer != null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // The border is inset 4 dp left and right, 8 px at density 2.0, so it sits inside the
            // row's edges.
            int insetPx = (int) (4 * density);
            android.graphics.drawable.Drawable fg = CurrentDay
                    ? new android.graphics.drawable.InsetDrawable(com.dorralix.ui_helper.MyStyle.buildTodayBorderDrawable(20f), insetPx, 0, insetPx, 0) : null;
            view.headerContainer.setForeground(fg);
        }
        // the divider also hides above a collapsed today row
        if (!CurrentDay && groupPosition + 1 < list.size() && lv != null && !lv.isGroupExpanded(groupPosition + 1)) {
            // When the next group is today's last row and collapsed, this row's divider would
            // touch that row's border, so the flag is set to hide it; the foreground was already
            // chosen above, so no border is added to this row.
            ClockModel nextBorder = list.get(groupPosition + 1);
            if (isToday(nextBorder.getDateDay(), nextBorder.getDateMonth(), nextBorder.getDateYear()) && isLastRowForDate(groupPosition + 1, nextBorder.getDateDay(), nextBorder.getDateMonth(), nextBorder.getDateYear())) {
                CurrentDay = true;
            }
        }


        // The price text is the rounded income either way; paid only changes the indicator, which
        // turns INVISIBLE rather than GONE so the price column keeps its place.
        if (paid) {
            view.paidIndicator.setVisibility(View.VISIBLE);
            view.paidIndicator.setColorFilter(ContextCompat.getColor(mContext, R.color.paid_icon_green));
            view.txPrice.setText(wageWithCurrency(income));
        } else {
            view.paidIndicator.setVisibility(View.INVISIBLE);
            view.txPrice.setText(wageWithCurrency(income));
        }

        // Placeholder rows override the normal bind: the running day shows both rings and a live
        // total from its start time, other empty days a gray outline and dashes.
        if (clock.isEmptyPlaceholder()) {
            view.isPlaceholder = true;
            if (clock.isRunningClock()) {
                // Start time and ring color come from the same sources as in the card builder.
                long todayStart = preferences.getLastTimeEnteredInMillisecond(preferences.getCurrentWorkName());
                String previewShiftType = new com.dorralix.controllers.ClockManager(mContext, null).previewRunningShiftType();
                int ringColor = previewShiftType != null ? Utils.getShiftColor(preferences, previewShiftType)
                        : com.dorralix.ui_helper.MyStyle.baseColor;
                int textColor = Utils.getColorFromThemeAttr(mContext, R.attr.text_color);
                view.mSmallDateCircle.setBackgroundDrawable(null);
                view.mBigDateCircle.setBackgroundDrawable(null);
                view.ringSmall.setVisibility(View.VISIBLE);
                view.ringBig.setVisibility(View.VISIBLE);
                view.ringSmall.bind(ringColor, todayStart, 0);
                view.ringBig.bind(ringColor, todayStart, 0);
                view.mSmallDate.setTextColor(textColor);
                view.mBigDate.setTextColor(textColor);
                view.mSmallDateName.setTextColor(textColor);
                view.mBigDateName.setTextColor(textColor);
                view.txEnter.setTextColor(view.defTimeColor);
                view.txExit.setTextColor(view.defTimeColor);
                view.txEnter.setText(ClockMath.makeFormatToClock(enterHour, enterMin));
                view.txExit.setText("  -- : --  ");
                view.txTotal.setTextColor(view.defTimeColor);
                view.txTotal.bind(todayStart);
                view.txPrice.setText("");
                view.paidIndicator.setVisibility(View.INVISIBLE);
                view.remotelyIcon.setVisibility(View.GONE);
                view.mBigRemotelyIcon.setVisibility(View.GONE);
                view.mSmallNoteIcon.setVisibility(View.GONE);
                view.mBigNoteIcon.setVisibility(View.GONE);

            } else {
                // other empty days show a gray placeholder
                view.ringSmall.setVisibility(View.GONE);
                view.ringBig.setVisibility(View.GONE);
                // Gray outline circles and gray texts mark a day with no shift recorded.
                int grayColor = mContext.getResources().getColor(R.color.empty_day_gray);
                view.mSmallDateCircle.setBackgroundDrawable(com.dorralix.ui_helper.MyStyle.getCircleOutlineDrawable(grayColor));
                view.mBigDateCircle.setBackgroundDrawable(com.dorralix.ui_helper.MyStyle.getCircleOutlineDrawable(grayColor));
                view.mSmallDate.setTextColor(grayColor);
                view.mBigDate.setTextColor(grayColor);
                view.mSmallDateName.setTextColor(grayColor);
                view.mBigDateName.setTextColor(grayColor);
                view.txEnter.setText("  -- : --  ");
                view.txExit.setText("  -- : --  ");
                view.txEnter.setTextColor(grayColor);
                view.txExit.setTextColor(grayColor);
                // The dash pattern follows the decimal-total preference, as for a real day with no
                // time.
                view.txTotal.setText(preferences.getTotalTimeDecimal() ? "    _._    " : "  -- : --  ");
                view.txTotal.setTextColor(grayColor);
                view.txPrice.setText("");
                view.paidIndicator.setVisibility(View.INVISIBLE);
                view.remotelyIcon.setVisibility(View.GONE);
                view.mBigRemotelyIcon.setVisibility(View.GONE);
                view.mSmallNoteIcon.setVisibility(View.GONE);
                view.mBigNoteIcon.setVisibility(View.GONE);
                if (view.addEmptyIcon != null) {
                    view.addEmptyIcon.setColorFilter(grayColor);
                    view.addEmptyIcon.setVisibility(View.VISIBLE);
                }
            }
            // The running day hides the add icon, clearing one left visible by the holder's
            // previous day.
            if (clock.isRunningClock() && view.addEmptyIcon != null) {
                view.addEmptyIcon.setVisibility(View.GONE);
            }
        } else {
            // Real days hide the rings and the add icon and restore the default colors captured at
            // inflation, undoing placeholder styling from a reused holder.
            view.isPlaceholder = false;
            if (view.addEmptyIcon != null) {
                view.addEmptyIcon.setVisibility(View.GONE);
            }
            view.ringSmall.setVisibility(View.GONE);
            view.ringBig.setVisibility(View.GONE);
            if (view.rowLine != null) {
                view.rowLine.setBackgroundColor(Color.TRANSPARENT);
            }
            view.mSmallDate.setTextColor(view.defSmallDateColor);
            view.mBigDate.setTextColor(view.defBigDateColor);
            view.mSmallDateName.setTextColor(view.defSmallNameColor);
            view.mBigDateName.setTextColor(view.defBigNameColor);
            view.txEnter.setTextColor(view.defTimeColor);
            view.txExit.setTextColor(view.defTimeColor);
            view.txTotal.setTextColor(view.defTimeColor);
        }

        // Runs after the placeholder branch, so it overrides the transparent line background set
        // there.
        applyEmptyRowWeekendTint(view, dateDay, dateMonth, dateYear, isExpanded);

        // The price line copies the final price text, including the empty text of placeholders.
        if (view.txPriceLine != null) {
            view.txPriceLine.setText(view.txPrice.getText());
        }
        applyRowScale(view);
        // applyHeaderPop shows the divider again on collapsed rows, so hiding it for CurrentDay
        // has to come after this call.
        applyHeaderPop(view, isExpanded);
        if (CurrentDay && view.headerDivider != null) {
            view.headerDivider.setVisibility(View.GONE);
        }
        // Runs last so a selected row's tint overrides the weekend or transparent background.
        applySelectionTint(view, clock);

        return convertView;
    }

    public void applyRowScale(ViewHolderHeader view) {
        // Sizes every list-row element from the zoom factor mScale and the display density;
        // listStyle 1 shows the big date circle, any other value the small one.
        float scale = mScale;
        float density = mContext.getResources().getDisplayMetrics().density;
        boolean bigStyle = listStyle == 1;
        view.mBigDateContainer.setVisibility(bigStyle ? View.VISIBLE : View.GONE);
        view.mSmallDateContainer.setVisibility(bigStyle ? View.GONE : View.VISIBLE);
        float textSize;
        if (bigStyle) {
            float bigFactor = ListZoom.bigFactor(scale);
            textSize = largeTextSize * bigFactor;
            view.mBigDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (view.dualLineDate ? 10f : 15f) * bigFactor);
            view.mBigDateName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f * bigFactor);
            // The big circle grows with bigFactor but stops at 72 dp: a factor of 1.5 gives 87 dp,
            // capped to 72, which is 144 px at density 2.0.
            int circleSize = (int) (Math.min(bigFactor * 58f, 72f) * density);
            setSizePx(view.mBigDateContainer, circleSize, circleSize);
            setSizePx(view.mBigDateCircle, circleSize, circleSize);
            int noteSize = (int) (20f * scale * density);
            setSizePx(view.mBigNoteIcon, noteSize, noteSize);
            int remotelySize = (int) (14f * scale * density);
            setSizePx(view.mBigRemotelyIcon, remotelySize, remotelySize);
        } else {
            // Small style scales the base of 16 directly: scale 1.25 gives 20 for the times and
            // price, and a two-line date drops to 11 × 1.25 = 13.75.
            textSize = mediumTextSize * scale;
            view.mSmallDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (view.dualLineDate ? 11f : mediumTextSize) * scale);
            view.mSmallDateName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f * scale);
            int circleSize = (int) (35f * scale * density);
            setSizePx(view.mSmallDateCircle, circleSize, circleSize);
            int noteSize = (int) (15f * scale * density);
            setSizePx(view.mSmallNoteIcon, noteSize, noteSize);
            int remotelySize = (int) (14f * scale * density);
            setSizePx(view.remotelyIcon, remotelySize, remotelySize);
        }
        view.txEnter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.txExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.txTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.txPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        if (view.txPriceLine != null) {
            view.txPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        if (!bigStyle && !view.dualLineDate) {
            view.mSmallDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        int sidePadding = (int) (2f * scale * density);
        view.txEnter.setPadding(sidePadding, view.txEnter.getPaddingTop(), sidePadding, view.txEnter.getPaddingBottom());
        view.txTotal.setPadding(sidePadding, view.txTotal.getPaddingTop(), sidePadding, view.txTotal.getPaddingBottom());
        // The exit time's side padding is applied to its parent view rather than to the text
        // itself.
        View exitParent = (View) view.txExit.getParent();
        exitParent.setPadding(sidePadding, exitParent.getPaddingTop(), sidePadding, exitParent.getPaddingBottom());
        if (view.rowLine != null) {
            int linePadding = (int) (3f * scale * density);
            view.rowLine.setPadding(linePadding, linePadding, linePadding, linePadding);
        }
        ViewGroup.LayoutParams priceLp = view.txPrice.getLayoutParams();
        if (priceLp != null) {
            // Price width is 68 dp times the scale, 136 px at scale 1.0 and density 2.0.
            priceLp.width = (int) (68f * scale * density);
            view.txPrice.setLayoutParams(priceLp);
        }
        ViewGroup.LayoutParams paidLp = view.paidIndicator.getLayoutParams();
        // Only margin-capable params get the width and end-margin update.
        if (paidLp instanceof ViewGroup.MarginLayoutParams) {
            paidLp.width = (int) (scale * 11f * density);
            ((ViewGroup.MarginLayoutParams) paidLp).setMarginEnd(sidePadding);
            view.paidIndicator.setLayoutParams(paidLp);
        }
        // The wrap check runs again because the sizes just changed.
        updateHeaderPricePlacement(view);
    }

    public void applyScaleToRow(View row) {
        // Dispatches on the row's holder tag: cards animate their price swap, list rows do not,
        // and any other tag is ignored.
        Object tag = row.getTag();
        if (tag instanceof ViewHolderHeader) {
            applyRowScale((ViewHolderHeader) tag);
            return;
        }
        if (tag instanceof ViewHolderCard) {
            applyCardScale((ViewHolderCard) tag, true);
        }
    }

    public void applyCardScale(ViewHolderCard view) {
        // Bind-time scaling, without a transition.
        applyCardScale(view, false);
    }

    public void applyCardScale(ViewHolderCard view, boolean animate) {
        // The card scale is mScale / 1.5 clamped to 0.9..1.15: 1.5 gives 1.0, 2.0 gives 1.33
        // capped to 1.15, and 1.2 gives 0.8 raised to 0.9.
        float scale = Math.max(0.9f, Math.min(mScale / 1.5f, 1.15f));
        float density = mContext.getResources().getDisplayMetrics().density;
        // At scale 1.0 the times and price are 19, the date 15, the shift type 14, medium text 13
        // and small text 12.
        float timeSize = 19f * scale;
        view.txEnter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeSize);
        view.txExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeSize);
        view.txTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeSize);
        view.txPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeSize);
        view.txPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeSize);
        view.txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f * scale);
        float smallSize = 12f * scale;
        view.txDayName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallSize);
        view.txShiftType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * scale);
        float mediumSize = 13f * scale;
        view.txExtraTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mediumSize);
        view.txExtraLabel0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallSize);
        view.txExtraLabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallSize);
        view.txExtraLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallSize);
        view.txExtraVal0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mediumSize);
        view.txExtraVal1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mediumSize);
        view.txExtraVal2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mediumSize);
        view.txGps.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallSize);
        view.txNote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mediumSize);
        // Circle and ring share one size, 56 dp times the scale, so the running ring lines up with
        // the circle it replaces.
        int circleSize = (int) (56f * scale * density);
        setSizePx(view.circle, circleSize, circleSize);
        setSizePx(view.ringCard, circleSize, circleSize);
        ViewGroup.LayoutParams priceLp = view.txPrice.getLayoutParams();
        if (priceLp != null) {
            // The inline price is 40 dp times the scale wide; longer amounts move to the price
            // line.
            priceLp.width = (int) (scale * 40f * density);
            view.txPrice.setLayoutParams(priceLp);
        }
        updateCardPricePlacement(view, animate);
    }

    private void applySelectionTintCard(ViewHolderCard view, ClockModel clock) {
        // Same selection rule as the list row; a selected card swaps its drawable background for a
        // flat 22% brand blend, and the next bind restores the drawable through
        // setBackgroundResource.
        boolean selected = mSelectMode && !clock.isEmptyPlaceholder()
                && mSelectedIds.contains(clock.getId());
        if (view.selectCheck != null) {
            view.selectCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                view.selectCheck.setBackground(com.dorralix.ui_helper.MyStyle.getCircleDrawable(com.dorralix.ui_helper.MyStyle.baseColor));
                matchSize(view.selectCheck, view.circle);
            }
        }
        if (selected && view.cardRoot != null) {
            int cardColor = Utils.getColorFromThemeAttr(mContext, R.attr.bg_color);
            view.cardRoot.setBackgroundColor(blend(cardColor, com.dorralix.ui_helper.MyStyle.baseColor, 0.22f));
        }
    }

    public EditText getNoteEditText() {
        // Returns the note field most recently assigned by getChildView or by the note button
        // handler.
        return mEdNote;
    }

    public View getView() {
        // Returns the child view bound most recently.
        return mConvertChildView;
    }

    @Override
    public void onClick(View view) {
        // Any failure inside the handler ends in the generic error toast.
        try {
        // ignore taps on a row whose delete is still animating
        if (isTapOnDeletedRow(view != null ? view.getTag() : null, mPendingDeletedRowId)) return;
        // The view id picks the action; the tag set during binding says which row it is for.
        switch (view.getId()) {
            case R.id.row_addMoney: {
                //plus money
                final int bonusGroup = groupOfRowId(clickedRowId(view), realPositionOnList);
                // The dialog starts with both current amounts of the tapped row's group, found by
                // row id with realPositionOnList as fallback; true marks it as the add dialog.
                new DialogBonus(mContext, clickedRowId(view), list.get(bonusGroup).getAddMoney(), list.get(bonusGroup).getSubMoney(), true, new DialogBonus.onBonusChanged() {
                    // change row bonus and update list data
                    // after close the dialog
                    @Override
                    public void bonusChanged(float number) {
                        try {
                            // The new bonus is written to the group of the tapped row, then the
                            // list is reloaded.
                            list.get(bonusGroup).setAddMoney(number);
                            refreshListData();
                        } catch (final Exception ex) {
                            System.out.println(ex);
                        }
                    }
                });
                break;
            }
            // The child's flat position converts to a packed expandable position, whose group part
            // names the group to collapse.
            case R.id.row_background_child: {
                //a tap anywhere on the expanded row body closes it again
                lv.collapseGroup(ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(lv.getPositionForView(view))));
                break;
            }
            case R.id.row_btnComment: {
                // The tag restores the holder, row id and group position of the tapped row into
                // the shared fields, so the toggle acts on that row even if another child was
                // bound later.
                if (view.getTag() instanceof Object[]) {
                    Object[] tag = (Object[]) view.getTag();
                    ViewHolderChild tagHolder = (ViewHolderChild) tag[0];
                    mEdNote = tagHolder.mEdNote;
                    imageComment = tagHolder.imageComment;
                    currentPosition = (int) tag[1];
                    realPositionOnList = (int) tag[2];
                }
                // The button toggles: a disabled field opens for editing with the keyboard and a
                // pulsing, highlighted button; an enabled field is saved.
                if (!mEdNote.isEnabled()) {
                    mEditingNoteId = currentPosition;
                    mEdNote.setEnabled(true);
                    imageComment.setColorFilter(com.dorralix.ui_helper.MyStyle.baseColor);
                    Utils.animationImageButtonPomp(mContext, imageComment, true);
                    Utils.openKeyboard(mEdNote);
                } else {
                    // Saving replaces the inherited database handler, trims the text, writes it by
                    // row id, then updates the in-memory model at the group position so the row
                    // shows the note without waiting for a reload.
                    mEditingNoteId = -1;
                    hand = new DbHandler(mContext);
                    final String comment = mEdNote.getText().toString().trim();
                    // the note is written by row id
                    hand.addNote(comment, currentPosition);
                    mEdNote.setEnabled(false);
                    Utils.animationImageButtonPomp(mContext, imageComment, false);
                    list.get(realPositionOnList).setComment(comment);

                    imageComment.setColorFilter(Utils.getColorFromThemeAttr(mContext, R.attr.text_color));

                    Utils.showToast(mContext, mContext.getResources().getString(R.string.commentSaved));
                    App.getInstance().trackEvent("Note", "Write a note", "");
                }
                break;
            }
            // The row id comes from the tag and its group from a scan of list, so the dialog and
            // the animation target the row that was tapped.
            case R.id.row_btnRemove: {
                //trash can and delete row
                deleteItem(clickedRowId(view), groupOfRowId(clickedRowId(view), realPositionOnList), view);
                break;
            }
            case R.id.row_edit: {
                //pencil edit
                editDay(clickedRowId(view));
                break;
            }
            case R.id.row_showInfo: {
                showInfoBubble(view);
                break;
            }
            // Mirror of the add case: false opens the subtract dialog, and the new amount goes to
            // subMoney.
            case R.id.row_subMoney: {
                //minus money and update list data
                final int bonusGroup = groupOfRowId(clickedRowId(view), realPositionOnList);
                new DialogBonus(mContext, clickedRowId(view), list.get(bonusGroup).getAddMoney(), list.get(bonusGroup).getSubMoney(), false, new DialogBonus.onBonusChanged() {
                    @Override
                    // change row bonus and update list data
                    // after close the dialog
                    public void bonusChanged(float number) {
                        try {
                            list.get(bonusGroup).setSubMoney(number);
                            refreshListData();
                        } catch (final Exception ex) {
                        }
                    }
                });
                break;
            }
        }
        } catch (Exception e) {
            Utils.showToast(mContext, mContext.getResources().getString(R.string.errorTryAgainLater));
        }
    }


    /**
     * The row id travels in the intent; the day-action callback runs right after startActivity,
     * not when the edit screen returns.
     */
    public void editDay(final int rowId) {
        // opens the edit screen for the given row id
        Intent i = new Intent(mContext, Activity_AddManually.class);
        i.putExtra("manually_title", mContext.getResources().getString(R.string.edit));
        i.putExtra("isEditDayManual", true);
        i.putExtra("currentPositionForEdit", rowId);
        mContext.startActivity(i);
        if (mOnDayAction != null) {
            mOnDayAction.run();
        }
    }

    /**
     * List-row version of the card placement check, without a transition, and a no-op for layouts
     * that have no price line.
     */
    private void updateHeaderPricePlacement(final ViewHolderHeader view) {
        if (view.txPriceLine == null) return;
        view.txPrice.post(new Runnable() {
            public void run() {
                CharSequence text = view.txPrice.getText();
                float textWidth = (text != null && text.length() > 0)
                        ? view.txPrice.getPaint().measureText(text, 0, text.length()) : 0f;
                int availableWidth = view.txPrice.getWidth()
                        - view.txPrice.getPaddingLeft() - view.txPrice.getPaddingRight();
                boolean wrapped = shouldWrapPrice(textWidth, availableWidth,
                        text != null && text.length() > 0);
                if (wrapped == view.priceWrapped
                        && (view.txPriceLine.getVisibility() == View.VISIBLE) == wrapped) {
                    return;
                }
                view.priceWrapped = wrapped;
                view.txPrice.setVisibility(wrapped ? View.INVISIBLE : View.VISIBLE);
                view.txPriceLine.setVisibility(wrapped ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Formats the wage with the currency symbol. */
    private CharSequence wageWithCurrency(float number) {
        return com.dorralix.ui_helper.CurrencyText.format(clockSet.makeFormatMoney(number), moneySymbol);
    }

    /**
     * -1 stands for no weekend day when settings are empty; both weekend getters feed
     * getShiftTypeSupportedLanguages.
     */
    private int weekendFirstDay() {
        if (listSetting == null || listSetting.isEmpty()) return -1;
        return listSetting.get(0).getWeekendFirstDay();
    }

    private int weekendSecDay() {
        if (listSetting == null || listSetting.isEmpty()) return -1;
        return listSetting.get(0).getWeekendSecDay();
    }

    private void openGps() {
    }

    /**
     * Wraps only with text, a laid-out width and text wider than that width: 120 px of text in 100
     * px wraps, while the same text in a 0 px view not yet laid out does not.
     */
    public static boolean shouldWrapPrice(float textWidth, int availableWidth, boolean hasText) {
        return hasText && availableWidth > 0 && textWidth > availableWidth;
    }

    /**
     * The divider shows only on collapsed cards, and only when at least one block below the hours
     * row is visible.
     */
    public static boolean showCardDivider(boolean isExpanded, boolean hasTypeStrip, boolean hasExtra, boolean hasGps, boolean hasNote) {
        return !isExpanded && (hasTypeStrip || hasExtra || hasGps || hasNote);
    }

    /**
     * The shift-type strip shows on collapsed working shifts; absence types already show their
     * name in the exit slot.
     */
    public static boolean showCardTypeStrip(boolean isExpanded, boolean specialShift) {
        return !isExpanded && !specialShift;
    }

}
