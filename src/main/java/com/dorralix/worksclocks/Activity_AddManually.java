/*
 * Drives a sheet for entering or changing recorded days. init reads Intent extras to choose a
 * new-day, sick-day, edit, running-clock or multi-day path, views binds the pickers and toggles,
 * and onCheckedChanged swaps panels as the day type changes. A save click goes through save, which
 * either hands off to saveMulti or dispatches to addDay, addSickDay, addVacationDay or addHolyDay.
 * Those read the pickers, feed the newest settings row (listSetting at index) and per-work
 * preferences into a ClockMath, and write a ClockModel through DbHandler. updatePreview recomputes
 * total hours and a shift badge whenever times, date or type change. Several paths write the
 * static weekend values in ClockHelperValues just before their weekend and night checks.
 */
package com.dorralix.worksclocks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorralix.Analytics.App;
import com.dorralix.Billing.BillingManager;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.admob.AdmobManager2;
import com.dorralix.controllers.ClockManager;
import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.SafeNumberParser;
import com.dorralix.ui_helper.SickPayInput;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.SlidingActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The manual-entry / edit sheet.
 *
 * <p>One Activity, several entry paths, selected by Intent extras:
 * <ul>
 *   <li>normal day entry for a date picked on the main screen;
 *   <li>sick-day entry ({@link #K_MANUALLY_ACTIVITY_IS_SICK_DAY});
 *   <li>edit of an existing day ({@link #K_MANUALLY_ACTIVITY_IS_EDIT_DAY});
 *   <li>multi-day edit ({@link #K_MANUALLY_EDIT_MULTI}), one setting applied to many days.
 * </ul>
 *
 * Flow, simplified: pick a day type (work / holiday / sick / vacation / army)
 * in the {@link #mSetWorkDayGroup} and {@link #mSetHolidayGroup} segmented groups,
 * which calls {@link #onCheckedChanged} and swaps the panel visibility; then
 * {@link #save} checks overlaps and stores a ClockModel, e.g. via {@link #addDay}.
 */
public class Activity_AddManually extends SlidingActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    /**
     * Optional title extra; when it is absent, init falls back to the addManually string resource.
     */
    public static final String K_MANUALLY_ACTIVITY_TITLE = "manually_title";
    /**
     * Edit-day flag. It is honoured only when the month and year extras are both 0, and the day id
     * then comes from K_MANUALLY_ACTIVITY_EDIT_POSITION_DAY.
     */
    public static final String K_MANUALLY_ACTIVITY_IS_EDIT_DAY = "isEditDayManual";
    /** Opens the sheet with the sick-day type selected and the type selector hidden. */
    public static final String K_MANUALLY_ACTIVITY_IS_SICK_DAY = "manually_sick_day";
    /**
     * Database id of the day to edit; it is passed to DbHandler.getCurrentDay in init and later to
     * editDay when saving.
     */
    public static final String K_MANUALLY_ACTIVITY_EDIT_POSITION_DAY = "currentPositionForEdit";
    /**
     * Month in the 1-12 range, which init converts to DatePicker's 0-11. A 0 month together with a
     * 0 year selects the sick or edit branch instead of a date.
     */
    public static final String K_MANUALLY_ACTIVITY_CURRENT_MONTH = "currentMonthFromListScreen";
    public static final String K_MANUALLY_ACTIVITY_CURRENT_YEAR = "currentYearFromListScreen";
    /**
     * Day of month to preselect. A value of 0 or less makes init use today when month and year are
     * the current ones, and the 1st otherwise.
     */
    public static final String K_MANUALLY_ACTIVITY_CURRENT_DAY = "currentDayFromCalendar";
    /** Only save, do not advance to the next day: hides "save and move next" and
     * closes the sheet after saving. */
    public static final String K_MANUALLY_SINGLE_SAVE = "manually_single_save";
    /** Opens the sheet prefilled with the running clock's start time and the
     * current time as exit. */
    public static final String K_MANUALLY_RUNNING_CLOCK = "manually_running_clock";
    /** Intent keys for multi-day edit. */
    public static final String K_MANUALLY_EDIT_MULTI = "manually_edit_multi";
    /**
     * Array of day ids. It is read into multiIds only when K_MANUALLY_EDIT_MULTI is true.
     */
    public static final String K_MANUALLY_EDIT_MULTI_IDS = "manually_edit_multi_ids";

    /**
     * Static hook that addSickDay calls after storing a new sick day; edits do not call it. Being
     * static, it stays set across activity instances until it is reassigned.
     */
    public static OnSickdaySet SICK_DAY_SET_CALLBACK;

    private MySharedPreferences pref;
    private DbHandler hand;
    private ClockMath clockSet;
    /**
     * Created in init, passed to the exit ad in onPause and released in onDestroy.
     */
    BillingManager billingManager;

    private SegmentedGroup mSetWorkDayGroup, mSetHolidayGroup;
    private RadioButton mRadioWork, mRadioHoliday, mRadioArmy, mRadioHolidayVacation, mRadioSick, mRadioVacation, mRadioWorkOnHoliday;
    private TimePicker enterPicker, exitPicker;
    /**
     * Sick-day counter for the current work. getState refreshes it on every click and addSickDay
     * refreshes it again before computing pay.
     */
    private int counterSick;

    /**
     * Paid and remote toggles. Their listeners mirror the checked state into the int fields paid
     * and remotely as 1 or 0.
     */
    MaterialToggle mPaidToggle, remotelyCheck;
    private TextView txStateTitleOfPayments, txDateTitle, mTxTotalHours, mTxShiftBadge;
    private EditText mEditMyVal, mEditMyBreakTime, edPricePaymentsValue;
    private LinearLayout mPaymentContainer, mTimePickerContainer, mSecSegmentContainer;
    /**
     * Holds the rate and break edit fields. onCheckedChanged shows it only for work types in edit
     * or multi-edit mode.
     */
    private ViewGroup mEditModeMyValBreakContainer;
    /**
     * +24h toggle. Its checked state goes to ClockMath.setAdd24Hours in the preview and when
     * saving work days.
     */
    MaterialToggle mPlus24HoursSwitcher;
    private Button bSave, bSaveAndMoveNext;
    private DatePicker datePicker;
    private String workName;
    /**
     * True when editing one stored day: saves go through editDay with dataPositionId instead of
     * addDay, and save closes the sheet afterwards.
     */
    private boolean isEditMode = false;

    String mActivityTitle;
    /**
     * Comment written with each saved day. It is empty for new days and holds the edited day's
     * stored comment in edit mode.
     */
    String mLastNote = "";

    /**
     * Database id of the day being edited. findOverlappingShift skips this id so that a day does
     * not overlap itself.
     */
    private int dataPositionId;
    /**
     * Position of the settings row in use. initSettigs sets it to the last row of listSetting.
     */
    private int index;
    /**
     * Settings rows for workName from DbHandler.getSetting. Every rate, break, payment and weekend
     * lookup in this class reads listSetting.get(index).
     */
    private ArrayList<ClockModel> listSetting;

    /**
     * Stored day being edited, loaded in init. initDataForEditing reads its price and paid flag
     * from it.
     */
    private ClockModel mCurrentData;
    /**
     * Rate, break and price of the edited day, which initDataForEditing copies into the edit
     * fields.
     */
    private float mCurrentMyVal;
    private int mCurrentMyBreakTime;
    private float mCurrentPayForDay;

    private boolean isSingleSave = false;
    /**
     * When true, the sheet was opened from the running clock: the pickers start
     * at the clock's start time and now, and saving a work day on the clock's
     * date asks whether to replace the running shift or add a new one.
     */
    private boolean isRunningClockMode = false;
    /** mSuppress24Auto is set while the +24 toggle is changed programmatically.
     * mPlus24AutoEnabled marks that +24 was switched on automatically for equal
     * enter and exit times; a manual tap on the toggle clears it. */
    private boolean mSuppress24Auto = false;
    private boolean mPlus24AutoEnabled = false;
    /**
     * 1 or 0 flags for paid and remote, written into every saved ClockModel. The toggle listeners
     * and initDataForEditing set them.
     */
    int paid = 0, remotely = 0;
    /** Set when the paid or remote toggle changes; in multi-edit an untouched toggle keeps each day's own flag. */
    private boolean paidTouched = false, remotelyTouched = false;

    /** flag ensuring the exit ad is shown at most once per activity instance. */
    private boolean mExitAdShown = false;

    /** Date of the running clock, used in running-clock mode. */
    private int mClockDateDay;
    private int mClockDateMonth;
    private int mClockDateYear;

    /** Edit-multi mode flag. When true, the date picker is hidden and
     * the save writes to all selected day IDs. */
    private boolean isMultiEdit = false;

    /** When true, the user pressed "Change Time" in multi-edit mode and the
     * picked times are applied to every selected day. Default false: each day
     * keeps its own times. */
    private boolean timesDirty = false;

    /**
     * Builds the screen in a fixed order: title and style, content view, DbHandler and
     * preferences, settings, then views(). The date, edit, single-save and running-clock extras
     * are applied only after views() has bound the widgets they touch. The multi-edit chrome comes
     * last so that its visibility choices override the earlier ones.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        App.getInstance().trackScreenView("Add manually");
        mActivityTitle = args().getString(K_MANUALLY_ACTIVITY_TITLE);
        if (mActivityTitle == null) {
            mActivityTitle = getResources().getString(R.string.addManually);
        }
        setTitle(mActivityTitle);
        MyStyle.setMyStyle(this);
        setPrimaryColors(MyStyle.baseColor, MyStyle.baseColor);
        setContent(R.layout.activity_add_manually);

        enableFullscreen();
        Utils.enableFullscreen(getWindow(), findViewById(R.id.rootView));
        hand = new DbHandler(Activity_AddManually.this);
        pref = new MySharedPreferences(this);
        workName = pref.getCurrentWorkName();

        clockSet = new ClockMath();
        // Must run before views(). views ends with updatePreview, which calls listSetting.size(),
        // so listSetting has to be non-null by then.
        initSettigs();

        billingManager = new BillingManager(this);

        isMultiEdit = args().getBoolean(K_MANUALLY_EDIT_MULTI, false);
        if (isMultiEdit) {
            // Kept for saveMulti. A missing extra leaves it null, and saveMulti then closes the
            // sheet without writing.
            multiIds = args().getIntArray(K_MANUALLY_EDIT_MULTI_IDS);
        }

        views();

        int currentMonth = args().getInt(K_MANUALLY_ACTIVITY_CURRENT_MONTH);
        int currentYear = args().getInt(K_MANUALLY_ACTIVITY_CURRENT_YEAR);
        int currentDay = args().getInt(K_MANUALLY_ACTIVITY_CURRENT_DAY);
        // Both are 0 when no date extras were passed, because args() yields defaults of 0. The
        // date picker then keeps its own date, and the sick or edit path may apply.
        if (currentMonth == 0 && currentYear == 0) {
            if (args().getBoolean(K_MANUALLY_ACTIVITY_IS_SICK_DAY)) {
                // Sick-only entry. Hiding the type group keeps the user on the sick type, and the
                // time pickers are hidden because sick days store no times.
                mSetWorkDayGroup.setVisibility(View.GONE);
                mRadioSick.setChecked(true);
                mTimePickerContainer.setVisibility(View.GONE);
            } else if (args().getBoolean(K_MANUALLY_ACTIVITY_IS_EDIT_DAY)) {
                isEditMode = true;
                bSaveAndMoveNext.setVisibility(View.GONE);
                bSave.setText(getResources().getString(R.string.update));
                dataPositionId = args().getInt(K_MANUALLY_ACTIVITY_EDIT_POSITION_DAY);
                // getCurrentDay returns a list, and its first row is the day. A null or empty list
                // means the id no longer exists.
                ArrayList<ClockModel> singleDay = hand.getCurrentDay(dataPositionId);
                if (singleDay == null || singleDay.isEmpty()) {
                    Utils.showToast(this, getResources().getString(R.string.errorTryAgainLater));
                    // Post the finish so the user sees the Toast first.
                    new Handler(Looper.getMainLooper()).post(this::finish);
                    return;
                }
                mCurrentData = singleDay.get(0);
                initDataForEditing(mCurrentData);
            }
        } else {
            if (currentMonth == 0) {
                // A year passed without a month falls back to the picker's current month,
                // converted to 1-12.
                currentMonth = datePicker.getMonth() + 1;
            }

            // Without a given day: today in the current month, else the 1st.
            Calendar today = Calendar.getInstance();
            // If the passed month and year are the current month and year, the default day is
            // today's day of month; any other month defaults to the 1st.
            int defaultDay = (currentYear == today.get(Calendar.YEAR) && currentMonth == today.get(Calendar.MONTH) + 1)
                    ? today.get(Calendar.DAY_OF_MONTH) : 1;

            // Passing this keeps the activity attached as the date listener; the month goes back
            // to DatePicker's 0-11 range.
            datePicker.init(currentYear, currentMonth - 1, currentDay <= 0 ? defaultDay : currentDay, this);
        }

        isSingleSave = args().getBoolean(K_MANUALLY_SINGLE_SAVE);
        if (isSingleSave && bSaveAndMoveNext != null) {
            // In single-day save mode there is no "save and move to next day" at all,
            // so just hide it.
            bSaveAndMoveNext.setVisibility(View.GONE);
        }

        isRunningClockMode = args().getBoolean(K_MANUALLY_RUNNING_CLOCK);
        if (isRunningClockMode) {
            // Running clock: its saved date and clock-in time, exit at now
            mClockDateDay = pref.getInt(workName + "dateDay");
            mClockDateMonth = pref.getInt(workName + "dateMonth");
            mClockDateYear = pref.getInt(workName + "dateYear");

            // The running clock's date and start time come from preference keys prefixed with
            // workName. They override the last-manual times that views() seeded into the pickers.
            enterPicker.setCurrentHour(pref.getInt(workName + "enterHour"));
            enterPicker.setCurrentMinute(pref.getInt(workName + "enterMin"));

            Calendar c = Calendar.getInstance();
            exitPicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            exitPicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }

        // Overwrites the weekday name that views() put in the title. The next onDateChanged sets
        // the weekday name again.
        txDateTitle.setText(getResources().getString(R.string.date));

        if (isMultiEdit) {
            // Runs last so that its visibility changes win over those from views() and the segment
            // listener.
            setupMultiEditUi();
        }
    }

    /**
     * Layout chrome for the edit-multi path:
     * <br>- Top banner: hidden.
     * <br>- Date picker container: hidden (the source date is irrelevant for multi).
     * <br>- Add-and-next button: hidden.
     * <br>- Save button: shows "Update".
     * <br>- Rate / break fields: visible, prefilled with the current settings.
     */
    private void setupMultiEditUi() {
        View banner = findViewById(R.id.dial_multiEditBanner);
        if (banner != null) banner.setVisibility(View.GONE);

        hideMultiView(R.id.dial_dateContainer);

        if (bSaveAndMoveNext != null) bSaveAndMoveNext.setVisibility(View.GONE);
        if (bSave != null) bSave.setText(getResources().getString(R.string.update));

        if (mEditModeMyValBreakContainer != null) {
            mEditModeMyValBreakContainer.setVisibility(View.VISIBLE);
        }
        // Pre-fill myVal / breakTime fields with the user's current settings
        // (NOT any specific source day).
        if (listSetting != null && !listSetting.isEmpty()) {
            if (mEditMyVal != null) {
                mEditMyVal.setText(String.valueOf(listSetting.get(index).getMyVal()));
            }
            if (mEditMyBreakTime != null) {
                mEditMyBreakTime.setText(String.valueOf(listSetting.get(index).getBreakTime()));
            }
        }

        // 'Change Time' is the gate to the time-picker. Tap toggles dirty.
        Button btnChangeTime = findViewById(R.id.dial_btnChangeTime);
        if (btnChangeTime != null) {
            styleMultiButton(btnChangeTime);
            // Each tap flips timesDirty. While it is false, saveMulti keeps every day's own times
            // and +24 state and skips the overlap check.
            btnChangeTime.setOnClickListener(v -> {
                timesDirty = !timesDirty;
                applyMultiTimeEditVisibility();
            });
        }
        // Applies the initial state; timesDirty starts false, so the time rows and +24 start
        // hidden.
        applyMultiTimeEditVisibility();
    }

    /**
     * Show or hide the time-edit views in multi-mode based on {@link #timesDirty}
     * and the current segment selection. Called from the Change-Time toggle
     * and when the work / holiday-work segment is selected.
     */
    private void applyMultiTimeEditVisibility() {
        if (!isMultiEdit) return;
        Button btnChangeTime = findViewById(R.id.dial_btnChangeTime);
        View timeDisplayRow = findViewById(R.id.multiTimeLabels);
        View timePickerRow = findViewById(R.id.multiTimePickerRow);
        // Times matter only for a work day or for work on a holiday. For other types only the
        // button is hidden here, because onCheckedChanged already hides the time container for
        // them.
        if (mRadioWork.isChecked() || (mRadioHoliday.isChecked() && mRadioWorkOnHoliday.isChecked())) {
            if (btnChangeTime != null) {
                btnChangeTime.setVisibility(View.VISIBLE);
                // The button reads Cancel while times are being changed, so a second tap goes back
                // to keeping each day's own times.
                btnChangeTime.setText(getResources().getString(timesDirty ? R.string.cancel : R.string.changeTime));
            }
            if (timeDisplayRow != null)
                timeDisplayRow.setVisibility(timesDirty ? View.VISIBLE : View.GONE);
            if (timePickerRow != null)
                timePickerRow.setVisibility(timesDirty ? View.VISIBLE : View.GONE);

            // The +24h toggle follows the same gate as the time picker.
            if (mPlus24HoursSwitcher != null)
                mPlus24HoursSwitcher.setVisibility(timesDirty ? View.VISIBLE : View.GONE);

            // Shared times exist only when timesDirty is true. updatePreview also hides the
            // preview in multi-edit mode when it is false.
            if (timesDirty)
                updatePreview();
            else hidePreview();
        } else if (btnChangeTime != null) {
            btnChangeTime.setVisibility(View.GONE);
        }
    }

    private void styleMultiButton(Button b) {
        // Sizes are in dp scaled by the display density. At density 2.0 the corner radius is 40 px
        // and the padding is 44 px by 16 px.
        float d = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(20f * d);
        bg.setColor(MyStyle.baseColor);
        b.setBackground(bg);
        b.setTextColor(Color.WHITE);
        b.setAllCaps(false);
        // Removes the press elevation animation so that the flat custom background is not raised
        // on touch.
        b.setStateListAnimator(null);
        b.setPadding((int) (22 * d), (int) (8 * d), (int) (22 * d), (int) (8 * d));
    }

    private void hideMultiView(int id) {
        // Ids missing from the layout are ignored.
        View v = findViewById(id);
        if (v != null) v.setVisibility(View.GONE);
    }

    /**
     * Edit-multi save: converts each selected day to the chosen type and
     * stores it under its own ID.
     */
    private void saveMulti() {
        // With no ids there is nothing to update, so the sheet closes without writing.
        if (multiIds == null || multiIds.length == 0) {
            finish();
            return;
        }

        if (listSetting == null || listSetting.isEmpty()) {
            // Reloads settings when the list is empty, since the converters read
            // listSetting.get(index).
            initSettigs();
        }

        // Read the current form UI ONCE — these are the values we broadcast.
        datePicker.clearFocus();
        enterPicker.clearFocus();
        exitPicker.clearFocus();
        int iH = enterPicker.getCurrentHour();
        int iM = enterPicker.getCurrentMinute();
        int oH = exitPicker.getCurrentHour();
        int oM = exitPicker.getCurrentMinute();
        boolean add24Hours = mPlus24HoursSwitcher.isChecked();
        // One type code is used for all days; selectedTypeCode documents the mapping.
        int selectedTypeCode = selectedTypeCode();

        // Only work (0) and holiday work (4) carry times; the other codes build flat days without
        // times.
        boolean willUpdateTimes = (selectedTypeCode == 0 || selectedTypeCode == 4);

        // 1) Read each day's current state.
        ArrayList<ClockModel> originals = new ArrayList<>();
        // Ids whose row no longer exists are skipped. If none remain, the sheet closes without
        // writing.
        for (int id : multiIds) {
            ArrayList<ClockModel> one = hand.getCurrentDay(id);
            if (one == null || one.isEmpty()) continue;
            originals.add(one.get(0));
        }
        if (originals.isEmpty()) {
            finish();
            return;
        }

        // 2) Overlap check ONLY if the user explicitly changed times.
        if (willUpdateTimes && timesDirty) {
            // Overlap is tested only among the selected days, not against other stored shifts. On
            // a clash a warning is shown, nothing is written, and the sheet stays open.
            if (hasSelectedOverlap(originals, iH, iM, oH, oM, add24Hours)) {
                new DialogConfirm(this, R.drawable.baseline_warning_24,
                        getResources().getString(R.string.multiOverlapTitle),
                        getResources().getString(R.string.multiOverlapMessage),
                        getResources().getString(R.string.ok), null, null, null).show();
                return;
            }
        }

        // 3) Convert and store each day.
        for (ClockModel original : originals) {
            // An untouched paid toggle keeps each day's own flag. The remote flag follows the form
            // when the toggle was touched or when the new type is a flat day. Otherwise a work
            // conversion keeps the stored flag.
            int dayPaid = paidTouched ? paid : original.getPaid();
            int dayRemotely = (remotelyTouched || !willUpdateTimes) ? remotely : original.getRemotely();
            ClockModel written = buildConvertedDay(original, selectedTypeCode, iH, iM, oH, oM, dayPaid, dayRemotely, add24Hours);
            // Each row is replaced in place under its original id. The new model is built with id
            // 0, and editDay receives the row id separately.
            hand.editDay(written, original.getId());
        }

        Utils.showToast(this, getResources().getString(R.string.updateSucsess));
        finish();
    }

    /**
     * Whether the given times, applied to every selected day, make two of the
     * days overlap each other.
     */
    private boolean hasSelectedOverlap(ArrayList<ClockModel> days, int enterH, int enterM, int exitH, int exitM, boolean add24Hours) {
        // Minutes from midnight; for example, 22:00 gives 1320.
        int start = enterH * 60 + enterM;
        // Shift length in minutes. For 22:00 to 06:00 it is 360 - 1320 = -960, which becomes 480
        // once a day is added below.
        int length = exitH * 60 + exitM - start;
        // An exit at or before the entry wraps to the next day. Equal times, such as 08:00 to
        // 08:00, give 0 and then 1440, a full day.
        if (length <= 0) {
            length += 1440;
        }
        // +24 adds another full day, so 22:00 to 06:00 becomes 480 + 1440 = 1920 minutes.
        if (add24Hours) {
            length += 1440;
        }
        long[][] ranges = new long[days.size()][2];
        for (int i = 0; i < days.size(); i++) {
            ClockModel day = days.get(i);
            // Absolute start in minutes counted from the Julian day number. Ranges in different
            // months and years therefore compare directly.
            long begin = julianDay(day.getDateYear(), day.getDateMonth(), day.getDateDay()) * 1440L + start;
            ranges[i][0] = begin;
            ranges[i][1] = begin + length;
        }
        // After sorting by start, any overlap shows up between neighbours. For the same times on
        // consecutive days, 480-minute shifts end 960 minutes before the next one starts, while
        // 1920-minute shifts run 480 minutes into it.
        Arrays.sort(ranges, (first, second) -> Long.compare(first[0], second[0]));
        for (int i = 0; i + 1 < ranges.length; i++) {
            // The comparison is strict. A range that ends exactly when the next begins, as with
            // 24-hour shifts on consecutive days, does not count as an overlap.
            if (ranges[i][1] > ranges[i + 1][0]) {
                return true;
            }
        }
        return false;
    }

    /** Julian day number of a Gregorian date (month 1-12). */
    private long julianDay(int year, int month, int day) {
        // Shifts the year so that it starts in March and the leap day falls last: January and
        // February get monthShift 1 and count as months 13 and 14 of the previous year. For month
        // 1 the month term is (10*153+2)/5 = 306; for month 3, monthShift is 0 and the term is
        // (0*153+2)/5 = 0.
        long monthShift = (14 - month) / 12;
        long shiftedYear = year + 4800 - monthShift;
        // All divisions are integer divisions. Only the ordering of the results matters here,
        // because they are used to compare day starts.
        return day + ((month + monthShift * 12L - 3L) * 153L + 2L) / 5L + 365L * shiftedYear
                + shiftedYear / 4L - shiftedYear / 100L + shiftedYear / 400L - 32045L;
    }

    private void rememberLastData() {
        // Stores the picked times in preferences; views() seeds the pickers from the preference's
        // last-manual values the next time the sheet opens.
        pref.setLastEnterHourManual(enterPicker.getCurrentHour());
        pref.setLastExitHourManual(exitPicker.getCurrentHour());
        pref.setLastEnterMinManual(enterPicker.getCurrentMinute());
        pref.setLastExitMinManual(exitPicker.getCurrentMinute());
    }

    /**
     * Called at the start of every click so that workName and the sick counter match the current
     * work before save runs.
     */
    public void getState() {
        workName = pref.getCurrentWorkName();
        counterSick = pref.getCounterSickDays(workName);
    }

    /**
     * Type code of the selected segment:
     * 0 work, 1 vacation, 2 sick, 3 army, 4 work on holiday, 5 holiday vacation.
     */
    private int selectedTypeCode() {
        // Sick, vacation and army are tested before holiday. The holiday branch then splits on its
        // sub-segment, and work is the fallback when none of the others is checked.
        if (mRadioSick.isChecked()) {
            return 2;
        }
        if (mRadioVacation.isChecked()) {
            return 1;
        }
        if (mRadioArmy.isChecked()) {
            return 3;
        }
        if (mRadioHoliday.isChecked()) {
            return mRadioWorkOnHoliday.isChecked() ? 4 : 5;
        }
        return 0;
    }

    /**
     * Converts a stored day to the selected type code. Without "Change Time"
     * the day keeps its own times and +24 state.
     */
    private ClockModel buildConvertedDay(ClockModel d, int selectedType, int iH, int iM, int oH, int oM, int paid, int remotely, boolean add24Hours) {
        // Without Change Time, the day's stored times are reused, and +24 is inferred from a
        // stored total of 24 hours or more. For example, a stored 26-hour day keeps +24 on.
        int inputEnterH = timesDirty ? iH : d.getEnterHour();
        int inputEnterM = timesDirty ? iM : d.getEnterMin();
        int inputExitH = timesDirty ? oH : d.getExitHour();
        int inputExitM = timesDirty ? oM : d.getExitMin();
        boolean useAdd24 = timesDirty ? add24Hours : d.getTotalHour() >= 24;

        // Codes follow selectedTypeCode. Code 0 and any unknown code recompute the day as a normal
        // work day.
        switch (selectedType) {
            case 1:
                return buildFlatConvertedDay(d, ShiftTypeKeyWord.VACATION, paid, remotely);
            case 2:
                return buildSickConvertedDay(d, paid, remotely);
            case 3:
                return buildFlatConvertedDay(d, ShiftTypeKeyWord.ARMY, paid, remotely);
            case 4:
                // Holiday work: the third-from-last argument selects the weekend rate set and the
                // HOLIDAY_WORK type. Both calls in this method pass true for useFormValues.
                return recomputeWorkDayWithTimes(d, inputEnterH, inputEnterM, inputExitH,
                        inputExitM, paid, remotely, true, true, useAdd24);
            case 5:
                return buildFlatConvertedDay(d, ShiftTypeKeyWord.HOLIDAY_VACATION, paid, remotely);
            default:
                return recomputeWorkDayWithTimes(d, inputEnterH, inputEnterM, inputExitH,
                        inputExitM, paid, remotely, false, true, useAdd24);
        }
    }

    /**
     * Flat holiday / vacation / army day: no times, pay from edPricePaymentsValue
     * with the setting's vacation payment as fallback.
     */
    private ClockModel buildFlatConvertedDay(ClockModel d, String shiftType, int paid, int remotely) {
        // parseFloat receives the vacation payment as its fallback, and the catch uses the same
        // value if parsing or the settings lookup throws.
        float pay;
        try {
            pay = SafeNumberParser.parseFloat(edPricePaymentsValue.getText().toString(), listSetting.get(index).getVacationPayment());
        } catch (Exception ignored) {
            pay = listSetting.get(index).getVacationPayment();
        }
        // Only the date, weekday name, type, pay, comment and the two flags carry over. Times,
        // totals, rates and place data are all zero or empty.
        return new ClockModel(
                0, workName, d.getDateDay(), d.getDateMonth(), d.getDateYear(),
                0, 0, 0, 0, 0, 0, d.getNameOfDay(), shiftType, 0, 0,
                pay, d.getComment(), "", 0, 0, "", 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0,
                paid, remotely);
    }

    /**
     * Sick day: no times, the current base and extra rates, type SICK,
     * pay from edPricePaymentsValue with the default sick pay as fallback.
     */
    private ClockModel buildSickConvertedDay(ClockModel d, int paid, int remotely) {
        // Rates come from the current settings, not from the stored day, so a converted sick day
        // carries today's rates.
        float sVal = listSetting.get(index).getMyVal();
        int sWithExtra = listSetting.get(index).getWithExtra();
        float sBasicHour = listSetting.get(index).getBasicHour();
        float sBasicSec = listSetting.get(index).getBasicSec();
        float sE0 = listSetting.get(index).getExtra0();
        float sE1 = listSetting.get(index).getExtra1();
        float sE2 = listSetting.get(index).getExtra2();
        int sDayType = listSetting.get(index).getDayType();
        float sPay;
        try {
            // For an empty or unparsable field the price is computeSickDefaultPrice, whose result
            // depends on the user's region.
            sPay = SafeNumberParser.parseFloat(edPricePaymentsValue.getText().toString(), computeSickDefaultPrice());
        } catch (Exception ignored) {
            sPay = computeSickDefaultPrice();
        }

        return new ClockModel(
                0, workName, d.getDateDay(), d.getDateMonth(), d.getDateYear(),
                0, 0, 0, 0, 0, 0, d.getNameOfDay(), ShiftTypeKeyWord.SICK, 0, 0,
                sPay, d.getComment(), "", 0, 0, "", 0, 0,
                sVal, 0, 0, 0, sDayType, sWithExtra,
                sBasicHour, sBasicSec, sE0, sE1, sE2,
                0, 0, 0, 0,
                paid, remotely);
    }

    /**
     * Work day: recomputes totals and price for the given times.
     * holidayWork uses the weekend rates and type HOLIDAY_WORK;
     * useFormValues takes rate and break from the edit fields and ride from the
     * settings instead of from the stored day.
     */
    private ClockModel recomputeWorkDayWithTimes(ClockModel d, int enterH, int enterM, int exitH, int exitM, int paid, int remotely, boolean holidayWork, boolean useFormValues, boolean add24Hours) {

        int dateDay = d.getDateDay();
        int dateMonth = d.getDateMonth();
        int dateYear = d.getDateYear();

        // Both calendars start at now; only hour and minute are set below, so they differ only in
        // time of day.
        Calendar calNoon = Calendar.getInstance();
        Calendar calEnter = Calendar.getInstance();
        ClockMath math = new ClockMath();

        // When form values are used, an empty or bad field falls back to the settings row. For
        // example, a blank rate field uses listSetting.get(index).getMyVal().
        float myVal = useFormValues ? SafeNumberParser.parseFloat(mEditMyVal.getText().toString().trim(), listSetting.get(index).getMyVal()) : d.getMyVal();
        int breakTime = useFormValues ? SafeNumberParser.parseInt(mEditMyBreakTime.getText().toString().trim(), listSetting.get(index).getBreakTime()) : d.getBreakTime();
        float myRide = useFormValues ? listSetting.get(index).getMyRide() : d.getMyRide();
        int myRideType = useFormValues ? listSetting.get(index).getMyRideType() : d.getMyRideType();
        // Break-after, day type, the extras flag, the bonuses and the base rates always come from
        // the current settings and preferences, whatever useFormValues says.
        float breakTimeAfter = listSetting.get(index).getBreakTimeAfter();
        int dayType = listSetting.get(index).getDayType();
        int withExtra = listSetting.get(index).getWithExtra();
        float addBonus = pref.getAddBonus(workName);
        float subBonus = pref.getSubBonus(workName);
        float basicHour = listSetting.get(index).getBasicHour();
        float basicSec = listSetting.get(index).getBasicSec();
        float extra0 = listSetting.get(index).getExtra0();
        float extra1 = listSetting.get(index).getExtra1();
        float extra2 = listSetting.get(index).getExtra2();

        // The month goes back to 0-11 for GregorianCalendar, and DAY_OF_WEEK is passed to
        // ClockMath.
        Calendar cal = new GregorianCalendar(dateYear, dateMonth - 1, dateDay, 0, 0);
        cal.set(Calendar.DAY_OF_MONTH, dateDay);
        math.setDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        // The stored weekday name is reused rather than recomputed from the date.
        String nameOfDay = d.getNameOfDay();

        math.setMyVal(myVal);
        math.setBreakTime(breakTime);
        math.setBreakTimeAfter(breakTimeAfter);
        math.setMyRide(myRide);
        math.setMyRideType(myRideType);
        math.setEnterHour(enterH);
        math.setEnterMin(enterM);
        math.setExitHour(exitH);
        math.setExitMin(exitM);
        math.setWithExtra(withExtra);
        int hour = listSetting.get(index).getEnterHourNoon();
        int min = listSetting.get(index).getEnterMinNoon();
        calNoon.set(Calendar.HOUR_OF_DAY, hour);
        calNoon.set(Calendar.MINUTE, min);
        calEnter.set(Calendar.HOUR_OF_DAY, enterH);
        calEnter.set(Calendar.MINUTE, enterM);
        // Rate precedence: noon rates replace the base set only for dayType 0, weekend or holiday
        // rates then replace those, and night rates are applied last and win over both.
        if (math.dateBetween(calEnter, calNoon)) {
            if (dayType == 0) {
                basicHour = listSetting.get(index).getBasicHournoon();
                basicSec = listSetting.get(index).getBasicSecnoon();
                extra0 = listSetting.get(index).getExtra0noon();
                extra1 = listSetting.get(index).getExtra1noon();
                extra2 = listSetting.get(index).getExtra2noon();
            }
        }

        // These statics are shared by every ClockMath user. They are refreshed from this work's
        // settings before the weekend checks below.
        ClockHelperValues.WEEKEND_FIRST = listSetting.get(index).getWeekendFirstDay();
        ClockHelperValues.WEEKEND_SECOND = listSetting.get(index).getWeekendSecDay();

        ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR = pref.getShabatHourEnter(workName);
        ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN = pref.getShabatMinEnter(workName);

        ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR = pref.getShabatHourExit(workName);
        ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN = pref.getShabatMinExit(workName);

        math.setNameOfDay(nameOfDay);
        // holidayWork forces the weekend rate set even on a weekday.
        if (math.isFridayEvening() || math.isSaterday() || holidayWork) {
            basicHour = listSetting.get(index).getBasicHours();
            basicSec = listSetting.get(index).getBasicSecs();
            extra0 = listSetting.get(index).getExtra0s();
            extra1 = listSetting.get(index).getExtra1s();
            extra2 = listSetting.get(index).getExtra2s();
        }
        if (math.isNight()) {
            basicHour = listSetting.get(index).getBasicHourn();
            basicSec = listSetting.get(index).getBasicSecn();
            extra0 = listSetting.get(index).getExtra0n();
            extra1 = listSetting.get(index).getExtra1n();
            extra2 = listSetting.get(index).getExtra2n();
        }

        math.setBasicHour(basicHour);
        math.setBasicSec(basicSec);
        math.setExtra0(extra0);
        math.setExtra1(extra1);
        math.setExtra2(extra2);
        math.setExtrasByLawDays(dayType);
        math.setAdd24Hours(add24Hours);

        // The extra rates are read before calcFinalExtra2, so the stored rates are the ones set
        // above, while the totals below are read after it.
        float extra0Final = math.getExtra0();
        float extra1Final = math.getExtra1();
        float extra2Final = math.getExtra2();
        math.calcFinalExtra2();
        float totalExtraSum = math.getTotalExtra();
        float totalExtra0 = math.getTotalExtra0();
        float totalExtra1 = math.getTotalExtra1();
        float totalExtra2 = math.getTotalExtra2();
        int totalH = math.calcTotalHour();
        int totalM = math.calcTotalMin();
        float price = math.calcFinalPrice();
        int breakFinalTime = math.getBreakFinalTime();

        // Holiday work is always labelled HOLIDAY_WORK; otherwise ClockMath derives the shift
        // type.
        String typeOfShift = holidayWork ? ShiftTypeKeyWord.HOLIDAY_WORK : math.makeTypeOfShift();
        // The comment and the place and coordinate fields carry over from the original day. The id
        // is 0 because the caller passes the row id to editDay.
        return new ClockModel(
                0, workName, dateDay, dateMonth, dateYear,
                enterH, enterM, exitH, exitM, totalH, totalM, nameOfDay, typeOfShift, addBonus, subBonus,
                price, d.getComment(), d.getEnterPlace(), d.getEnterLAT(), d.getEnterLNG(),
                d.getExitPlace(), d.getExitLAT(), d.getExitLNG(),
                myVal, myRide, myRideType, breakFinalTime, dayType, withExtra,
                basicHour, basicSec, extra0Final, extra1Final, extra2Final,
                totalExtraSum, totalExtra0, totalExtra1, totalExtra2,
                paid, remotely);
    }

    private void showRemotelyOption() {
        remotelyCheck.setVisibility(View.VISIBLE);
    }

    private void hideRemotelyOption() {
        // Also unchecks the toggle, so a flat day type does not keep a hidden remote flag shown as
        // on.
        remotelyCheck.setVisibility(View.GONE);
        remotelyCheck.setChecked(false);
    }

    // ===== View binding + state =====

    public void views() {

        // Binds every widget and listener. Any code that touches the pickers, radios or buttons
        // must run after this, which is why init applies the edit and date extras only once
        // views() returns.
        mTxTotalHours = findViewById(R.id.dial_mTxTotalHours);
        mTxShiftBadge = findViewById(R.id.dial_mTxShiftBadge);

        mPlus24HoursSwitcher = findViewById(R.id.plus24Hours);
        // Both the user and syncPlus24ToEqualTimes change this toggle, and mSuppress24Auto tells
        // the listener which one did.
        mPlus24HoursSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Manual tap cancels any +24 auto-enable so a later equal
                // adjustment won't silently undo the user's choice.
                if (!mSuppress24Auto) mPlus24AutoEnabled = false;
                if (isChecked) {
                    App.getInstance().trackEvent("Add manually", "+24 hours is on", "");
                }
                updatePreview();
            }
        });

        mEditModeMyValBreakContainer = findViewById(R.id.adding_manual_edit_day_values_frame);
        // Hidden by default; onCheckedChanged shows it for work types in edit or multi-edit mode.
        mEditModeMyValBreakContainer.setVisibility(View.GONE);

        mEditMyVal = findViewById(R.id.dial_edit_myVal);
        mEditMyBreakTime = findViewById(R.id.dial_edit_myBreak);

        mTimePickerContainer = findViewById(R.id.dial_mliner_picker);

        txStateTitleOfPayments = findViewById(R.id.dial_mTxStateTitleOfFreePay);

        mPaymentContainer = findViewById(R.id.dial_mLinerPayForfreeDay);
        mSecSegmentContainer = findViewById(R.id.dial_mLinerHolyDay);

        remotelyCheck = findViewById(R.id.remotelyCheck);
        // Any change of the toggle updates remotely and marks it as touched, which saveMulti uses
        // to decide whether to apply the form's value.
        remotelyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            remotely = isChecked ? 1 : 0;
            remotelyTouched = true;
        });

        // Holiday sub-group, with free day and work on holiday. It shares onCheckedChanged with
        // the main group and starts hidden.
        mSetHolidayGroup = findViewById(R.id.adding_manual_segment_group_holidays);
        mSetHolidayGroup.setTintColor(MyStyle.baseColor);
        mSetHolidayGroup.setOnCheckedChangeListener(Activity_AddManually.this);
        mSecSegmentContainer.setVisibility(View.GONE);

        mRadioWorkOnHoliday = findViewById(R.id.adding_manual_seg_holiday_work);
        mRadioHolidayVacation = findViewById(R.id.adding_manual_seg_holiday_freeday);

        mRadioWork = findViewById(R.id.adding_manual_seg_working);
        mRadioHoliday = findViewById(R.id.adding_manual_seg_holiday);
        mRadioArmy = findViewById(R.id.adding_manual_seg_army);
        mRadioSick = findViewById(R.id.adding_manual_seg_sick);
        mRadioVacation = findViewById(R.id.adding_manual_seg_vication);
        if (!isEditMode) {
            mRadioWork.setChecked(true);
        }
        mSetWorkDayGroup = findViewById(R.id.adding_manual_segment_group);
        mSetWorkDayGroup.setTintColor(MyStyle.baseColor);
        mSetWorkDayGroup.setOnCheckedChangeListener(Activity_AddManually.this);

        findViewById(R.id.adding_manual_seg_working).performClick();

        LayoutInflater inflater = getLayoutInflater();
        // The bottom bar is inflated on its own and handed to enableBottomBar, so the save buttons
        // are looked up in it rather than in the content view.
        View rootValue = inflater.inflate(R.layout.bottom_bar, null, false);

        rootValue.setBackgroundColor(MyStyle.baseColor);

        // Paid toggle
        mPaidToggle = findViewById(R.id.paidCheck);
        // Mirrors the toggle into paid and marks it as touched, so saveMulti applies it to every
        // selected day.
        mPaidToggle.setOnCheckedChangeListener((btn, isChecked) -> {
            paid = isChecked ? 1 : 0;
            paidTouched = true;
        });

        bSave = rootValue.findViewById(R.id.dial_mSave);
        bSave.setOnClickListener(Activity_AddManually.this);
        bSave.setTextColor(Color.WHITE);

        bSaveAndMoveNext = rootValue.findViewById(R.id.save_and_move_next_day);
        bSaveAndMoveNext.setOnClickListener(Activity_AddManually.this);
        bSaveAndMoveNext.setTextColor(Color.WHITE);

        enableBottomBar(rootValue);

        enterPicker = findViewById(R.id.dial_mTimeEnter);

        enterPicker.setIs24HourView(true);
        // The pickers open at the last manually saved times, which rememberLastData stores.
        enterPicker.setCurrentHour(pref.getLastEnterManualHour());
        enterPicker.setCurrentMinute(pref.getLastEnterManualMin());
        // Each time change re-checks the equal-times +24 rule before recomputing, so the preview
        // already sees the toggle's new state.
        enterPicker.setOnTimeChangedListener((timePicker, i, i2) -> {
            syncPlus24ToEqualTimes();
            updatePreview();
        });
        Utils.applyAppFontToPicker(enterPicker);

        exitPicker = findViewById(R.id.dial_MtimeExit);
        exitPicker.setIs24HourView(true);
        exitPicker.setCurrentHour(pref.getLastExitManualHour());
        exitPicker.setCurrentMinute(pref.getLastExitManualMin());
        exitPicker.setOnTimeChangedListener((timePicker, i, i2) -> {
            syncPlus24ToEqualTimes();
            updatePreview();
        });
        Utils.applyAppFontToPicker(exitPicker);

        datePicker = findViewById(R.id.dial_mDate);
        datePicker.setCalendarViewShown(false);
        Utils.applyAppFontToPicker(datePicker);

        txDateTitle = findViewById(R.id.dial_manual_tx_dayName);
        // Re-initialising with the picker's own date only attaches this activity as the date
        // listener.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), Activity_AddManually.this);
        txDateTitle.setText(getFullDayName());

        edPricePaymentsValue = findViewById(R.id.dial_mEdPriceFreeDay);

        TextView currency1 = findViewById(R.id.add_manually_currency);
        TextView currency2 = findViewById(R.id.add_manually_currency2);
        currency1.setText(pref.getCurrency());
        currency2.setText(pref.getCurrency());
        mPaymentContainer.setVisibility(View.GONE);

        // The army option is shown to Israeli users only.
        if (!pref.isIsraeliUser()) {
            mRadioArmy.setVisibility(View.GONE);
        }

        // Runs once both pickers are bound, so seeded equal times start with +24 on.
        syncPlus24ToEqualTimes();
        updatePreview();
    }

    /**
     * Switches +24 on automatically when enter and exit times are equal, and
     * off again when they differ, unless the user set it by hand.
     */
    private void syncPlus24ToEqualTimes() {
        // Guards against calls made before views() has bound all three widgets.
        if (enterPicker == null || exitPicker == null || mPlus24HoursSwitcher == null) {
            return;
        }
        int enterH = enterPicker.getCurrentHour();
        int enterM = enterPicker.getCurrentMinute();
        int exitH = exitPicker.getCurrentHour();
        int exitM = exitPicker.getCurrentMinute();
        // Example: 08:00 to 08:00 turns +24 on and marks it automatic. Moving the exit to 09:00
        // turns it off again, but only if it was switched on here rather than by hand.
        if (enterH == exitH && enterM == exitM) {
            if (!mPlus24HoursSwitcher.isChecked()) {
                // Suppression keeps the listener from clearing mPlus24AutoEnabled during this
                // programmatic change.
                mSuppress24Auto = true;
                mPlus24HoursSwitcher.setChecked(true);
                mSuppress24Auto = false;
                mPlus24AutoEnabled = true;
            }
        } else if (mPlus24HoursSwitcher.isChecked() && mPlus24AutoEnabled) {
            mSuppress24Auto = true;
            mPlus24HoursSwitcher.setChecked(false);
            mSuppress24Auto = false;
            mPlus24AutoEnabled = false;
        }
    }

    /**
     * Handles both segment groups. Each case decides which panels show (times, payment, holiday
     * sub-group, rate and break fields, +24, remote), sets the payment title, and refreshes or
     * hides the preview.
     */
    @Override
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        switch (checkedId) {

            case R.id.adding_manual_seg_army:
                // The toggle is first set to GONE and then to INVISIBLE, so for army it ends up
                // invisible but still takes its space in the layout.
                mPlus24HoursSwitcher.setVisibility(View.GONE);
                mTimePickerContainer.setVisibility(View.GONE);
                mPaymentContainer.setVisibility(View.VISIBLE);
                mSecSegmentContainer.setVisibility(View.GONE);
                txStateTitleOfPayments.setText(getResources().getString(R.string.payForArmy) + ":");
                mEditModeMyValBreakContainer.setVisibility(View.GONE);
                mPlus24HoursSwitcher.setVisibility(View.INVISIBLE);
                setFreedayPayments();
                hideRemotelyOption();
                hidePreview();
                break;

            case R.id.adding_manual_seg_holiday:
                mPlus24HoursSwitcher.setVisibility(View.GONE);
                mTimePickerContainer.setVisibility(View.VISIBLE);
                mPaymentContainer.setVisibility(View.GONE);
                mSecSegmentContainer.setVisibility(View.VISIBLE);
                mEditModeMyValBreakContainer.setVisibility(View.GONE);
                // Entering the holiday tab selects the free-day sub-option, so the check below
                // goes to the payment branch.
                mRadioHolidayVacation.setChecked(true);
                if (mRadioHolidayVacation.isChecked()) {
                    mPaymentContainer.setVisibility(View.VISIBLE);
                    txStateTitleOfPayments.setText(getResources().getString(R.string.payForFreeDay) + ":");
                    setFreedayPayments();

                } else {
                    mPaymentContainer.setVisibility(View.GONE);
                }
                hidePreview();
                break;

            case R.id.adding_manual_seg_holiday_freeday:
                mTimePickerContainer.setVisibility(View.GONE);
                mEditModeMyValBreakContainer.setVisibility(View.GONE);
                mPlus24HoursSwitcher.setVisibility(View.GONE);
                mPaymentContainer.setVisibility(View.VISIBLE);
                txStateTitleOfPayments.setText(getResources().getString(R.string.payForFreeDay) + ":");
                setFreedayPayments();
                hideRemotelyOption();
                hidePreview();
                break;

            case R.id.adding_manual_seg_holiday_work:
                mTimePickerContainer.setVisibility(View.VISIBLE);
                mPlus24HoursSwitcher.setVisibility(View.VISIBLE);

                // Rate and break fields appear only when editing stored data; a new day takes
                // these values from settings.
                if (isEditMode || isMultiEdit) {
                    mEditModeMyValBreakContainer.setVisibility(View.VISIBLE);
                }
                mPaymentContainer.setVisibility(View.GONE);

                showRemotelyOption();
                updatePreview();
                // In multi-edit mode this hides the time rows and +24 again unless Change Time is
                // active.
                applyMultiTimeEditVisibility();
                break;

            case R.id.adding_manual_seg_sick:
                // Region decides the sick payment field. Outside Israel the field is always shown
                // and, for a new day, prefilled with the setting's sick-day payment.
                if (pref.isIsraeliUser()) {
                    // Israel: payment hidden for a new day; shown when editing.
                    if (isEditMode || isMultiEdit) {
                        mPaymentContainer.setVisibility(View.VISIBLE);
                        if (isMultiEdit) {
                            // Multi-edit shows the default sick pay as a starting value.
                            try {
                                edPricePaymentsValue.setText(String.valueOf(computeSickDefaultPrice()));
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        mPaymentContainer.setVisibility(View.GONE);
                    }
                } else {
                    mPaymentContainer.setVisibility(View.VISIBLE);
                    if (!isEditMode) {
                        try {
                            edPricePaymentsValue.setText("" + listSetting.get(index).getSickDayPayment());
                        } catch (Exception ignored) {
                        }
                    }
                }
                mPlus24HoursSwitcher.setVisibility(View.GONE);
                txStateTitleOfPayments.setText(getResources().getString(R.string.sickDayPayment) + ":");
                mTimePickerContainer.setVisibility(View.GONE);
                mSecSegmentContainer.setVisibility(View.GONE);
                mEditModeMyValBreakContainer.setVisibility(View.GONE);
                hideRemotelyOption();
                hidePreview();
                break;

            case R.id.adding_manual_seg_vication:
                setFreedayPayments();

                mPlus24HoursSwitcher.setVisibility(View.GONE);
                mTimePickerContainer.setVisibility(View.GONE);
                mPaymentContainer.setVisibility(View.VISIBLE);
                mSecSegmentContainer.setVisibility(View.GONE);
                txStateTitleOfPayments.setText(getResources().getString(R.string.payForFreeDay) + ":");
                mEditModeMyValBreakContainer.setVisibility(View.GONE);
                hideRemotelyOption();
                hidePreview();
                break;

            case R.id.adding_manual_seg_working:
                if (isEditMode || isMultiEdit) {
                    mEditModeMyValBreakContainer.setVisibility(View.VISIBLE);
                }
                mTimePickerContainer.setVisibility(View.VISIBLE);
                mPaymentContainer.setVisibility(View.GONE);
                mSecSegmentContainer.setVisibility(View.GONE);
                mPlus24HoursSwitcher.setVisibility(View.VISIBLE);
                showRemotelyOption();
                updatePreview();
                applyMultiTimeEditVisibility();
                break;

        }
    }

    /**
     * Prefills the payment field with the setting's vacation payment for a new day.
     */
    public void setFreedayPayments() {
        // Edit mode keeps the stored price that initDataForEditing put in the field. A missing
        // settings row is ignored, and the field keeps its text.
        if (!isEditMode) {
            try {
                edPricePaymentsValue.setText("" + listSetting.get(index).getVacationPayment());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Both save buttons arrive here; any other id falls through without action.
     */
    @Override
    public void onClick(View v) {
        // Refreshes workName and the sick counter before saving.
        getState();
        switch (v.getId()) {

            /**
             * save and move to next day
             */
            case R.id.save_and_move_next_day:
                App.getInstance().trackEvent("Add manually", "User click save and move to next day", "");
                save();
                // updateUserState counts every save click, including clicks where save stops at a
                // dialog.
                updateUserState();
                Calendar nextDay = Calendar.getInstance();
                // Advances from the picker's date, and Calendar.add rolls over months and years,
                // so the 31st of January becomes the 1st of February. This runs right after save
                // returns, even when save only opened a dialog, which is why
                // showOverlapConfirmDialog remembers the date it was opened for.
                nextDay.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                nextDay.add(Calendar.DAY_OF_MONTH, 1);
                datePicker.updateDate(nextDay.get(Calendar.YEAR), nextDay.get(Calendar.MONTH), nextDay.get(Calendar.DAY_OF_MONTH));
                break;

            /**
             * save day
             */
            case R.id.dial_mSave:
                App.getInstance().trackEvent("Add manually", "User click save", "");
                save();
                updateUserState();
                break;

        }

    }

    public void updateUserState() {
        // Adds one to a per-user counter in preferences on each save click.
        pref.putUserState(pref.getUserState() + 1);
    }

    /**
     * Whether the picked date equals the date of the running clock. Used in
     * save to offer replacing the running shift or adding a new one.
     */
    private boolean isPickedDateClockDate() {
        // DatePicker months are 0-11 while the stored clock month is 1-12, hence the +1.
        return datePicker.getDayOfMonth() == mClockDateDay && datePicker.getMonth() + 1 == mClockDateMonth && datePicker.getYear() == mClockDateYear;
    }

    /**
     * {@link DatePicker.OnDateChangedListener} callback — updates the day title
     * and the preview.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Keeps the weekday title and the preview in step with every date change, including the
        // updateDate calls made by save-and-next and by the overlap dialog.
        txDateTitle.setText(getFullDayName());
        updatePreview();
    }

    /**
     * Localized weekday name of the picked date, marked when it is today.
     */
    private String getFullDayName() {
        // The weekday string resource is picked from the picker's date; any value other than
        // Sunday to Friday falls to Saturday.
        Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        String dayName;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayName = getResources().getString(R.string.notificationSunday);
                break;
            case Calendar.MONDAY:
                dayName = getResources().getString(R.string.notificationmonday);
                break;
            case Calendar.TUESDAY:
                dayName = getResources().getString(R.string.notificationtuesday);
                break;
            case Calendar.WEDNESDAY:
                dayName = getResources().getString(R.string.notificationwednesday);
                break;
            case Calendar.THURSDAY:
                dayName = getResources().getString(R.string.notificationthursday);
                break;
            case Calendar.FRIDAY:
                dayName = getResources().getString(R.string.notificationfriday);
                break;
            default:
                dayName = getResources().getString(R.string.notificationsaturday);
                break;
        }
        Calendar today = Calendar.getInstance();
        // Day, month and year are compared field by field, so the time of day plays no part.
        boolean isToday = cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        if (isToday) {
            dayName += " (" + getResources().getString(R.string.today) + ")";
        }
        return dayName;
    }

    /**
     * Asks whether to save a work day that overlaps an existing shift.
     */
    private void showOverlapConfirmDialog(ClockModel oldShift) {
        // Two-digit fields; for example, a stored 22:00 to 06:00 shift appears as 22:00-06:00 in
        // the message.
        String timeRange = String.format(Locale.getDefault(), "%02d:%02d-%02d:%02d", oldShift.getEnterHour(), oldShift.getEnterMin(), oldShift.getExitHour(), oldShift.getExitMin());
        String message = String.format(getResources().getString(R.string.shiftOverlapMessage), timeRange);
        // Captures the date when the question is asked, because save-and-next moves the picker on
        // before the user answers.
        final int pickedYear = datePicker.getYear(), pickedMonth = datePicker.getMonth(), pickedDay = datePicker.getDayOfMonth();

        new DialogConfirm(this, R.drawable.baseline_warning_24, getResources().getString(R.string.shiftOverlapTitle), message, getResources().getString(R.string.yes), getResources().getString(R.string.cancel), () -> {
            // addDay reads the date from the picker, so the captured date is put back for the
            // write and the shown date is restored afterwards.
            int shownYear = datePicker.getYear(), shownMonth = datePicker.getMonth(), shownDay = datePicker.getDayOfMonth();
            datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
            addDay(Activity_AddManually.this);
            rememberLastData();
            datePicker.updateDate(shownYear, shownMonth, shownDay);
            // The dialog path skips the finish at the end of save, so single-save mode closes here
            // instead.
            if (isSingleSave) finish();
        }, null).show();
    }

    private void initDataForEditing(ClockModel day) {
        // The month goes back to 0-11, and passing this keeps the date listener attached.
        datePicker.init(day.getDateYear(), day.getDateMonth() - 1, day.getDateDay(), Activity_AddManually.this);
        enterPicker.setCurrentHour(day.getEnterHour());
        enterPicker.setCurrentMinute(day.getEnterMin());
        exitPicker.setCurrentHour(day.getExitHour());
        exitPicker.setCurrentMinute(day.getExitMin());

        // Keep the stored note of the edited day.
        mLastNote = day.getComment();

        paid = day.getPaid();
        remotely = day.getRemotely();
        mPaidToggle.setChecked(paid == 1);
        remotelyCheck.setChecked(remotely == 1);

        // A stored day of 24 hours or more opens with +24h on.
        if (day.getTotalHour() >= 24) {
            mPlus24HoursSwitcher.setChecked(true);
        }

        String typeOfShift = day.getShiftType();
        App.getInstance().trackEvent("Add manually", "Edit Day " + typeOfShift, "");

        // A type matching none of the known keywords falls to the work segment and shows the rate
        // and break fields.
        if (typeOfShift.equals(ShiftTypeKeyWord.SICK)) {
            mRadioSick.setChecked(true);
        } else if (typeOfShift.equals(ShiftTypeKeyWord.VACATION)) {
            mRadioVacation.setChecked(true);
        } else if (typeOfShift.equals(ShiftTypeKeyWord.HOLIDAY_VACATION)) {

            // The main holiday segment is checked first, so its handler opens the sub-group and
            // picks free day before the stored sub-option is set.
            mRadioHoliday.setChecked(true);
            mRadioHolidayVacation.setChecked(true);
        } else if (typeOfShift.equals(ShiftTypeKeyWord.HOLIDAY_WORK)) {
            mRadioHoliday.setChecked(true);
            mRadioWorkOnHoliday.setChecked(true);
        } else if (typeOfShift.equals(ShiftTypeKeyWord.ARMY)) {
            mRadioArmy.setChecked(true);
        } else {
            mRadioWork.setChecked(true);
            mEditModeMyValBreakContainer.setVisibility(View.VISIBLE);
        }

        // Fill the edit fields from the stored day
        mCurrentMyVal = day.getMyVal();
        mCurrentMyBreakTime = day.getBreakTime();

        // mCurrentData is the same day that init passed in. Its price prefills the payment field
        // used by flat day types.
        mCurrentPayForDay = mCurrentData.getPrice();
        paid = mCurrentData.getPaid();
        edPricePaymentsValue.setText("" + mCurrentPayForDay);
        mEditMyVal.setText("" + mCurrentMyVal);
        try {
            // A stored break of 0 shows the first settings row's break instead; if that row is
            // missing, the value stays 0.
            mCurrentMyBreakTime = mCurrentMyBreakTime == 0 ? listSetting.get(0).getBreakTime() : mCurrentMyBreakTime;
        } catch (Exception e) {
        }
        mEditMyBreakTime.setText("" + mCurrentMyBreakTime);

        // The title gets the day as day/month/year, with the month in 1-12.
        setTitle(mActivityTitle + "  " + day.getDateDay() + "/" + day.getDateMonth() + "/" + day.getDateYear());
        updatePreview();
    }

    public void addHolyDay() {
        // Stores a holiday. The free-day sub-option writes a flat day with the typed price, and
        // the work sub-option writes a priced shift with the weekend rate set. In edit mode both
        // replace the row with id dataPositionId.
        int mDay = datePicker.getDayOfMonth();
        int mMonth = datePicker.getMonth();
        int[] mState = datePicker.getDrawableState();
        int mYear = datePicker.getYear();
        int dateMonth = mMonth + 1;
        int enterH = enterPicker.getCurrentHour();
        int enterM = enterPicker.getCurrentMinute();
        int exitH = exitPicker.getCurrentHour();
        int exitM = exitPicker.getCurrentMinute();

        Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // English short weekday name such as Mon, independent of the device language; every save
        // path uses the same format.
        String nameOfDay = new SimpleDateFormat("E", Locale.ENGLISH).format(cal.getTime());

        float myVal = listSetting.get(index).getMyVal();
        int withExtra = listSetting.get(index).getWithExtra();
        int breakTime = listSetting.get(index).getBreakTime();
        float breakTimeAfter = listSetting.get(index).getBreakTimeAfter();
        int dayType = listSetting.get(index).getDayType();
        float myRide = listSetting.get(index).getMyRide();
        int myRideType = listSetting.get(index).getMyRideType();
        float basicHour = listSetting.get(index).getBasicHour();
        float basicSec = listSetting.get(index).getBasicSec();
        float extra0 = listSetting.get(index).getExtra0();
        float extra1 = listSetting.get(index).getExtra1();
        float extra2 = listSetting.get(index).getExtra2();
        // clockSet is the shared instance that updatePreview also writes to, so every input needed
        // here is set again.
        clockSet.setMyVal(myVal);
        clockSet.setBreakTime(breakTime);
        clockSet.setBreakTimeAfter(breakTimeAfter);
        clockSet.setMyRide(myRide);
        clockSet.setMyRideType(myRideType);
        clockSet.setEnterHour(enterH);
        clockSet.setEnterMin(enterM);
        clockSet.setExitHour(exitH);
        clockSet.setExitMin(exitM);
        clockSet.setWithExtra(withExtra);
        clockSet.setBasicHour(basicHour);
        clockSet.setBasicSec(basicSec);
        clockSet.setExtra0(extra0);
        clockSet.setExtra1(extra1);
        clockSet.setExtra2(extra2);
        clockSet.setNameOfDay(nameOfDay);

        // Free day: only the base rates and law-day extras are set, and +24 is not applied.
        if (mRadioHolidayVacation.isChecked()) {

            clockSet.setShabat(false);
            clockSet.setExtrasByLawDays(dayType);
        } else {
            // Work on a holiday takes the weekend rate set and marks the shift as weekend before
            // computing.
            basicHour = listSetting.get(index).getBasicHours();
            basicSec = listSetting.get(index).getBasicSecs();
            float extra0s = listSetting.get(index).getExtra0s();
            float extra1s = listSetting.get(index).getExtra1s();
            float extra2s = listSetting.get(index).getExtra2s();

            clockSet.setBasicHour(basicHour);
            clockSet.setBasicSec(basicSec);
            clockSet.setExtra0(extra0s);
            clockSet.setExtra1(extra1s);
            clockSet.setExtra2(extra2s);
            clockSet.setShabat(true);
            clockSet.setExtrasByLawDays(dayType);
            clockSet.setAdd24Hours(mPlus24HoursSwitcher.isChecked());
        }
        // Extra rates are read before calcFinalExtra2 and totals after it, the same order as in
        // addDay.
        float extra0Final = clockSet.getExtra0();
        float extra1Final = clockSet.getExtra1();
        float extra2Final = clockSet.getExtra2();
        clockSet.calcFinalExtra2();
        float totalExtraSum = clockSet.getTotalExtra();
        float total0 = clockSet.getTotalExtra0();
        float total1 = clockSet.getTotalExtra1();
        float total2 = clockSet.getTotalExtra2();
        int totalHH = clockSet.calcTotalHour();
        int totalMM = clockSet.calcTotalMin();
        float price = clockSet.calcFinalPrice();
        int breakFinalTime = clockSet.getBreakFinalTime();
        float ePrice = 0;
        try {
            // An empty or bad payment field stores 0.
            ePrice = SafeNumberParser.parseFloat(edPricePaymentsValue.getText().toString(), 0);
        } catch (Exception e) {
        }
        if (!isEditMode) {
            App.getInstance().trackEvent("Add manually", "Add holiday", "");

            if (mRadioHolidayVacation.isChecked()) {
                // Flat holiday day: no times or totals, the typed price, and the base rate kept as
                // myVal.
                hand.addDay(new ClockModel(0, workName, mDay, dateMonth, mYear, 0, 0, 0, 0, 0, 0, nameOfDay, ShiftTypeKeyWord.HOLIDAY_VACATION,
                        0, 0, ePrice, mLastNote, "", 0, 0, "", 0, 0, myVal, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, paid, remotely));
                Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.holidayCompleteSucceed));

            } else {

                // Holiday work stores the full computed totals with HOLIDAY_WORK as type and 0 for
                // both bonuses, unlike addDay.
                hand.addDay(new ClockModel(0, workName, mDay, dateMonth, mYear, enterH, enterM, exitH, exitM, totalHH,
                        totalMM, nameOfDay, ShiftTypeKeyWord.HOLIDAY_WORK, 0, 0, price, mLastNote, "", 0, 0, "", 0, 0, myVal,
                        myRide, myRideType, breakFinalTime, dayType, withExtra, basicHour, basicSec, extra0Final, extra1Final, extra2Final,
                        totalExtraSum, total0, total1, total2, paid, remotely));

                Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.holidayCompleteSucceed));
            }

        } else {
            App.getInstance().trackEvent("Add manually", "Edit holiday", "");

            if (mRadioHolidayVacation.isChecked()) {
                // Edits replace the row with id dataPositionId, using the same models as when
                // adding.
                hand.editDay(new ClockModel(0, workName, mDay, dateMonth, mYear, 0, 0, 0, 0, 0, 0, nameOfDay, ShiftTypeKeyWord.HOLIDAY_VACATION,
                        0, 0, ePrice, mLastNote, "", 0, 0, "", 0, 0, myVal, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, paid, remotely), dataPositionId);
            } else {
                hand.editDay(new ClockModel(0, workName, mDay, dateMonth, mYear, enterH, enterM, exitH, exitM,
                        totalHH, totalMM, nameOfDay, ShiftTypeKeyWord.HOLIDAY_WORK, 0, 0, price, mLastNote, "", 0,
                        0, "", 0, 0, myVal, myRide, myRideType, breakFinalTime,
                        dayType, withExtra, basicHour, basicSec, extra0Final, extra1Final, extra2Final,
                        totalExtraSum, total0, total1, total2, paid, remotely), dataPositionId);
            }
            Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.updateSucsess));

        }
    }

    /**
     * Dispatches a save for the checked type. For a work day it may stop early at a dialog: the
     * running-clock question comes first, then the overlap check for new shifts. Those dialogs
     * then save and close on their own.
     */
    public void save() {
        // Edit-multi mode takes over save entirely — the date-picker is hidden,
        // so we must not enter the single-save path.
        if (isMultiEdit) {
            saveMulti();
            return;
        }
        // Reloads settings when the list is empty, since every save path reads
        // listSetting.get(index).
        if (listSetting.size() == 0) {
            initSettigs();
        }
        datePicker.clearFocus();
        enterPicker.clearFocus();
        exitPicker.clearFocus();

        // Remember the picked year and month for this work.
        int selectedYearPosition = RealDatePosition.getCurrentYearPosition(datePicker.getYear());
        pref.putInt(workName + "yearPosition", selectedYearPosition);
        pref.putInt(workName + "month", datePicker.getMonth() + 1);

        // Only a work day on the running clock's own date raises the replace-or-add question.
        if (mRadioWork.isChecked() && isRunningClockMode && isPickedDateClockDate()) {
            showReplaceOrAddNewDialog();
            return;
        }

        if (mRadioWork.isChecked()) {
            // New-shift overlap check.
            if (!isEditMode) {
                ClockModel oldShift = findOverlappingShift(datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear(), enterPicker.getCurrentHour(), enterPicker.getCurrentMinute(), exitPicker.getCurrentHour(), exitPicker.getCurrentMinute());
                if (oldShift != null) {
                    showOverlapConfirmDialog(oldShift);
                    return;
                }
            }
            addDay(Activity_AddManually.this);
            rememberLastData();
        }

        // Each type is tested with its own if rather than else-if.
        if (mRadioSick.isChecked()) {
            addSickDay(ShiftTypeKeyWord.SICK);
        }
        if (mRadioVacation.isChecked()) {
            addVacationDay(ShiftTypeKeyWord.VACATION);
        }
        if (mRadioArmy.isChecked()) {
            addVacationDay(ShiftTypeKeyWord.ARMY);
        }

        if (mRadioHoliday.isChecked()) {
            addHolyDay();
        }

        // Edits and single saves close after writing; a normal add keeps the sheet open for the
        // next entry.
        if (isEditMode || isSingleSave) {
            finish();
        }
    }

    /**
     * Running clock and the picked date is the clock's date: replace the
     * running shift or add the day as a new one.
     */
    private void showReplaceOrAddNewDialog() {
        // Choices map to which 0, 1 and 2: replace, add as new, cancel. Cancel, or any other
        // index, does nothing and leaves the sheet open.
        final String[] list = {getResources().getString(R.string.replaceCurrentShift), getResources().getString(R.string.addAsNew), getResources().getString(R.string.cancel)};
        new DialogActionList(this, R.drawable.baseline_warning_24, getResources().getString(R.string.replaceOrAddNewMessage), list, which -> {
            switch (which) {
                case 0: {
                    // Replace: clear the running clock, then save the day.
                    ClockManager clk = new ClockManager(this, null);
                    // clearAll is called before addDay, so the running clock for workName is
                    // handled before the day is stored.
                    clk.clearAll(workName);
                    addDay(Activity_AddManually.this);
                    rememberLastData();
                    finish();
                    break;
                }

                case 1: {
                    // Add as a new shift, the running clock stays.
                    addDay(Activity_AddManually.this);
                    rememberLastData();
                    finish();
                    break;
                }

                case 2:
                default:
                    break;
            }
        }).show();
    }

    /**
     * Computes and stores a work day from the picked date and times with the
     * current settings.
     */
    public void addDay(Context context) {
        // Both calendars start at now; only hour and minute are set below, so they differ only in
        // time of day.
        Calendar calNoon = Calendar.getInstance();
        Calendar calEnter = Calendar.getInstance();
        int mDay = datePicker.getDayOfMonth();
        int mMonth = datePicker.getMonth();
        int[] mState = datePicker.getDrawableState();
        int mYear = datePicker.getYear();
        int dateMonth = mMonth + 1;
        enterPicker.clearFocus();
        exitPicker.clearFocus();
        int enterH = enterPicker.getCurrentHour();
        int enterM = enterPicker.getCurrentMinute();
        int exitH = exitPicker.getCurrentHour();
        int exitM = exitPicker.getCurrentMinute();
        Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        String nameOfDay = new SimpleDateFormat("E", Locale.ENGLISH).format(cal.getTime());
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        clockSet.setDayOfWeek(dayOfWeek);
        // Add and subtract bonuses come from per-work preferences and are stored with the day.
        float myBonahPayment = pref.getAddBonus(workName);
        float myshbahPayement = pref.getSubBonus(workName);
        float myVal = listSetting.get(index).getMyVal();
        int withExtra = listSetting.get(index).getWithExtra();
        int breakTime = listSetting.get(index).getBreakTime();
        float breakTimeAfter = listSetting.get(index).getBreakTimeAfter();
        int dayType = listSetting.get(index).getDayType();
        float myRide = listSetting.get(index).getMyRide();
        int myRideType = listSetting.get(index).getMyRideType();
        float basicHour = listSetting.get(index).getBasicHour();
        float basicSec = listSetting.get(index).getBasicSec();
        float extra0 = listSetting.get(index).getExtra0();
        float extra1 = listSetting.get(index).getExtra1();
        float extra2 = listSetting.get(index).getExtra2();
        // The shared static weekend values are refreshed from this work before isFridayEvening and
        // isSaterday run below.
        ClockHelperValues.WEEKEND_FIRST = listSetting.get(index).getWeekendFirstDay();
        ClockHelperValues.WEEKEND_SECOND = listSetting.get(index).getWeekendSecDay();
        ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR = pref.getShabatHourEnter(workName);
        ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN = pref.getShabatMinEnter(workName);
        ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR = pref.getShabatHourExit(workName);
        ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN = pref.getShabatMinExit(workName);

        // In edit mode the rate and break come from the edit fields.
        if (isEditMode) {
            // Empty or bad fields give 0 here, unlike recomputeWorkDayWithTimes, which falls back
            // to the settings.
            myVal = 0f;
            try {
                myVal = SafeNumberParser.parseFloat(mEditMyVal.getText().toString().trim(), 0);
            } catch (Exception ignored) {
            }
            breakTime = 0;
            try {
                breakTime = SafeNumberParser.parseInt(mEditMyBreakTime.getText().toString().trim(), 0);
            } catch (Exception ignored) {
            }
        }

        clockSet.setMyVal(myVal);
        clockSet.setBreakTime(breakTime);
        clockSet.setBreakTimeAfter(breakTimeAfter);
        clockSet.setMyRide(myRide);
        clockSet.setMyRideType(myRideType);
        clockSet.setEnterHour(enterH);
        clockSet.setEnterMin(enterM);
        clockSet.setExitHour(exitH);
        clockSet.setExitMin(exitM);
        clockSet.setWithExtra(withExtra);

        int hour = listSetting.get(index).getEnterHourNoon();
        int min = listSetting.get(index).getEnterMinNoon();

        calNoon.set(Calendar.HOUR_OF_DAY, hour);
        calNoon.set(Calendar.MINUTE, min);
        calEnter.set(Calendar.HOUR_OF_DAY, enterH);
        calEnter.set(Calendar.MINUTE, enterM);

        // Same precedence as recomputeWorkDayWithTimes: noon rates for dayType 0, then weekend
        // rates, then night rates last.
        if (clockSet.dateBetween(calEnter, calNoon)) {

            if (dayType == 0) {
                basicHour = listSetting.get(index).getBasicHournoon();
                basicSec = listSetting.get(index).getBasicSecnoon();
                extra0 = listSetting.get(index).getExtra0noon();
                extra1 = listSetting.get(index).getExtra1noon();
                extra2 = listSetting.get(index).getExtra2noon();

            }
        }

        clockSet.setNameOfDay(nameOfDay);

        if (clockSet.isFridayEvening() || clockSet.isSaterday()) {

            basicHour = listSetting.get(index).getBasicHours();
            basicSec = listSetting.get(index).getBasicSecs();
            extra0 = listSetting.get(index).getExtra0s();
            extra1 = listSetting.get(index).getExtra1s();
            extra2 = listSetting.get(index).getExtra2s();
        }
        if (clockSet.isNight()) {
            basicHour = listSetting.get(index).getBasicHourn();
            basicSec = listSetting.get(index).getBasicSecn();
            extra0 = listSetting.get(index).getExtra0n();
            extra1 = listSetting.get(index).getExtra1n();
            extra2 = listSetting.get(index).getExtra2n();
        }

        clockSet.setBasicHour(basicHour);
        clockSet.setBasicSec(basicSec);
        clockSet.setExtra0(extra0);
        clockSet.setExtra1(extra1);
        clockSet.setExtra2(extra2);
        clockSet.setExtrasByLawDays(dayType);
        // +24 comes straight from the toggle, which syncPlus24ToEqualTimes switches on for equal
        // times.
        clockSet.setAdd24Hours(mPlus24HoursSwitcher.isChecked());

        // Extra rates are read before calcFinalExtra2 and totals after it.
        float extra0Final = clockSet.getExtra0();
        float extra1Final = clockSet.getExtra1();
        float extra2Final = clockSet.getExtra2();
        clockSet.calcFinalExtra2();
        float totalExtraSum = clockSet.getTotalExtra();
        float total0 = clockSet.getTotalExtra0();
        float total1 = clockSet.getTotalExtra1();
        float total2 = clockSet.getTotalExtra2();
        int totalH = clockSet.calcTotalHour();
        int totalM = clockSet.calcTotalMin();
        float priceTotal = clockSet.calcFinalPrice();

        int breakFinalTime = clockSet.getBreakFinalTime();

        String typeOfShift = clockSet.makeTypeOfShift();
        if (!isEditMode) {
            App.getInstance().trackEvent("Add manually", "Add working day", "");
            // Id 0 is passed for the new row. The stored comment is mLastNote, and the place and
            // coordinate fields are empty or 0.
            hand.addDay(new ClockModel(0, workName, mDay, dateMonth, mYear, enterH, enterM, exitH, exitM, totalH, totalM, nameOfDay,
                    typeOfShift, myBonahPayment, myshbahPayement, priceTotal, mLastNote, "", 0, 0, "", 0, 0, myVal, myRide, myRideType,
                    breakFinalTime, dayType, withExtra, basicHour, basicSec, extra0Final, extra1Final, extra2Final, totalExtraSum, total0, total1, total2, paid, remotely));

            Utils.showToast(context, context.getResources().getString(R.string.workCompleteSucceed));
        } else {
            App.getInstance().trackEvent("Add manually", "Edit working day", "");
            // Replaces the edited row by dataPositionId with a freshly computed model, so stored
            // place and coordinate values are written as empty or 0.
            hand.editDay(new ClockModel(0, workName, mDay, dateMonth, mYear, enterH, enterM, exitH, exitM, totalH, totalM, nameOfDay, typeOfShift, myBonahPayment, myshbahPayement, priceTotal,
                    mLastNote, "", 0, 0, "", 0, 0, myVal, myRide, myRideType, breakFinalTime, dayType, withExtra, basicHour, basicSec,
                    extra0Final, extra1Final, extra2Final, totalExtraSum, total0, total1, total2, paid, remotely), dataPositionId);
            Utils.showToast(Activity_AddManually.this, context.getResources().getString(R.string.updateSucsess));
        }
    }

    private void addVacationDay(String shiftType) {
        // Stores a flat vacation or army day with only the typed price, 0 when the field is empty
        // or bad. All rate fields are 0, unlike for sick days.
        float ePrice = 0;
        try {
            ePrice = SafeNumberParser.parseFloat(edPricePaymentsValue.getText().toString(), 0);
        } catch (Exception e) {
        }
        datePicker.clearFocus();
        int mDay = datePicker.getDayOfMonth();
        int mMonth = datePicker.getMonth();
        int mYear = datePicker.getYear();
        int dateMonth = mMonth + 1;
        Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        String nameOfDay = new SimpleDateFormat("E", Locale.ENGLISH).format(cal.getTime());
        App.getInstance().trackEvent("Add manually", "Added vacation day", "");
        if (!isEditMode) {
            hand.addDay(new ClockModel(0, workName, mDay, dateMonth, mYear, 0, 0, 0, 0, 0, 0, nameOfDay, shiftType, 0, 0, ePrice,
                    mLastNote, "", 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, paid, remotely));
            Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.addedSuccessfully));
        } else {
            hand.editDay(new ClockModel(0, workName, mDay, dateMonth, mYear, 0, 0, 0, 0, 0, 0, nameOfDay, shiftType, 0, 0,
                    ePrice, mLastNote, "", 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, paid, remotely), dataPositionId);
            Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.updateSucsess));
        }

    }

    /**
     * Stores a sick day. A new one gets the computed or region-resolved pay and the current rates,
     * and may advance the sick counter. An edit stores the typed price instead.
     */
    public void addSickDay(String shiftType) {
        datePicker.clearFocus();
        int mDay = datePicker.getDayOfMonth();
        int mMonth = datePicker.getMonth();
        int mYear = datePicker.getYear();
        int dateMonth = mMonth + 1;
        Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        String nameOfDay = new SimpleDateFormat("E", Locale.ENGLISH).format(cal.getTime());
        ClockMath math = new ClockMath();
        counterSick = pref.getCounterSickDays(workName);
        float myVal = listSetting.get(index).getMyVal();
        int withExtra = listSetting.get(index).getWithExtra();
        float basicHour = listSetting.get(index).getBasicHour();
        float basicSec = listSetting.get(index).getBasicSec();
        float extra0 = listSetting.get(index).getExtra0();
        float extra1 = listSetting.get(index).getExtra1();
        float extra2 = listSetting.get(index).getExtra2();
        int dayType = listSetting.get(index).getDayType();
        float sickDayPayment = listSetting.get(index).getSickDayPayment();
        math.setMyVal(myVal);
        // ClockMath.sickDay is static, so the counter is set on the class before addSickDay
        // computes the pay.
        ClockMath.sickDay = counterSick;
        math.setBasicHour(basicHour);
        // Rounds to cents; for example, 123.456 becomes round(12345.6) = 12346, which gives
        // 123.46.
        float payPerDay = (float) ((Math.round((math.addSickDay()) * 100)) / 100d);

        // Foreign users: the payment is resolved from the setting's sick-day
        // payment and the typed value. Israeli users keep the computed pay.
        if (!pref.isIsraeliUser()) {
            String typedPayment = edPricePaymentsValue != null
                    ? edPricePaymentsValue.getText().toString() : null;
            payPerDay = SickPayInput.resolveForeignAddPrice(sickDayPayment, typedPayment);
        }
        if (!isEditMode) {
            App.getInstance().trackEvent("Add manually", "Add Sick day", "");
            hand.addDay(new ClockModel(0, workName, mDay, dateMonth, mYear, 0, 0, 0, 0, 0, 0, nameOfDay, shiftType, 0, 0, payPerDay,
                    mLastNote, "", 0, 0, "", 0, 0, myVal, 0, 0, 0, dayType, withExtra, basicHour,
                    basicSec, extra0, extra1, extra2, 0, 0, 0, 0, paid, remotely));
            // Only Israeli users advance the stored sick-day counter, to one past the value used
            // for this pay.
            if (pref.isIsraeliUser()) {
                pref.putCounterSickDays(workName, ClockMath.sickDay + 1);
            }
            Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.sickDayAddedSucceses));
            if (SICK_DAY_SET_CALLBACK != null) {
                SICK_DAY_SET_CALLBACK.onSickdaySet();
            }
        } else {
            App.getInstance().trackEvent("Add manually", "Edit Sick day", "");
            // Edits ignore the computed pay and store the typed price, 0 when the field is empty
            // or bad.
            float ePrice = 0;
            try {
                ePrice = SafeNumberParser.parseFloat(edPricePaymentsValue.getText().toString(), 0);
            } catch (Exception e) {
            }
            hand.editDay(new ClockModel(0, workName, mDay, dateMonth, mYear, 0, 0, 0, 0, 0, 0, nameOfDay, shiftType, 0, 0, ePrice,
                    mLastNote, "", 0, 0, "", 0, 0, myVal, 0, 0, 0, dayType, withExtra, basicHour,
                    basicSec, extra0, extra1, extra2, 0, 0, 0, 0, paid, remotely), dataPositionId);

            Utils.showToast(Activity_AddManually.this, getResources().getString(R.string.updateSucsess));
        }
    }

    /**
     * Default sick-day payment: for Israeli users computed from the rate and
     * the sick-day counter, for other users the setting's sick-day payment.
     */
    private float computeSickDefaultPrice() {
        // Mirrors the pay computation of addSickDay, so the field shows what a new sick day would
        // be paid.
        float mVal = listSetting.get(index).getMyVal();
        float bH = listSetting.get(index).getBasicHour();
        ClockMath math = new ClockMath();
        math.setMyVal(mVal);
        ClockMath.sickDay = pref.getCounterSickDays(workName);
        math.setBasicHour(bH);
        // Same cent rounding as addSickDay, done in float.
        float payPerDay = Math.round(math.addSickDay() * 100.0F) / 100.0F;
        if (!pref.isIsraeliUser()) {
            payPerDay = listSetting.get(index).getSickDayPayment();
        }
        return payPerDay;
    }

    private Bundle args() {
        // A missing Intent or missing extras yield an empty Bundle, so every getter in init
        // returns its default of 0, false or null.
        Bundle args = getIntent() != null ? getIntent().getExtras() : null;
        return args != null ? args : Bundle.EMPTY;
    }

    private void initSettigs() {
        listSetting = new ArrayList<>();
        // The freshly created list is replaced at once by the database result.
        listSetting = hand.getSetting(workName);
        // The last row is treated as the current setting; with no rows, index is 0.
        index = listSetting.size() > 0 ? listSetting.size() - 1 : 0;
    }

    /**
     * Shows total hours and the shift-type badge for the picked times of a
     * work or holiday-work day.
     */
    private void updatePreview() {
        // Only work or holiday-work days have times to preview.
        if (!mRadioWork.isChecked() && !(mRadioHoliday.isChecked() && mRadioWorkOnHoliday.isChecked())) {
            hidePreview();
            return;
        }

        // Multi-edit without "Change Time": no common times to preview.
        if (isMultiEdit && !timesDirty) {
            hidePreview();
            return;
        }

        // Tries one reload; if there are still no settings, the preview stays hidden.
        if (listSetting.size() == 0) {
            initSettigs();
        }

        if (listSetting.size() == 0) {
            hidePreview();
            return;
        }

        int enterH = enterPicker.getCurrentHour();
        int enterM = enterPicker.getCurrentMinute();
        int exitH = exitPicker.getCurrentHour();
        int exitM = exitPicker.getCurrentMinute();

        Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        ClockHelperValues.WEEKEND_FIRST = listSetting.get(index).getWeekendFirstDay();
        ClockHelperValues.WEEKEND_SECOND = listSetting.get(index).getWeekendSecDay();
        ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR = pref.getShabatHourEnter(workName);
        ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN = pref.getShabatMinEnter(workName);
        ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR = pref.getShabatHourExit(workName);
        ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN = pref.getShabatMinExit(workName);

        // Writes into the shared clockSet; the save paths set all of its inputs again before
        // computing.
        clockSet.setEnterHour(enterH);
        clockSet.setEnterMin(enterM);
        clockSet.setExitHour(exitH);
        clockSet.setExitMin(exitM);
        clockSet.setDayOfWeek(dayOfWeek);
        clockSet.setAdd24Hours(mPlus24HoursSwitcher.isChecked());

        // Lets the engine know whether the shift starts in the noon band.
        Calendar rotationNoon = Calendar.getInstance();
        Calendar rotationEnter = Calendar.getInstance();
        rotationNoon.set(Calendar.HOUR_OF_DAY, listSetting.get(index).getEnterHourNoon());
        rotationNoon.set(Calendar.MINUTE, listSetting.get(index).getEnterMinNoon());
        rotationEnter.set(Calendar.HOUR_OF_DAY, enterH);
        rotationEnter.set(Calendar.MINUTE, enterM);
        clockSet.dateBetween(rotationEnter, rotationNoon);

        int totalH = clockSet.calcTotalHour();
        int totalM = clockSet.calcTotalMin();

        // Hours and minutes are formatted with ClockMath.makeFormatToClock.
        mTxTotalHours.setText(getResources().getString(R.string.totalHours) + ": " + ClockMath.makeFormatToClock(totalH, totalM));
        mTxTotalHours.setVisibility(View.VISIBLE);

        // In multi-edit mode only the total hours are shown.
        if (isMultiEdit) {
            mTxShiftBadge.setVisibility(View.GONE);
            return;
        }

        String typeOfShift = clockSet.makeTypeOfShift();
        String badgeText;
        // Shift types map to badge labels. Weekend shifts show the name of the configured first
        // weekend day, and any other type shows morning.
        if (typeOfShift.equals(ShiftTypeKeyWord.NIGHT)) {
            badgeText = getResources().getString(R.string.night);
        } else if (typeOfShift.equals(ShiftTypeKeyWord.NOON)) {
            badgeText = getResources().getString(R.string.noon);
        } else if (typeOfShift.equals(ShiftTypeKeyWord.SHABAT)) {
            badgeText = getResources().getStringArray(R.array.daysNames)[weekendSpinnerPosition(listSetting.get(index).getWeekendFirstDay())];
        } else {
            badgeText = getResources().getString(R.string.morning);
        }
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.RECTANGLE);
        badge.setCornerRadius(1000f);
        try {
            // The color comes from a per-shift hex preference; an unparsable value falls back to
            // the base color.
            badge.setColor(Color.parseColor(pref.getShiftHexColor(typeOfShift)));
        } catch (Exception e) {
            badge.setColor(MyStyle.baseColor);
        }
        mTxShiftBadge.setBackground(badge);
        mTxShiftBadge.setText(badgeText);
        mTxShiftBadge.setVisibility(View.VISIBLE);
    }

    /** Index in R.array.daysNames for the first weekend day. */
    private int weekendSpinnerPosition(int weekendFirstDay) {
        // Maps Calendar constants to positions in R.array.daysNames; for example, a work whose
        // weekend starts on Sunday shows entry 2.
        switch (weekendFirstDay) {
            case Calendar.SUNDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.SATURDAY:
                return 1;
            default:
                return 0;
        }
    }

    private void hidePreview() {
        mTxTotalHours.setVisibility(View.GONE);
        mTxShiftBadge.setVisibility(View.GONE);
    }

    /**
     * Shows the exit ad once when the activity is finishing.
     */
    @Override
    public void onPause() {
        super.onPause();
        // isFinishing limits the ad to a real close rather than a pause, and the flag keeps it to
        // once.
        if (isFinishing() && !mExitAdShown) {
            mExitAdShown = true;
            if (billingManager != null) {
                AdmobManager2.INSTANCE.popupADIfNeeded(this, billingManager, 3);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing manager created in init.
        if (billingManager != null) billingManager.onDestroy();
    }

    /**
     * Returns a stored shift of the given day that overlaps the given times, or null.
     */
    private ClockModel findOverlappingShift(int day, int month, int year, int startHour, int startMin, int endHour, int endMin) {
        // Times become minutes from midnight, and an exit at or before the entry means the shift
        // ends the next day. For example, 22:00 to 06:00 becomes 1320 to 1800.
        int startTotal = startHour * 60 + startMin;
        int endTotal = endHour * 60 + endMin;
        if (endTotal <= startTotal) endTotal += 1440;

        // Only rows stored under the same date are compared.
        ArrayList<ClockModel> sameDay = hand.getAllInRange(workName, day, month, year, day, month, year);
        for (ClockModel m : sameDay) {
            // In edit mode the day being edited is not compared with itself.
            if (isEditMode && m.getId() == dataPositionId) continue;
            int eH = m.getEnterHour();
            int eM = m.getEnterMin();
            int xH = m.getExitHour();
            int xM = m.getExitMin();
            // Rows with all-zero times are flat days such as sick or vacation days, and they never
            // count as overlapping.
            if (eH == 0 && eM == 0 && xH == 0 && xM == 0) continue;

            int oldStart = eH * 60 + eM;
            int oldEnd = xH * 60 + xM;
            if (oldEnd <= oldStart) oldEnd += 1440;

            // Open-interval test. A new 23:00-01:00 (1380 to 1500) overlaps a stored 22:00-06:00
            // (1320 to 1800). A new 06:00-08:00 (360 to 480) does not, because 1320 < 480 fails,
            // and shifts that only touch at one end do not overlap either.
            if (startTotal < oldEnd && oldStart < endTotal) {
                return m;
            }
        }
        return null;
    }

    /**
     * ローカル限定：多日選択編集の保存先IDを保持する。{@link #saveMulti()} で使用。
     */
    private int[] multiIds;

    /**
     * Callback type for SICK_DAY_SET_CALLBACK; addSickDay calls onSickdaySet once for each new
     * sick day it stores.
     */
    public static interface OnSickdaySet {
        public void onSickdaySet();
    }
}
