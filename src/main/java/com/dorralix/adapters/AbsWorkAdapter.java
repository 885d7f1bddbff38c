/*
 * Gives the shift list's subclasses a common expandable-list base. Every ClockModel in list is a
 * group, and each group that is not an empty placeholder has exactly one child: the same
 * ClockModel shown as details. The constructor loads the preferences, database handler, time
 * maths, currency and the current work's settings once, so rows bind without further lookups.
 * setScale turns a zoom factor into the row style and card mode through ListZoom. The date helpers
 * compare neighbouring rows in list order to decide the date circle and day boundaries.
 */
package com.dorralix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralix.CustomViews.ListView.ListZoom;
import com.dorralix.CustomViews.RunningClockElapsedTimeView;
import com.dorralix.CustomViews.TodayRingView;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.math.TimeFormatHelper;
import com.dorralix.model.ClockModel;
import com.dorralix.ui_helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Base of the shift list adapters: one group per shift (a list row or a card) with one child of
 * details. Holds the shared state, the zoom (scale, big style, card mode) and the view holders.
 */
public abstract class AbsWorkAdapter extends BaseExpandableListAdapter {

    protected Context mContext;
    /** The caller's list, kept by reference. */
    protected ArrayList<ClockModel> list;
    /**
     * Settings rows of the work that was current in preferences when the adapter was built, read
     * once from DbHandler by that work's name.
     */
    protected ArrayList<ClockModel> listSetting;
    protected MySharedPreferences preferences;
    protected DbHandler hand;
    protected ClockMath clockSet;
    protected TimeFormatHelper mTimeHelper;
    protected LayoutInflater mLayoutInflater;
    /**
     * Read once in the constructor, so it is the currency that was current when the adapter was
     * built.
     */
    protected String moneySymbol;

    /**
     * Starts at 1, with listStyle 0 and card mode off, until setScale is called.
     */
    protected float mScale = 1f;
    protected boolean mCardMode;
    /** 1 = big date circle, 0 = small. */
    protected int listStyle;

    // details of the child bound last
    protected int dateDay, dateMonth, dateYear, enterHour, enterMin, exitHour, exitMin, breakTime, myRideType, withExtra;
    protected float myRide, myVal, extra0, extra1, extra2, totalExtra, totalExtra0, totalExtra1, totalExtra2;
    protected String comments, nameOfDay, shiftType, extraRate0, extraRate1, extraRate2, enterPlace, exitPlace;
    protected double enterLat, enterLng, exitLat, exitLng;
    protected boolean paid, remotely;

    public AbsWorkAdapter(Context context, ArrayList<ClockModel> list) {
        this.mContext = context;
        this.list = list;
        preferences = new MySharedPreferences(context);
        hand = new DbHandler(context);
        clockSet = new ClockMath();
        mTimeHelper = new TimeFormatHelper(preferences, clockSet);
        mLayoutInflater = LayoutInflater.from(context);
        moneySymbol = preferences.getCurrency();
        listSetting = hand.getSetting(preferences.getCurrentWorkName());
    }

    /** Row size factor; cards from 1.5 on, rows again at 1.4 and below. */
    public void setScale(float scale) {
        // Clamped first, so the style and card checks only ever see a value in ListZoom's range.
        mScale = ListZoom.clamp(scale);
        listStyle = ListZoom.isBigZone(mScale) ? 1 : 0;
        // The old card flag is passed in, so the mode can hold between the two thresholds. For
        // example, going down from 1.6 to 1.45 stays in cards, and only 1.4 or less returns to
        // rows.
        mCardMode = ListZoom.cardMode(mScale, mCardMode);
    }

    public float getScale() {
        return mScale;
    }

    public boolean isCardMode() {
        return mCardMode;
    }

    public boolean isToday(int d, int m, int y) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to compare with the 1 to 12 month the rows
        // use; 5 March gives MONTH 2 and m 3.
        return c.get(Calendar.DAY_OF_MONTH) == d && c.get(Calendar.MONTH) + 1 == m && c.get(Calendar.YEAR) == y;
    }

    /** True when the row after this group belongs to another date (or there is none). */
    public boolean isLastRowForDate(int group, int d, int m, int y) {
        // The last group has no next row, so it always ends its date.
        if (group + 1 >= list.size()) return true;
        ClockModel next = list.get(group + 1);
        // Only the next row is compared, so the result depends on rows with equal dates sitting
        // side by side in list.
        return next.getDateDay() != d || next.getDateMonth() != m || next.getDateYear() != y;
    }

    /** Date text of the big circle; a shift of 24 hours or more shows the next date above it. */
    public CharSequence getDateHtmlStyle(int totalHour, int d, int m, int y) {
        String date = "<b>" + ClockMath.makeDateView(d, m, y) + "</b>";
        if (totalHour >= 24) {
            // The following day's date is shown small above the bold start date; a 26-hour shift
            // shows both, and a 9-hour shift shows only its own date.
            return Html.fromHtml("<small>" + Utils.getNextDate(d, m, y) + "</small><br/>" + date);
        }
        return Html.fromHtml(date);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Placeholder days have no details to open.
        return list.get(groupPosition).isEmptyPlaceholder() ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's own ClockModel, because the details show the same shift.
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions that shift whenever list changes, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** Views of a list-style group row (row_header). */
    public static class ViewHolderHeader {
        /**
         * One holder keeps both the big and the small date views, serving listStyle 1 and 0 alike.
         */
        View mBigDateContainer, mSmallDateContainer, mBigDateCircle, mSmallDateCircle, headerDivider, rowLine,
                selectCheck, mBigNoteIcon, mSmallNoteIcon, remotelyIcon, mBigRemotelyIcon, headerContainer;
        TextView mBigDate, mBigDateName, mSmallDate, mSmallDateName, txEnter, txExit, txPrice, txPriceLine;
        RunningClockElapsedTimeView txTotal;
        TodayRingView ringSmall, ringBig;
        ImageView paidIndicator, addEmptyIcon;
        ColorStateList defSmallDateColor, defBigDateColor, defSmallNameColor, defBigNameColor, defTimeColor, defPriceColor;
        boolean dualLineDate, isPlaceholder, priceWrapped;
    }

    /** Views of a card-style group (row_card). */
    public static class ViewHolderCard {
        ViewGroup cardRoot;
        View circle, selectCheck, cardDivider, extraSummaryBox, noteIcon, paidIcon, remotelyIcon;
        ImageView addEmptyIcon;
        TodayRingView ringCard;
        RunningClockElapsedTimeView txTotal;
        TextView txDate, txDayName, txEnter, txExit, txPrice, txPriceLine, txShiftType, txExtraTitle,
                txExtraLabel0, txExtraLabel1, txExtraLabel2, txExtraVal0, txExtraVal1, txExtraVal2, txGps, txNote;
        ColorStateList defDateColor, defNameColor, defTimeColor, defPriceColor;
        boolean priceWrapped;
    }

    /** Views of the expanded details (row_child). */
    public static class ViewHolderChild {
        View row_background_child, btnRemove, bEdit, btnShowInfo, labelShowInfo, extraBox;
        TextView txNameOfDay, txExtra0, txExtra1, txExtra2, txTotalExtra, txTotalExtra0, txTotalExtra1, txTotalExtra2,
                txTypeShift, btAddMoney, btSubMoney;
        ImageButton imageComment;
        EditText mEdNote;
        CompoundButton cbPaid;
    }
}
