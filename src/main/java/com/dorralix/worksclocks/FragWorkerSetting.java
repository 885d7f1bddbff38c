/*
 * Edits the pay settings of the current work: hourly rate, breaks, travel, extra-hour tiers for
 * day, noon, night and weekend shifts, credits, pension, bonuses, vacation and sick pay, weekend
 * days, colors and the quick shift. onCreateView builds the view, views() binds every widget and
 * listener, and rememberLastData() loads the last stored ClockModel of the current work into the
 * fields. The current work name lives in the shared preferences, and getState() reloads it before
 * most actions so fields and name stay in step. Saving reads the fields back, writes some values
 * to preferences and one ClockModel through DbHandler, and may start a retroactive recalculation
 * of stored shifts. Works can also be added, renamed and deleted here, and each of these paths
 * refreshes the work spinner.
 */
package com.dorralix.worksclocks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Billing.BillingManager;
import com.dorralix.CustomViews.EditTextTime;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.Dialog.DialogActionList;
import com.dorralix.Dialog.DialogAppColor;
import com.dorralix.Dialog.DialogChangeDate;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Dialog.DialogQuickShiftSetting;
import com.dorralix.Dialog.DialogSingleShiftColor;
import com.dorralix.Interfaces.OnQuickShiftListener;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.adapters.AdapterWorkName;
import com.dorralix.admob.AdmobManager2;
import com.dorralix.controllers.ClockManager;
import com.dorralix.controllers.RetroCalculatorShifts;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.firstEnter.FirstEnter;
import com.dorralix.math.ClockHelperValues;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.SafeNumberParser;
import com.dorralix.ui_helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

// fragment of the work setting of the app
public class FragWorkerSetting extends Fragment implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, DialogChangeDate.CallBackDataOfDateToGEtMoney, OnQuickShiftListener {
    /**
     * Argument key; when it is true and the screen is not in single-month mode, onCreateView
     * scrolls down to the deductions section and plays an attention animation on it.
     */
    public static final String EXTRA_FOCUS_DEDUCTIONS = "focusDeductions";
    /**
     * Argument key read into isEditMonthMode; when it is true the screen only updates the settings
     * behind the listed shifts and hides the add, delete, rename, quick-shift and location
     * controls.
     */
    public static final String EXTRA_IS_ONLY_ONE_MONTH = "onlyOne";
    private ArrayAdapter<String> spAdapterRide;
    private ArrayAdapter<String> spAdapterDays;
    private ArrayAdapter<String> spAdapterWeekend;
    private AdapterWorkName spAdapterNames;
    private Spinner spinnerWorksNames, spinnerRides, spinnerDayTypes, mSpinnerWeekend;
    private EditText edMyVal, edMyBreak, edMyBreakAfterHour, edMyRide, edBasicHour,
            edBasicSec, edExtra0, edExtra1, edExtra2,
            edPension, edKeren, edNoonBasicHour, edNoonBasicSec, edNoonExtra0, edNoonExtra1,
            edNoonExtra2, edBasicHourN, edBasicSecN, edExtra0N, edExtra1N, edExtra2N,
            edSubBonus, edAddBonus, edBasicHourS, edBasicSecS, edExtra0S, edExtra1S, edExtra2S, edSickDayPayment, edVacationPayment,
            edWorkName;
    /**
     * Time fields for the weekend entry and exit and the noon shift start; views() caps their
     * hours at 23 and minutes at 59 through setMaxRange, and saving reads them with
     * getNumberValue.
     */
    private EditTextTime edEnterShabatHour, edEnterShabatMin, edExitShabatHour, edExitShabatMin, edNoonEnterMin, edNoonEnterHour;
    /**
     * customizeLiner holds the custom tier fields and is shown only for the custom day type with
     * extras on; mBtnChangeDatesToGetMoney opens the pay date dialog.
     */
    private LinearLayout customizeLiner, mBtnChangeDatesToGetMoney;
    private ClockManager enterExit;
    private DbHandler hand;
    private Context context;
    private ImageButton btnMinusCredits, btnPlusCredits, btnAddWork, btnEditWorkName, btnDeleteWorkData;
    /**
     * txCredits shows the credits as text, and both onClick and savingWorkerSetting parse the
     * credits back from it, defaulting to 0.
     */
    private TextView txStatusSaving, txCredits, mBtnConvertMoneyPrecent, txDateToGetPaymentTitle,
            mTxStatusDates, btnAutoVacationPayment, mShiftWeekendTitle;
    private ViewGroup mShabatEnterExitContainer;
    private ViewGroup btnSetQuickShift;
    private ViewGroup extra_window_setting;
    private Button btnSettingCancel, btnSettingSave;
    private MaterialToggle checkExtra;
    /**
     * Resource string arrays loaded in views(); dialogPickerSaving treats entry 0 of arrayMenuSave
     * as a plain save and entry 1 as a retroactive save, and uses only entry 0 of
     * arrayMenuSaveNewWork.
     */
    private String[] arrayMenuSave, arrayMenuSaveNewWork, arrayDays, arrayRide;
    /**
     * Work spinner position read from the preferences key spCurrentPosition when the last settings
     * are loaded.
     */
    private int currentPosition;
    /**
     * Values read from the fields on save and filled from the stored ClockModel on load; myVal and
     * myRide are rounded by makeRound when parsed.
     */
    private float myVal, myRide, basicHour, basicSec, extra0, extra1, extra2, myBreakAfterHour;
    /**
     * Break length, parsed as an integer on save; unreadable text becomes 0.
     */
    private int myBreakTime;
    private float basicHourNight, basicSecNight, extra0n, extra1n, extra2n;
    private float basicHours, basicSecs, extra0s, extra1s, extra2s;
    /**
     * credits changes in steps of creditsJump through the plus and minus buttons; pension and
     * keren are rounded on save and written to preferences under the work name followed by a fixed
     * suffix.
     */
    private float credits, pension, keren;
    private float addBonus, subBonus;
    private float payVacationDay, sickDayPayment;
    private float noonBasicHour, noonBasicSec, noonExtra0, noonExtra1, noonExtra2;
    /**
     * Calendar day constants of the two weekend days, set from the weekend spinner position and
     * stored in the ClockModel; the default pair, Friday and Saturday, matches spinner position 0.
     */
    private int firstWeekendDay = Calendar.FRIDAY, secWeekendDay = Calendar.SATURDAY;
    private int mWeekendPosition = 0;
    /**
     * 6 and 5 come from day-type spinner positions 0 and 1, and 0 means custom extra-hour tiers;
     * the value goes to clockMath.setExtrasByLawDays and into the stored ClockModel.
     */
    private int dayType = 6;
    /**
     * 1 while the extra-hours toggle is on, 0 while off; all custom tiers are read and written
     * only when dayType is 0 and this is 1.
     */
    private int withExtra = 0;
    /**
     * fromDay and toDay are the pay period bounds shown in the from-till text; when either stored
     * day is 0, saving sets both to 1.
     */
    private int fromDay = 1, toDay = 1, noonEnterH, noonEnterM;
    private int shabatEnterH, shabatEnterM, shabatExitH, shabatExitM;
    /**
     * Month name shown in single-month mode, taken from the months array at the index stored under
     * the work name followed by month.
     */
    private String workName, monthName = "", moneySymbol;
    private MySharedPreferences pref;
    /**
     * Step of the credits buttons; plus adds it while credits is at most 30, so 30 becomes 30.25
     * and then stops, and minus subtracts it only while at least 0.25 remains, so 0.25 becomes 0
     * and never goes lower.
     */
    private final float creditsJump = 0.25f;
    private int myRideType;
    /**
     * listDays receives the shift list counted by getSizeOfCurrentList; listSetting holds the
     * stored settings of the current work, whose last entry rememberLastData loads.
     */
    private ArrayList<ClockModel> listDays;
    private ArrayList<ClockModel> listSetting;
    public boolean isEditMonthMode = false;
    /**
     * Copied from FragList.sortBy at creation; it picks the status text in single-month mode and
     * is passed on to the retroactive calculator.
     */
    private DbHandler.SORT_LIST sortedListBy;
    /**
     * retro is set before each save to mark plain or retroactive saving, successfully reports the
     * last save so the save dialogs finish the activity only after a good save, editWorkNameMode
     * marks an open rename, and isMoneyView is true while the extra fields show money instead of
     * percent.
     */
    boolean focusDeductions = false, retro = false, successfully = true, editWorkNameMode = false,
            isMoneyView = false;
    /**
     * Supplies the legal extra-hour tiers for each day type and the rounding applied to money
     * values.
     */
    private ClockMath clockMath;
    private BillingManager billingManager;
    /**
     * Static listener that quickShiftSet forwards to; while it is null both the forward and the
     * preview refresh are skipped.
     */
    static public OnQuickShiftListener mQuickShiftHasSet;
    /**
     * Circle previews of the morning, noon, night and weekend shift colors; tapping one opens a
     * color dialog for that shift.
     */
    private View mShiftColorMorning;
    private View mShiftColorNoon;
    private View mShiftColorNight;
    private View mShiftColorSaturday;
    private View mWorkThemeColorPreview;
    /**
     * Static accessor used from anonymous classes, such as the rate field watcher that clicks this
     * button to recompute the vacation payment.
     */
    public static TextView getBtnAutoVacationPayment(FragWorkerSetting frag) {
        return frag.btnAutoVacationPayment;
    }

    /**
     * Static accessor used by the Runnable posted in views() to lock the day-type spinner on its
     * custom entry.
     */
    public static Spinner getSpinnerDayTypes(FragWorkerSetting frag) {
        return frag.spinnerDayTypes;
    }

    /**
     * Inflated layout, set first in onCreateView; every findViewById in views() and in the color
     * helpers reads from it, so it must exist before any of them run.
     */
    private View rootView;

    /**
     * Lets code outside the fragment repaint one shift color preview with the color stored for the
     * given key word.
     */
    public static void refreshShiftColorPreviewFor(FragWorkerSetting fragment, View shiftColorPreview, String keyWord) {
        fragment.refreshShiftColorPreview(shiftColorPreview, keyWord);
    }

    /**
     * Repaints all four shift previews from preferences; views() calls it once the four preview
     * views are bound.
     */
    private void refreshAllShiftColorPreviews() {
        refreshShiftColorPreview(mShiftColorMorning, ShiftTypeKeyWord.MORNING);
        refreshShiftColorPreview(mShiftColorNoon, ShiftTypeKeyWord.NOON);
        refreshShiftColorPreview(mShiftColorNight, ShiftTypeKeyWord.NIGHT);
        refreshShiftColorPreview(mShiftColorSaturday, ShiftTypeKeyWord.SHABAT);
    }

    /**
     * Sets the fill of a GradientDrawable background to the stored hex color of the key word; a
     * null view or another background type is left alone, and a color Color.parseColor rejects is
     * caught, so the preview keeps its old color.
     */
    private void refreshShiftColorPreview(View shiftColorPreview, String keyWord) {
        try {
            if (shiftColorPreview != null && (shiftColorPreview.getBackground() instanceof GradientDrawable)) {
                GradientDrawable drawable = (GradientDrawable) shiftColorPreview.getBackground();
                drawable.setColor(Color.parseColor(pref.getShiftHexColor(keyWord)));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs after the theme color dialog reports a change. MyStyle.setMyStyle runs first so
     * baseColor and iconColor hold the new values before the toolbar, the rename icon and the
     * three circle buttons are repainted; the work color preview is refreshed last. An exception
     * midway leaves the screen partly repainted without a message.
     */
    private void applyThemeColorLive() {
        try {
            com.dorralix.ui_helper.MyStyle.setMyStyle(getActivity());
            View toolBar = rootView.findViewById(R.id.toolbar_customize_container);
            if (toolBar != null) {
                toolBar.setBackgroundColor(com.dorralix.ui_helper.MyStyle.baseColor);
            }
            if (btnEditWorkName != null) {
                btnEditWorkName.setColorFilter(com.dorralix.ui_helper.MyStyle.baseColor);
            }
            com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnPlusCredits, R.id.btnPlusSettingCreadis, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
            com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnMinusCredits, R.id.btnMinusSettingCreadis, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
            com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnAddWork, R.id.btnAddWork, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
            refreshWorkThemeColorPreview();
        } catch (Exception e) {

        }
    }

    /**
     * getState runs first so the color is looked up for the work name now in preferences rather
     * than an older field value; an unparsable color is caught and the preview stays as it was.
     */
    private void refreshWorkThemeColorPreview() {
        try {
            if (mWorkThemeColorPreview != null) {
                getState();
                String color = pref.getBaseColor(workName);
                mWorkThemeColorPreview.setBackground(com.dorralix.ui_helper.MyStyle.getCircleDrawable(Color.parseColor(color)));
            }
        } catch (Exception e) {

        }
    }

    /**
     * The callback repaints only the preview that was tapped, using the same key word the dialog
     * stored the color under.
     */
    private void openSingleShiftColor(final String keyWord, final String defaultColor, final String title, final View shiftColorPreview) {
        new DialogSingleShiftColor(context, keyWord, defaultColor, title, new DialogSingleShiftColor.ColorChangedCallback() {
            @Override
            public void colorHasChanged() {
                refreshShiftColorPreview(shiftColorPreview, keyWord);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The steps below run in a fixed order: context and pref must exist before views(), which
        // reads the currency from pref and string arrays from context, and views() must bind every
        // widget before rememberLastData() fills them.
        rootView = inflater.inflate(R.layout.fragment_work_setting,
                container, false);
        App.getInstance().trackScreenView(AnnaCategory.WORKER_SETTING);
        // getArguments() must not be null here; the deductions flag defaults to false when its key
        // is absent, and getBoolean gives false for a missing single-month key.
        isEditMonthMode = getArguments().getBoolean(EXTRA_IS_ONLY_ONE_MONTH);
        focusDeductions = getArguments().getBoolean(EXTRA_FOCUS_DEDUCTIONS, false);
        sortedListBy = FragList.sortBy;

        // The billing manager is handed to the ad popup and released in onDestroy.
        billingManager = new BillingManager(getContext());
        AdmobManager2.INSTANCE.popupAdForWorkerSetting(getActivity(),billingManager);

        context = getActivity();
        pref = new MySharedPreferences(getActivity());
        enterExit = new ClockManager(getActivity(), null);
        clockMath = new ClockMath();
        listSetting = new ArrayList<ClockModel>();
        listDays = new ArrayList<ClockModel>();
        views();
        rememberLastData();

        // workName was set by rememberLastData through getState, so the month index is read for
        // the current work; it must lie within the months array.
        monthName = context.getResources().getStringArray(R.array.monthsArray)[pref.getInt(workName + "month")];

        // Single-month mode: the status line first names the month, is replaced by the
        // search-result text when the list is sorted by comment, and is replaced again for the
        // paid and unpaid sorts, so the last matching case wins; the ride and work spinners are
        // locked and the work controls hidden.
        if (isEditMonthMode) {
            spinnerRides.setClickable(false);
            retro = true;
            txStatusSaving.setVisibility(View.VISIBLE);
            txStatusSaving.setText(getActivity().getResources().getString(R.string.updateSettingFor) + " \"" + monthName + "\"");
            if (FragList.IS_SORTED_BY_COMMENT())
                txStatusSaving.setText(getActivity().getResources().getString(R.string.updateReportSerachResult));
            switch (sortedListBy) {
                case PAID:
                    txStatusSaving.setText(getActivity().getResources().getString(R.string.updateReportPaidResult));
                    break;
                case UNPAID:
                    txStatusSaving.setText(getActivity().getResources().getString(R.string.updateReportUnpaidResult));
                    break;
                default:
                    break;
            }
            btnAddWork.setVisibility(View.GONE);
            btnDeleteWorkData.setVisibility(View.GONE);
            btnEditWorkName.setVisibility(View.GONE);
            btnSetQuickShift.setVisibility(View.GONE);

            rootView.findViewById(R.id.byLocationContainer).setVisibility(View.GONE);

            txDateToGetPaymentTitle.setVisibility(View.GONE);
            mTxStatusDates.setVisibility(View.GONE);
            spinnerWorksNames.setClickable(false);
            spinnerWorksNames.setEnabled(false);
        }
        // The scroll is posted with a 350 ms delay so the views already have their heights; it
        // targets the height of the scroll view's first child, the end of the content, and falls
        // back to the section's bottom edge when there is no child.
        if (focusDeductions && !isEditMonthMode) {
            final ScrollView fdScroll = rootView.findViewById(R.id.scrollView1);
            final View fdSection = rootView.findViewById(R.id.container_deductionsAndAllowance);
            if (fdScroll != null && fdSection != null) {
                fdScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View fdChild = fdScroll.getChildAt(0);
                        int scrollTargetY = fdChild != null ? fdChild.getHeight() : fdSection.getBottom();
                        fdScroll.smoothScrollTo(0, scrollTargetY);
                        Animation fdPop = AnimationUtils.loadAnimation(getContext(), R.anim.pompa_attention);
                        fdSection.startAnimation(fdPop);
                    }
                }, 350);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billingManager is created in onCreateView, so the check covers a destroy without a
        // created view.
        if (billingManager != null) {
            billingManager.onDestroy();
        }
    }

    // installs a default work when none is left and refreshes the action bar spinner
    @Override
    public void onStop() {
        // Failures are printed and still let super.onStop() run.
        try {

            if (AppHelper.getWorkerArray(getActivity()).length == 0)
                FirstEnter.installFirstWorkSetting(context);
            MainActivity.refreshActionBarSpinner(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Every click first reloads the current work name and reparses the credits text,
        // defaulting to 0, so the credit branches below start from what the screen shows.
        getState();
        credits = SafeNumberParser.parseFloat(txCredits.getText().toString(), 0);
        switch (view.getId()) {
            case R.id.btnPickWorkThemeColor:
                // The dialog stores the color for workName; applyThemeColorLive then repaints this
                // screen without recreating it.
                new DialogAppColor(context, workName, new DialogAppColor.ColorChangedCallback() {
                    @Override
                    public void colorHasChanged() {
                        applyThemeColorLive();
                    }
                });

                break;
            case R.id.shiftColorPreviewMorning:
                // Each shift preview opens a single-color dialog with the shift key word, a
                // fallback hex color and a title; the weekend title is read from the label, which
                // the weekend spinner switches between the Saturday and weekend texts.
                openSingleShiftColor(ShiftTypeKeyWord.MORNING, "#11afdb", context.getResources().getString(R.string.shiftMorning), mShiftColorMorning);
                break;
            case R.id.shiftColorPreviewNoon:
                openSingleShiftColor(ShiftTypeKeyWord.NOON, "#f8006c", context.getResources().getString(R.string.shiftNoon), mShiftColorNoon);
                break;
            case R.id.shiftColorPreviewNight:
                openSingleShiftColor(ShiftTypeKeyWord.NIGHT, "#334772", context.getResources().getString(R.string.shiftNight), mShiftColorNight);
                break;
            case R.id.shiftColorPreviewSaturday:
                openSingleShiftColor(ShiftTypeKeyWord.SHABAT, "#fdbe0a", mShiftWeekendTitle.getText().toString(), mShiftColorSaturday);
                break;

            case R.id.btnPlusSettingCreadis:
                // Worked step: 30 passes the check and becomes 30.25, which then fails it, so
                // 30.25 is the highest value the button reaches.
                if (credits <= 30) {
                    credits += creditsJump;
                    txCredits.setText("" + credits);
                }
                break;
            case R.id.setting_btnQuickShift:

                // The quick shift dialog reports back through quickShiftSet on this fragment.
                new DialogQuickShiftSetting(context, this).show();
                break;
            case R.id.btnMinusSettingCreadis:
                if (credits >= creditsJump) {
                    credits -= creditsJump;
                    txCredits.setText("" + credits);
                }
                break;

            case R.id.settingBtnChangeDateView:
                // The settings are saved before the date dialog opens; the chosen dates come back
                // as text through listener().
                saveSetting();
                new DialogChangeDate(getActivity(), this);
                break;
            case R.id.btnDeleteWorkData:
                try {
                    getState();
                    // Deletion is offered only when a current work name exists; any exception
                    // leaves the work untouched and shows nothing.
                    if (workName != null && !workName.equals("")) {
                        messageDialog();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.settingEditWorkName:
                // The rename toggle only opens for a non-empty current work name.
                if (!workName.equals("") && workName != null)
                    editWorkNameToggle();
                break;
            case R.id.btnAddWork:
                addNewWork();
                break;
            case R.id.toolbar_customize_back_button:
                // Back finishes the activity without saving and tells the user nothing was
                // changed.
                getActivity().finish();
                Utils.showToast(getActivity(), getActivity()
                        .getResources().getString(R.string.saveNotChanged));
                break;
            case R.id.toolbar_customize_save_button:
                // Single-month mode always goes through the retroactive warning; otherwise the
                // save menu offers the choices.
                if (isEditMonthMode) {
                    warningDialogRetro();
                } else {
                    dialogPickerSaving();
                }
                break;
            case R.id.workerSetting_vacation_payment_auto:
                // Both the daily hours and the rate must be filled; an empty field leaves the
                // vacation payment as it is.
                if (edMyVal.getText().toString().isEmpty() || edBasicHour.getText().toString().isEmpty())
                    break;
                try {
                    String pureDailyHours = SafeNumberParser.normalize(edBasicHour.getText().toString());
                    String pureHourlyRate = SafeNumberParser.normalize(edMyVal.getText().toString());
                    // The vacation payment is the product of the two fields, for example
                    // edBasicHour 8 and edMyVal 42.5 give 340.0. A parse failure leaves the field
                    // unchanged.
                    float vacationPayment = Float.parseFloat(pureDailyHours) * Float.parseFloat(pureHourlyRate);
                    edVacationPayment.setText(setFloatValueInEditText(vacationPayment));
                } catch (Exception e) {
                    // do nothing
                }
                break;

            default:
                break;
        }
    }

    /**
     * Asks before recalculating stored shifts with the new settings. The message names the month
     * in single-month mode, or the search result when sorted by comment, and a general retroactive
     * text otherwise. OK marks the save as retroactive, saves, and starts RetroCalculatorShifts
     * for the whole work or only the listed shifts, depending on isEditMonthMode, with the current
     * sort.
     */
    public void warningDialogRetro() {
        String explanation;
        if (isEditMonthMode) {
            if (FragList.IS_SORTED_BY_COMMENT()) {
                explanation = getActivity().getResources().getString(R.string.updateReportSerachResult);
            } else
                explanation = getActivity().getResources().getString(R.string.calcRetroactiviy) + " \"" + monthName + "\"?";
        } else {
            explanation = getActivity().getResources().getString(R.string.calcRetroactiviyMessgae);
        }

        DialogConfirm dialog = new DialogConfirm(getActivity(),
                R.drawable.icon_warning, getActivity().getResources()
                .getString(R.string.calcRetroactiviy) + " \"" + workName + "\"", explanation, getActivity()
                .getResources().getString(R.string.ok), getActivity()
                .getResources().getString(R.string.cancel), new DialogConfirm.OnPositiveClick() {
            @Override
            public void onClick() {
                // The save runs first and then the calculator is started with this screen's mode
                // and sort.
                retro = true;
                saveSetting();
                new RetroCalculatorShifts(getActivity(), isEditMonthMode,
                        sortedListBy).execute();
            }
        }, new DialogConfirm.OnNegativeClick() {

            @Override
            public void onClick() {
                // Cancel closes the whole screen, so the unsaved edits are dropped.
                getActivity().finish();
            }
        });
        dialog.show();

    }

    /**
     * With stored shifts, entry 0 saves plainly and closes the screen only after a good save, and
     * entry 1 leads to the retroactive warning. With no shifts, or when getSizeOfCurrentList
     * returns -1 because the name editor is open or empty, only entry 0 of the new-work menu is
     * handled, as a plain save.
     */
    public void dialogPickerSaving() {
        if (getSizeOfCurrentList() > 0) {
            DialogActionList dialog = new DialogActionList(
                    getActivity(),
                    R.drawable.icn_v,
                    context.getResources().getString(R.string.saveSetting), arrayMenuSave,
                    new DialogActionList.OnSelectedItem() {

                        @Override
                        public void onSelect(int position) {
                            if (position == 0) {
                                retro = false;
                                saveSetting();
                                // if there is problem don't kill current
                                // activity!
                                if (successfully)
                                    getActivity().finish();
                            } else if (position == 1) {
                                retro = true;
                                warningDialogRetro();
                            }
                        }
                    });
            dialog.show();
        }
        // there is no shifts
        else {
            DialogActionList dialogSaveNewWork = new DialogActionList(getActivity(),
                    R.drawable.icn_v,
                    context.getResources().getString(R.string.saveSetting), arrayMenuSaveNewWork, new DialogActionList.OnSelectedItem() {
                @Override
                public void onSelect(int position) {
                    if (position == 0) {
                        retro = false;
                        saveSetting();
                        if (successfully)
                            getActivity().finish();
                    }
                }
            });
            dialogSaveNewWork.show();
        }
    }

    /**
     * rename the work name when user clicks edit button it retrives the old
     * name inside editText and it changes the data base and shared preferences
     * names of this work when user click the button again - re-setting the
     * buttons and the editText
     */
    public void editWorkNameToggle() {
        // The first tap opens the editor with the current name and hides the add and delete
        // buttons; the second tap saves the new name through changeWorkName and shows them again.
        // The keyboard is opened on the name field after either tap.
        if (edWorkName.isEnabled()) {
            changeWorkName();
            editWorkNameMode = false;
            Utils.animationImageButtonPomp(getActivity(), btnEditWorkName, false);
            btnDeleteWorkData.setVisibility(View.VISIBLE);
            btnAddWork.setVisibility(View.VISIBLE);
        } else {
            edWorkName.setEnabled(true);
            edWorkName.setText(workName);
            edWorkName.setVisibility(View.VISIBLE);
            edWorkName.setFocusable(true);
            spinnerWorksNames.setVisibility(View.INVISIBLE);
            editWorkNameMode = true;
            btnDeleteWorkData.setVisibility(View.GONE);
            btnAddWork.setVisibility(View.GONE);
            Utils.animationImageButtonPomp(getActivity(), btnEditWorkName, true);
        }
        Utils.openKeyboard(edWorkName);

    }

    /**
     * Renames the current work wherever it is keyed by name: preferences, the database, the
     * scheduled auto email, the date position helper and the spinner. The new name is trimmed, and
     * a blank result skips the rename; the editor is closed on every path.
     */
    public void changeWorkName() {
        if (!edWorkName.equals("")) {
            String myTrimmedWorkName = edWorkName.getText().toString().trim();
            DbHandler dbHandle = new DbHandler(context);
            ArrayList<ClockMath> listName = dbHandle.getAllWorkNames();

            // check if the new name is already used by another work
            for (int i = 0; i < listName.size(); i++) {
                // The list includes the current work itself, so keeping the name unchanged also
                // matches and ends here with the name-used toast, before anything is renamed.
                if (listName.get(i).getWorkName()
                        .equals(myTrimmedWorkName)) {
                    closeEditText();
                    Utils.showToast(context, context
                            .getResources().getString(R.string.nameAreUsed));
                    return;
                }
            }
            if (!myTrimmedWorkName.equals("")) {
                // The old name is read from preferences before they are rewritten, because the
                // database rename and the email cancel below need it.
                String oldWorkName = pref.getCurrentWorkName();
                pref.changeWorkNamePreferences(myTrimmedWorkName,
                        oldWorkName);
                new DbHandler(context).changeWorkName(oldWorkName,
                        myTrimmedWorkName);

                // The auto email is cancelled under the old name and scheduled again under the new
                // one.
                App.cancelAutoEmailForWork(context, oldWorkName);
                App.scheduleAutoEmailForWork(context, myTrimmedWorkName);
                workName = myTrimmedWorkName;

                new RealDatePosition(context).refreshed(myTrimmedWorkName);

                new TaskList("changeWorkName", context, true, TaskList.mListInterfaceListener).execute();
                // EDITED makes refreshSpinnerNames reselect the stored spinner position; it acts
                // because the editor is still enabled here, and closeEditText runs only
                // afterwards.
                refreshSpinnerNames(WORK_ACTION.EDITED);
                Utils.showToast(context, context
                        .getResources().getString(R.string.workNameChanged));
            }
        }
        closeEditText();
    }

    // hides the name editor and shows the works spinner again
    private void closeEditText() {
        editWorkNameMode = false;
        edWorkName.setEnabled(false);
        edWorkName.setVisibility(View.INVISIBLE);
        spinnerWorksNames.setVisibility(View.VISIBLE);
        btnAddWork.setVisibility(View.VISIBLE);
        edWorkName.setText(workName + "");
    }

    // popup dialog to confirm deleting the work data and its shared preferences
    public void messageDialog() {
        DialogConfirm dialog = new DialogConfirm(
                context, R.drawable.icn_trash,
                getActivity().getResources().getString(R.string.deleteThe) + " \"" + workName + "\"",
                getActivity().getResources()
                        .getString(R.string.doYouShareYouWantToDeleteWork),
                getActivity().getResources().getString(R.string.ok), getActivity()
                .getResources().getString(R.string.cancel),
                new DialogConfirm.OnPositiveClick() {

                    @Override
                    public void onClick() {
                        // Deletion runs only while at least one work exists; the adapter is then
                        // rebuilt here, since refreshSpinnerNames does nothing while the name
                        // editor is closed, and the fields are reloaded for whichever work is
                        // current after the deletion.
                        int counter = AppHelper.getWorkerArray(context).length;
                        if (counter > 0) {
                            getState();
                            deleteWork();
                            pref.cleanAll(workName);
                            spAdapterNames = new AdapterWorkName(AppHelper.getWorkerArray(context), (Activity) context);
                            spinnerWorksNames.setAdapter(spAdapterNames);
                            rememberLastData();
                        }

                    }
                }, null);
        dialog.show();
    }

    // reloads the preferences and the current work name
    private void getState() {
        // A new MySharedPreferences is built on each call; most actions call this first so
        // workName follows the preferences rather than the name field.
        pref = new MySharedPreferences(context);
        workName = pref.getCurrentWorkName();
    }

    /**
     * Clears the preferences of the current work, removes its name from the stored list, deletes
     * its database rows and cancels its auto email; the DELETED refresh changes the spinner only
     * while the name editor is enabled.
     */
    private void deleteWork() {
        hand = new DbHandler(context);
        getState();
        pref.cleanAll(pref.getCurrentWorkName());
        pref.removeWorkName();
        hand.deleteWork(workName);
        App.cancelAutoEmailForWork(context, workName);
        refreshSpinnerNames(WORK_ACTION.DELETED);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        // refresh all setting when user pick work from the popup spinner
        if (parent.getId() == R.id.spinnerWorks) {

            edWorkName.setEnabled(false);
            edWorkName.setVisibility(View.INVISIBLE);
            spinnerWorksNames.setVisibility(View.VISIBLE);
            // The chosen name is stored as the current work together with its position, which
            // rememberLastData and refreshSpinnerNames read back.
            String selectedWorkName = AppHelper.getWorkerArray(getActivity())[position];
            pref.putString("workName", selectedWorkName);
            pref.putInt("spCurrentPosition", position);
            try {
                // When the chosen work has a different base color, the activity is recreated so
                // the screen is rebuilt in that color, and the loading below is skipped; an
                // unreadable color falls through to a normal reload.
                String currentWorkBase = pref.getBaseColor(selectedWorkName);
                if (Color.parseColor(currentWorkBase) != com.dorralix.ui_helper.MyStyle.baseColor) {
                    getActivity().recreate();
                    return;
                }
            } catch (Exception e) {

            }
            // The chosen work's fields are loaded, the theme is reapplied, and
            // enterExit.getLastWorkState(false) is called for the new current work.
            rememberLastData();
            applyThemeColorLive();
            enterExit.getLastWorkState(false);

        } else if (parent.getId() == R.id.spinnerSetting) {
            // Position 0 gives day type 6, position 1 gives 5, both hiding the custom tiers;
            // position 2 gives the custom type 0 and shows them. clockMath is set to the matching
            // law tiers each time.
            if (position == 0) {
                customizeLiner.setVisibility(View.GONE);
                dayType = 6;
                clockMath.setExtrasByLawDays(6);
            } else if (position == 1) {
                customizeLiner.setVisibility(View.GONE);
                dayType = 5;
                clockMath.setExtrasByLawDays(5);
            } else if (position == 2) {
                customizeLiner.setVisibility(View.VISIBLE);
                dayType = 0;
                clockMath.setExtrasByLawDays(0);
            }

        } else if (parent.getId() == R.id.spRide) {
            // The ride position is stored as is; for non-Israeli users the ride list is one entry
            // shorter, cut in views().
            myRideType = position;
        } else if (parent.getId() == R.id.spinnerWeekend) {
            // Any weekend choice hides the entry and exit times and resets them to the whole day,
            // 0:00 to 23:59. Position 0 is Friday–Saturday and, for Israeli users, shows the times
            // again filled from the ClockHelperValues constants; 1 is Saturday–Sunday, 2
            // Sunday–Monday and 3 Thursday–Friday, each writing the whole-day times into the
            // hidden fields.
            mWeekendPosition = position;
            mShabatEnterExitContainer.setVisibility(View.GONE);
            shabatEnterH = 0;
            shabatEnterM = 0;
            shabatExitH = 23;
            shabatExitM = 59;
            if (position == 0) {
                firstWeekendDay = Calendar.FRIDAY;
                secWeekendDay = Calendar.SATURDAY;
                if (pref.isIsraeliUser()) {
                    mShabatEnterExitContainer.setVisibility(View.VISIBLE);
                    mShiftWeekendTitle.setText(getActivity()
                            .getResources().getString(
                                    R.string.shiftSaturday));
                    shabatEnterH = ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR;
                    shabatEnterM = ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_MIN;
                    shabatExitH = ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR;
                    shabatExitM = ClockHelperValues.WEEKEND_SEC_DAY_EXIT_MIN;
                    edEnterShabatHour.setText(shabatEnterH + "");
                    edEnterShabatMin.setText(shabatEnterM + "");
                    edExitShabatHour.setText(shabatExitH + "");
                    edExitShabatMin.setText(shabatExitM + "");
                }
            } else if (position == 1) {
                firstWeekendDay = Calendar.SATURDAY;
                secWeekendDay = Calendar.SUNDAY;
                edEnterShabatHour.setText(shabatEnterH + "");
                edEnterShabatMin.setText(shabatEnterM + "");
                edExitShabatHour.setText(shabatExitH + "");
                edExitShabatMin.setText(shabatExitM + "");
                mShiftWeekendTitle
                        .setText(getActivity().getResources().getString(
                                R.string.Weekend_work));
            } else if (position == 2) {
                firstWeekendDay = Calendar.SUNDAY;
                secWeekendDay = Calendar.MONDAY;
                edEnterShabatHour.setText(shabatEnterH + "");
                edEnterShabatMin.setText(shabatEnterM + "");
                edExitShabatHour.setText(shabatExitH + "");
                edExitShabatMin.setText(shabatExitM + "");
                mShiftWeekendTitle
                        .setText(getActivity().getResources().getString(
                                R.string.Weekend_work));
            } else if (position == 3) {
                firstWeekendDay = Calendar.THURSDAY;
                secWeekendDay = Calendar.FRIDAY;
                edEnterShabatHour.setText(shabatEnterH + "");
                edEnterShabatMin.setText(shabatEnterM + "");
                edExitShabatHour.setText(shabatExitH + "");
                edExitShabatMin.setText(shabatExitM + "");
                mShiftWeekendTitle
                        .setText(getActivity().getResources().getString(
                                R.string.Weekend_work));
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // When user choose add new work
    public void addNewWork() {
        // Two-tap flow keyed on whether the name editor is enabled. The first tap paints the add
        // button green with a check icon, empties and opens the name editor, hides the spinner,
        // rename and delete buttons, and shows a 1-to-1 pay period. The second tap saves the work
        // as new, then closes the editor whatever the save result and shows the current work name
        // again.
        if (edWorkName.isEnabled()) {
            saveSetting();
            edWorkName.setEnabled(false);
            edWorkName.setVisibility(View.INVISIBLE);
            spinnerWorksNames.setVisibility(View.VISIBLE);
            btnEditWorkName.setVisibility(View.VISIBLE);
            btnDeleteWorkData.setVisibility(View.VISIBLE);
            com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnAddWork, R.id.btnAddWork, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
            edWorkName.setText(pref.getCurrentWorkName());
            Utils.animationImageButtonPomp(getActivity(), btnAddWork, false);
            // The date positions are refreshed for the name now in the field, which is the current
            // work name from preferences.
            new RealDatePosition(context).refreshed(edWorkName.getText().toString());
            btnAddWork.setImageResource(R.drawable.icn_plus);
        } else {
            Utils.animationImageButtonPomp(getActivity(), btnAddWork, true);
            com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnAddWork, R.id.btnAddWork, Color.parseColor("#2bae44"), com.dorralix.ui_helper.MyStyle.iconColor);
            btnAddWork.setImageResource(R.drawable.icn_v);
            edWorkName.setEnabled(true);
            edWorkName.setText("");
            edWorkName.setVisibility(View.VISIBLE);
            edWorkName.setFocusable(true);
            spinnerWorksNames.setVisibility(View.INVISIBLE);
            btnEditWorkName.setVisibility(View.INVISIBLE);
            btnDeleteWorkData.setVisibility(View.INVISIBLE);
            mTxStatusDates.setText(context.getResources().getString(R.string.fromThe) + "1 "
                    + context.getResources().getString(R.string.tillThe) + "1 "
                    + context.getResources().getString(R.string.toMonth));

        }
        Utils.openKeyboard(edWorkName);

    }

    /**
     * A typed name equal to an existing work is refused only while the editor is enabled, as when
     * adding a work; the comparison is exact and case sensitive on the untrimmed text. With the
     * editor closed the field shows the current name, which matches itself, so the second
     * condition lets the save go on.
     */
    private void saveSetting() {
        if (checkIfNameExists(edWorkName.getText().toString())
                && edWorkName.isEnabled()) {
            Utils.showToast(context, getActivity().getResources().getString(R.string.nameAreUsed));
            successfully = false;
        } else
            savingWorkerSetting();
    }

    /**
     * saves the values of the screen into the database and the shared
     * preferences of the current work; when the custom day type with extras
     * is chosen the extras are read from the fields, otherwise they are taken
     * from the law values of the day type
     */
    public void savingWorkerSetting() {
        try {
            // An open rename is finished first, so the field holds the new name and the editor is
            // closed before the name is read.
            if (editWorkNameMode)
                changeWorkName();

            // the work name must not be empty
            if (!edWorkName.getText().toString().equals("") && edWorkName != null) {

                getState();

                workName = edWorkName.getText().toString();
                // Custom extras shown as money are turned back into percent first, so the tier
                // fields are read in percent form.
                if (isMoneyView)
                    convertToPercentView();
                credits = SafeNumberParser.parseFloat(txCredits.getText().toString(), 0);

                // Each optional field falls back on a parse failure, so an empty rate, ride,
                // pension, keren, vacation or sick field is saved as 0; the money values are
                // rounded by makeRound.
                try {
                    String insertVal = SafeNumberParser.normalize(edMyVal.getText().toString());
                    myVal = Float.parseFloat(insertVal);
                    myVal = clockMath.makeRound(myVal);
                } catch (Exception e) {
                    myVal = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edMyRide.getText().toString());
                    myRide = Float.parseFloat(inputed);
                    myRide = clockMath.makeRound(myRide);
                } catch (Exception e) {
                    myRide = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edMyBreak.getText().toString());
                    myBreakTime = Integer.parseInt(inputed);
                } catch (Exception e) {
                    myBreakTime = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edMyBreakAfterHour.getText().toString());
                    myBreakAfterHour = Float.parseFloat(inputed);
                    // A break threshold of 0 or below, or unreadable text, becomes 1.
                    if (myBreakAfterHour <= 0)
                        myBreakAfterHour = 1;
                } catch (Exception e) {
                    myBreakAfterHour = 1;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edPension.getText().toString());
                    pension = Float.parseFloat(inputed);
                    pension = clockMath.makeRound(pension);
                } catch (Exception e) {
                    pension = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edKeren.getText().toString());
                    keren = Float.parseFloat(inputed);
                    keren = clockMath.makeRound(keren);
                } catch (Exception e) {
                    keren = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edVacationPayment.getText().toString());
                    payVacationDay = Float.parseFloat(inputed);
                    payVacationDay = clockMath.makeRound(payVacationDay);
                } catch (Exception e) {
                    payVacationDay = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edSickDayPayment.getText().toString());
                    sickDayPayment = Float.parseFloat(inputed);
                    sickDayPayment = clockMath.makeRound(sickDayPayment);
                } catch (Exception e) {
                    sickDayPayment = 0;
                }
                // enterExit noon
                noonEnterH = edNoonEnterHour.getNumberValue();
                noonEnterM = edNoonEnterMin.getNumberValue();
                // The weekend times are read from the fields only for Friday–Saturday and Israeli
                // users; otherwise the values set by the weekend spinner are kept.
                if (mWeekendPosition == 0) {
                    if (pref.isIsraeliUser()) {
                        shabatEnterH = edEnterShabatHour.getNumberValue();
                        shabatEnterM = edEnterShabatMin.getNumberValue();
                        shabatExitH = edExitShabatHour.getNumberValue();
                        shabatExitM = edExitShabatMin.getNumberValue();
                    }
                }
                // get the minus / add bonus - sub / add
                try {
                    String inputed = SafeNumberParser.normalize(edSubBonus.getText().toString());
                    subBonus = Float.parseFloat(inputed);
                } catch (Exception e) {
                    subBonus = 0;
                }
                try {
                    String inputed = SafeNumberParser.normalize(edAddBonus.getText().toString());
                    addBonus = Float.parseFloat(inputed);
                } catch (Exception e) {
                    addBonus = 0;
                }
                // The bonuses and weekend times reach preferences before the tier fields are
                // parsed, so they stay stored even when a tier parse below fails and the save ends
                // with the fill-data toast.
                pref.putSubBonus(workName, subBonus);
                pref.putAddBonus(workName, addBonus);

                pref.putShabatEnter(workName, shabatEnterH, shabatEnterM);
                pref.putShabatExit(workName, shabatExitH, shabatExitM);

                // In custom mode every tier field must hold a number: Float.parseFloat throws on
                // an empty field, which ends the save in the outer catch. Otherwise only the day
                // tiers come from the law values of dayType, and the noon, night and weekend tiers
                // keep the values last loaded or parsed.
                if (dayType == 0 && withExtra == 1) {

                    basicHour = Float.parseFloat(SafeNumberParser.normalize(edBasicHour.getText().toString()));
                    basicSec = Float.parseFloat(SafeNumberParser.normalize(edBasicSec.getText().toString()));
                    extra0 = Float.parseFloat(SafeNumberParser.normalize(edExtra0.getText().toString()));
                    extra1 = Float.parseFloat(SafeNumberParser.normalize(edExtra1.getText().toString()));
                    extra2 = Float.parseFloat(SafeNumberParser.normalize(edExtra2.getText().toString()));

                    // night
                    basicHourNight = Float.parseFloat(SafeNumberParser.normalize(edBasicHourN.getText().toString()));
                    basicSecNight = Float.parseFloat(SafeNumberParser.normalize(edBasicSecN.getText().toString()));
                    extra0n = Float.parseFloat(SafeNumberParser.normalize(edExtra0N.getText().toString()));
                    extra1n = Float.parseFloat(SafeNumberParser.normalize(edExtra1N.getText().toString()));
                    extra2n = Float.parseFloat(SafeNumberParser.normalize(edExtra2N.getText().toString()));
                    // sat
                    basicHours = Float.parseFloat(SafeNumberParser.normalize(edBasicHourS.getText().toString()));
                    basicSecs = Float.parseFloat(SafeNumberParser.normalize(edBasicSecS.getText().toString()));
                    extra0s = Float.parseFloat(SafeNumberParser.normalize(edExtra0S.getText().toString()));
                    extra1s = Float.parseFloat(SafeNumberParser.normalize(edExtra1S.getText().toString()));
                    extra2s = Float.parseFloat(SafeNumberParser.normalize(edExtra2S.getText().toString()));
                    // noon
                    noonBasicHour = Float.parseFloat(SafeNumberParser.normalize(edNoonBasicHour.getText().toString()));
                    noonBasicSec = Float.parseFloat(SafeNumberParser.normalize(edNoonBasicSec.getText().toString()));
                    noonExtra0 = Float.parseFloat(SafeNumberParser.normalize(edNoonExtra0.getText().toString()));
                    noonExtra1 = Float.parseFloat(SafeNumberParser.normalize(edNoonExtra1.getText().toString()));
                    noonExtra2 = Float.parseFloat(SafeNumberParser.normalize(edNoonExtra2.getText().toString()));

                } else {
                    clockMath.setExtrasByLawDays(dayType);
                    basicHour = clockMath.getBasicHour();
                    basicSec = clockMath.getBasicSec();
                    extra0 = clockMath.getExtra0();
                    extra1 = clockMath.getExtra1();
                    extra2 = clockMath.getExtra2();
                }

                // update value data sharedPreferences according to work name
                pref.putString("workName", workName);
                pref.putFloat(workName + "credits", credits);
                pref.putFloat(workName + "pension", pension);
                pref.putFloat(workName + "keren", keren);

                // reset the payment dates when they are not set
                fromDay = pref.getInt(workName + "fromDay");
                toDay = pref.getInt(workName + "toDay");
                // When either stored day is 0, both are set to 1, so the period runs from the 1st
                // to the 1st.
                if (fromDay == 0 || toDay == 0) {
                    pref.putInt(workName + "fromDay", 1);
                    pref.putInt(workName + "toDay", 1);
                }
                DbHandler handler = new DbHandler(context);

                // The editor is still enabled here only for a new work, since a rename has already
                // closed it; such a work starts with its gps flag off, and the same flag is passed
                // to addSetting.
                if (edWorkName.isEnabled())
                    pref.putBoolean(workName + "gps", false);
                // The ClockModel's first argument is 0 and the rest follow its constructor order;
                // credits, pension and keren written to preferences above are stored here as well.
                handler.addSetting(
                        edWorkName.isEnabled(),
                        workName,
                        new ClockModel(0, workName, myVal, myRide,
                                myRideType, myBreakTime, dayType,
                                withExtra, basicHour, basicSec,
                                extra0, extra1, extra2, basicHourNight,
                                basicSecNight, extra0n, extra1n,
                                extra2n, basicHours, basicSecs,
                                extra0s, extra1s, extra2s, myBreakAfterHour,
                                payVacationDay, sickDayPayment,
                                noonBasicHour, noonBasicSec,
                                noonExtra0, noonExtra1, noonExtra2,
                                noonEnterH, noonEnterM, firstWeekendDay, secWeekendDay,
                                credits, pension, keren));

                // CREATED selects the last spinner entry when a new work was just saved; with the
                // editor closed it does nothing.
                refreshSpinnerNames(WORK_ACTION.CREATED);

                // After a good save the clock state and the task list are refreshed before the
                // success toast.
                enterExit.getLastWorkState(false);
                new TaskList("savingWorkerSetting worker setting", context, true, TaskList.mListInterfaceListener).execute();
                Utils.showToast(getActivity(), context.getResources().getString(R.string.updateSucsess));
                successfully = true;
            } else {

                Utils.showToast(context, context.getResources().getString(R.string.pleasFillWorkName));
                successfully = false;
            }
        } catch (Exception e) {
            // Any other failure, such as an empty custom tier field, shows the fill-data toast and
            // marks the save as failed, so the save dialogs keep the screen open.
            Utils.showToast(context, context.getResources().getString(R.string.pleaseFillDataProperly));
            successfully = false;
        }
    }


    /**
     * Acts only while the name editor is enabled: it rebuilds the adapter from the current work
     * list, closes the editor, and selects the last entry for CREATED and DELETED or the stored
     * position for EDITED. With an empty list nothing is selected; with three works after an add,
     * position 2 is selected.
     */
    public void refreshSpinnerNames(WORK_ACTION action) {

        if (edWorkName.isEnabled()) {

            String[] tempList = AppHelper.getWorkerArray(context);

            spAdapterNames = new AdapterWorkName(tempList, (Activity) context);
            spinnerWorksNames.setAdapter(spAdapterNames);
            edWorkName.setEnabled(false);
            spinnerWorksNames.setVisibility(View.VISIBLE);
            edWorkName.setVisibility(View.GONE);
            int sizeCurrentList = tempList.length;
            if (sizeCurrentList > 0) {

                switch (action) {
                    case CREATED:
                    case DELETED:
                        spinnerWorksNames.setSelection(sizeCurrentList - 1);
                        break;
                    case EDITED:
                        spinnerWorksNames.setSelection(pref.getInt("spCurrentPosition"));
                        break;
                }
            }
        }

    }

    /**
     * Counts the stored shifts of the current work using the date sort and the list's search word;
     * it returns -1 when the editor is open or the field is empty, which dialogPickerSaving treats
     * like a work without shifts.
     */
    public int getSizeOfCurrentList() {
        getState();
        String workName = pref.getCurrentWorkName();
        if (!edWorkName.isEnabled() && !(edWorkName.getText().toString()
                .equals("")) && edWorkName != null) {
            hand = new DbHandler(context);
            listDays = hand.getAll(1234, 0, workName, DbHandler.SORT_LIST.DATE, FragList.mSearchKeyWord);
            return listDays.size();
        }

        return -1;
    }

    /**
     * Exact, case-sensitive comparison against each work name, so Shop and shop count as different
     * works.
     */
    public boolean checkIfNameExists(String name) {
        String[] arrayWorkers = AppHelper.getWorkerArray(getActivity());

        for (int i = 0; i < arrayWorkers.length; i++) {

            if (arrayWorkers[i].equals(name))
                return true;
        }

        return false;
    }

    /**
     * Fills every field from the last ClockModel stored for the current work. Spinners are set
     * from stored positions, money fields go through setFloatValueInEditText, the custom tiers and
     * noon start only when dayType is 0 with extras on, and the weekend times come from
     * preferences. When no settings exist and the work list is empty, a first work is installed,
     * but only while the name editor is enabled.
     */
    public void rememberLastData() {
        getState();
        // The toggle is switched on first and set from the stored withExtra further down.
        checkExtra.setChecked(true);
        hand = new DbHandler(context);
        listSetting = hand.getSetting(workName); // pick up all setting
        // of old works

        int lastIndex = listSetting.size() - 1;
        if (lastIndex >= 0) {
            currentPosition = pref.getInt("spCurrentPosition");
            spinnerWorksNames.setSelection(currentPosition);
            // workName is taken from the stored row, so the name shown matches the loaded values.
            workName = listSetting.get(lastIndex).getWorkName();

            // set from to day
            fromDay = 1;
            toDay = 1;
            // Without a custom list the period is shown as 1 to 1; with one, the two stored days
            // are shown, such as 10 till 9.
            boolean isCustomList = pref.getCustomList(workName);
            if (isCustomList) {

                fromDay = pref
                        .getInt(workName + "fromDay");
                toDay = pref.getInt(workName
                        + "toDay");
            }
            mTxStatusDates
                    .setText(context.getResources().getString(R.string.fromThe)
                            + fromDay
                            + " "
                            + context.getResources().getString(R.string.tillThe)
                            + toDay
                            + " "
                            + context.getResources().getString(R.string.toMonth));

            // hours calculate
            myVal = listSetting.get(lastIndex).getMyVal();
            myBreakTime = listSetting.get(lastIndex).getBreakTime();
            myBreakAfterHour = listSetting.get(lastIndex).getBreakTimeAfter();
            myRide = listSetting.get(lastIndex).getMyRide();

            basicHour = listSetting.get(lastIndex).getBasicHour();
            basicSec = listSetting.get(lastIndex).getBasicSec();
            extra0 = listSetting.get(lastIndex).getExtra0();
            extra1 = listSetting.get(lastIndex).getExtra1();
            extra2 = listSetting.get(lastIndex).getExtra2();

            basicHourNight = listSetting.get(lastIndex).getBasicHourn();
            basicSecNight = listSetting.get(lastIndex).getBasicSecn();
            extra0n = listSetting.get(lastIndex).getExtra0n();
            extra1n = listSetting.get(lastIndex).getExtra1n();
            extra2n = listSetting.get(lastIndex).getExtra2n();

            basicHours = listSetting.get(lastIndex).getBasicHours();
            basicSecs = listSetting.get(lastIndex).getBasicSecs();
            extra0s = listSetting.get(lastIndex).getExtra0s();
            extra1s = listSetting.get(lastIndex).getExtra1s();
            extra2s = listSetting.get(lastIndex).getExtra2s();

            payVacationDay = listSetting.get(lastIndex).getVacationPayment();
            sickDayPayment = listSetting.get(lastIndex).getSickDayPayment();

            withExtra = listSetting.get(lastIndex).getWithExtra();

            dayType = listSetting.get(lastIndex).getDayType();
            myRide = listSetting.get(lastIndex).getMyRide();
            myRideType = listSetting.get(lastIndex).getMyRideType();
            spinnerRides.setSelection(myRideType);
            mWeekendPosition = getWeekendSpinnerPosition();
            mSpinnerWeekend.setSelection(mWeekendPosition);
            // name of work
            edWorkName.setText(workName + "");
            // Setting the rate text fires the watcher that recomputes the vacation payment, so the
            // stored vacation payment is written a few lines below and replaces that result.
            edMyVal.setText(setFloatValueInEditText(myVal));
            edMyBreak.setText(setIntValueInEditText(myBreakTime));
            edMyBreakAfterHour.setText(setFloatValueInEditText(myBreakAfterHour));
            edMyRide.setText(setFloatValueInEditText(myRide));
            edSubBonus.setText(setFloatValueInEditText(pref.getSubBonus(workName)));
            edAddBonus.setText(setFloatValueInEditText(pref.getAddBonus(workName)));
            edVacationPayment.setText(setFloatValueInEditText(payVacationDay));
            edSickDayPayment.setText(setFloatValueInEditText(sickDayPayment));
            // Credits, pension and keren come from getZikuy, getPension and getIshtalmut; pension
            // and keren are shown as float text, such as 6.0.
            credits = listSetting.get(lastIndex).getZikuy();
            pension = listSetting.get(lastIndex).getPension();
            keren = listSetting.get(lastIndex).getIshtalmut();
            // zikuy， pension， ishtalmut
            txCredits.setText("" + credits);
            edPension.setText(pension + "");
            edKeren.setText(keren + "");

            // Custom tiers are loaded only with the custom day type and extras on; the extras are
            // passed through Utils.removeDotsOfExtra before display, while the basic hours are
            // shown as raw float text.
            if (dayType == 0 && withExtra == 1) {
                noonBasicHour = listSetting.get(lastIndex).getBasicHournoon();
                noonBasicSec = listSetting.get(lastIndex).getBasicSecnoon();
                noonExtra0 = listSetting.get(lastIndex).getExtra0noon();
                noonExtra1 = listSetting.get(lastIndex).getExtra1noon();
                noonExtra2 = listSetting.get(lastIndex).getExtra2noon();
                noonEnterH = listSetting.get(lastIndex).getEnterHourNoon();
                noonEnterM = listSetting.get(lastIndex).getEnterMinNoon();

                // for set all options around point
                String extrasTemp[] = Utils.removeDotsOfExtra(extra0, extra1,
                        extra2);
                String noonExtraTemp[] = Utils.removeDotsOfExtra(noonExtra0,
                        noonExtra1, noonExtra2);
                String extrasnTemp[] = Utils.removeDotsOfExtra(extra0n, extra1n,
                        extra2n);
                String extrassTemp[] = Utils.removeDotsOfExtra(extra0s, extra1s,
                        extra2s);

                shabatEnterH = pref.getShabatHourEnter(workName);
                shabatEnterM = pref.getShabatMinEnter(workName);
                shabatExitH = pref.getShabatHourExit(workName);
                shabatExitM = pref.getShabatMinExit(workName);

                edNoonBasicHour.setText(noonBasicHour + "");
                edNoonBasicSec.setText(noonBasicSec + "");
                edNoonExtra0.setText(noonExtraTemp[0] + "");
                edNoonExtra1.setText(noonExtraTemp[1] + "");
                edNoonExtra2.setText(noonExtraTemp[2] + "");
                edNoonEnterHour.setText(noonEnterH + "");
                edNoonEnterMin.setText(noonEnterM + "");
                edBasicHour.setText(basicHour + "");
                edBasicSec.setText(basicSec + "");
                edExtra0.setText(extrasTemp[0] + "");
                edExtra1.setText(extrasTemp[1] + "");
                edExtra2.setText(extrasTemp[2] + "");
                // night
                edBasicHourN.setText(basicHourNight + "");
                edBasicSecN.setText(basicSecNight + "");
                edExtra0N.setText(extrasnTemp[0] + "");
                edExtra1N.setText(extrasnTemp[1] + "");
                edExtra2N.setText(extrasnTemp[2] + "");
                // sat
                edBasicHourS.setText(basicHours + "");
                edBasicSecS.setText(basicSecs + "");
                edExtra0S.setText(extrassTemp[0] + "");
                edExtra1S.setText(extrassTemp[1] + "");
                edExtra2S.setText(extrassTemp[2] + "");

                edEnterShabatHour.setText(shabatEnterH + "");
                edEnterShabatMin.setText(shabatEnterM + "");
                edExitShabatHour.setText(shabatExitH + "");
                edExitShabatMin.setText(shabatExitM + "");
            }

            // The toggle and the day-type spinner follow the stored withExtra.
            if (withExtra == 1) {
                checkExtra.setChecked(true);
                spinnerDayTypes.setVisibility(View.VISIBLE);
            } else {
                checkExtra.setChecked(false);
                spinnerDayTypes.setVisibility(View.GONE);
            }
            // spinner for israeli users
            if (pref.isIsraeliUser()) {
                // Only for Israeli users is the day-type spinner set from dayType here; for others
                // the Runnable posted in views() locks it on the custom entry. dayType 0 with
                // extras off matches none of the cases and leaves the spinner as it was.
                if (dayType == 6) {
                    spinnerDayTypes.setSelection(0);
                    customizeLiner.setVisibility(View.GONE);
                } else if (dayType == 5) {
                    spinnerDayTypes.setSelection(1);
                    customizeLiner.setVisibility(View.GONE);
                } else if (dayType == 0 && withExtra == 1) {
                    spinnerDayTypes.setSelection(2);
                    customizeLiner.setVisibility(View.VISIBLE);
                }
                shabatEnterH = pref.getShabatHourEnter(workName);
                shabatEnterM = pref.getShabatMinEnter(workName);
                shabatExitH = pref.getShabatHourExit(workName);
                shabatExitM = pref.getShabatMinExit(workName);
                edEnterShabatHour.setText(shabatEnterH + "");
                edEnterShabatMin.setText(shabatEnterM + "");
                edExitShabatHour.setText(shabatExitH + "");
                edExitShabatMin.setText(shabatExitM + "");
            }
            // set Quick Shift Preview
            showQuickShiftPreview();
        } else if (AppHelper.getWorkerArray(context) != null
                && AppHelper.getWorkerArray(context).length == 0) {
            // No settings were found and the work list is empty.
            if (edWorkName.isEnabled())
                FirstEnter.installFirstWorkSetting(context);
        }

    }

    private void showQuickShiftPreview() {

        // The stored quick shift array holds enter hour, enter minute, exit hour and exit minute
        // at indexes 0 to 3; the button's second child must be a TextView, which shows the title
        // alone when no quick shift is set.
        if (pref.getIsQuickShift(workName)) {
            int[] shiftData = pref.getQuickShiftTime(workName);

            String enterTime = ClockMath.makeFormatToClock(shiftData[0], shiftData[1]);
            String exitTime = ClockMath.makeFormatToClock(shiftData[2], shiftData[3]);
            TextView currentPrevTx = (TextView) btnSetQuickShift.getChildAt(1);
            currentPrevTx.setText(context.getResources().getString(R.string.quickShiftTitle) + " "
            + enterTime + " - " + exitTime);
        } else {
            TextView currentPrevTx = (TextView) btnSetQuickShift.getChildAt(1);
            currentPrevTx.setText(context.getResources().getString(R.string.quickShiftTitle));
        }
    }

    public int getWeekendSpinnerPosition() {
        // Inverse of the weekend spinner mapping: a first weekend day of Saturday gives 1, Sunday
        // 2, Thursday 3, and Friday or any other day 0. It reads the first stored settings row, so
        // listSetting must not be empty.
        int firstDay = listSetting.get(0).getWeekendFirstDay();
        switch (firstDay) {
            case Calendar.SATURDAY:
                return 1;
            case Calendar.SUNDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            default:
                return 0;
        }
    }

    public void views() {
        // Binds every widget and listener and sets the per-user layout; pref, context and rootView
        // must already be set. For non-Israeli users the last ride option is cut, the deductions
        // and weekend-time sections are hidden, and the day-type spinner is locked on custom; for
        // Israeli users the sick-day section is hidden instead.
        moneySymbol = pref.getCurrency();
        ((TextView) rootView.findViewById(R.id.workerSettingCurrency1)).setText(moneySymbol);
        ((TextView) rootView.findViewById(R.id.workerSettingCurrency2)).setText(moneySymbol);
        ((TextView) rootView.findViewById(R.id.workerSettingCurrency3)).setText(moneySymbol);
        ((TextView) rootView.findViewById(R.id.workerSettingCurrency4)).setText(moneySymbol);
        ((TextView) rootView.findViewById(R.id.workerSettingCurrency5)).setText(moneySymbol);
        ((TextView) rootView.findViewById(R.id.workerSettingCurrency6)).setText(moneySymbol);


        mBtnConvertMoneyPrecent = rootView.findViewById(R.id.extraHoursConvertorToPrecentAndMoney);
        mBtnConvertMoneyPrecent.setText(getActivity().getResources().getString(R.string.setAs) + " " + moneySymbol);
        mBtnConvertMoneyPrecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles the twelve extra fields between percent and money of the
                // hourly rate.
                if (!isMoneyView)
                    convertToMoneyView();
                else
                    convertToPercentView();
            }
        });

        edVacationPayment = rootView.findViewById(R.id.workerSetting_vacation_payment);
        edSickDayPayment = rootView.findViewById(R.id.workerSetting_sickday_payment);
        btnAutoVacationPayment = rootView.findViewById(R.id.workerSetting_vacation_payment_auto);
        // The button routes to onClick, which also serves the clicks the rate watcher performs.
        btnAutoVacationPayment.setOnClickListener(this);

        // shabat
        mShiftWeekendTitle = rootView.findViewById(R.id.workerSettingShifWeekendShabat);
        mShabatEnterExitContainer = rootView.findViewById(R.id.enterShabatExitContainer);

        // extra window
        extra_window_setting = rootView.findViewById(R.id.extra_window_setting);

        // quick shift
        btnSetQuickShift = rootView.findViewById(R.id.setting_btnQuickShift);
        btnSetQuickShift.setOnClickListener(this);

        // dates
        txDateToGetPaymentTitle = rootView.findViewById(R.id.txDateToGetPaymentTitle);
        // work name
        btnEditWorkName = rootView.findViewById(R.id.settingEditWorkName);
        btnEditWorkName.setColorFilter(com.dorralix.ui_helper.MyStyle.baseColor);
        btnEditWorkName.setOnClickListener(this);
        ViewGroup toolBar = rootView.findViewById(R.id.toolbar_customize_container);
        toolBar.setBackgroundColor(com.dorralix.ui_helper.MyStyle.baseColor);
        Utils.applyStatusBarToolbarPadding(getActivity(), toolBar);
        btnSettingCancel = rootView
                .findViewById(R.id.toolbar_customize_back_button);
        btnSettingCancel.setOnClickListener(this);

        btnSettingSave = rootView
                .findViewById(R.id.toolbar_customize_save_button);
        btnSettingSave.setOnClickListener(this);

        // arrays
        arrayMenuSave = context.getResources().getStringArray(
                R.array.arrayMenuSave);
        arrayMenuSaveNewWork = context.getResources().getStringArray(
                R.array.arrayMenuSaveNewWork);
        arrayDays = context.getResources().getStringArray(R.array.arrayDays);
        arrayRide = context.getResources().getStringArray(R.array.arrayrRide);

        // change date

        mBtnChangeDatesToGetMoney = rootView.findViewById(R.id.settingBtnChangeDateView);
        mBtnChangeDatesToGetMoney.setOnClickListener(this);
        mTxStatusDates = rootView.findViewById(R.id.settingTxFromTheUntilThe);

        // pension,ishtalmut
        edPension = rootView.findViewById(R.id.dial_sEdPension);
        setEdCursor(edPension);
        edKeren = rootView.findViewById(R.id.dial_sEdKeren);
        setEdCursor(edKeren);

        btnDeleteWorkData = rootView.findViewById(R.id.btnDeleteWorkData);
        btnDeleteWorkData.setOnClickListener(this);
        btnDeleteWorkData.setColorFilter(Utils.getColorFromThemeAttr(getActivity(), R.attr.text_color));

        btnPlusCredits = rootView
                .findViewById(R.id.btnPlusSettingCreadis);
        com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnPlusCredits, R.id.btnPlusSettingCreadis, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
        btnMinusCredits = rootView
                .findViewById(R.id.btnMinusSettingCreadis);
        com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnMinusCredits, R.id.btnMinusSettingCreadis, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
        btnPlusCredits.setOnClickListener(this);
        btnAddWork = rootView.findViewById(R.id.btnAddWork);
        Utils.setShadow(getActivity(), btnAddWork, 8.0f);
        com.dorralix.ui_helper.MyStyle.drawCircleIcon(context, btnAddWork, R.id.btnAddWork, com.dorralix.ui_helper.MyStyle.baseColor, com.dorralix.ui_helper.MyStyle.iconColor);
        btnAddWork.setOnClickListener(this);
        // Each work button's word below it shows only while the button does.
        Utils.labelsFollowButtons(rootView, new int[][]{{R.id.settingEditWorkName, R.id.settingLabelEditWorkName},
                {R.id.btnDeleteWorkData, R.id.settingLabelDeleteWorkData}, {R.id.btnAddWork, R.id.settingLabelAddWork}});
        btnMinusCredits.setOnClickListener(this);
        txCredits = rootView.findViewById(R.id.txCredit);

        // shifts customize
        new ShiftTypeKeyWord(context);

        mShiftColorMorning = rootView.findViewById(R.id.shiftColorPreviewMorning);
        mShiftColorMorning.setOnClickListener(this);

        mShiftColorNoon = rootView.findViewById(R.id.shiftColorPreviewNoon);
        mShiftColorNoon.setOnClickListener(this);

        mShiftColorNight = rootView.findViewById(R.id.shiftColorPreviewNight);
        mShiftColorNight.setOnClickListener(this);

        mShiftColorSaturday = rootView.findViewById(R.id.shiftColorPreviewSaturday);
        mShiftColorSaturday.setOnClickListener(this);
        // The four previews must be bound before this call; refreshShiftColorPreview skips null
        // views.
        refreshAllShiftColorPreviews();

        rootView.findViewById(R.id.btnPickWorkThemeColor).setOnClickListener(this);
        mWorkThemeColorPreview = rootView.findViewById(R.id.workThemeColorPreview);
        refreshWorkThemeColorPreview();

        txStatusSaving = rootView.findViewById(R.id.txStatusSavingSetting);
        checkExtra = rootView.findViewById(R.id.checkWithExtra);
        checkExtra.setOnCheckedChangeListener(this);
        // liner windows
        customizeLiner = rootView.findViewById(R.id.customizeSetting);
        spinnerDayTypes = rootView.findViewById(R.id.spinnerSetting);
        spAdapterDays = new ArrayAdapter<String>(context, R.layout.row_spinner_tx, arrayDays);
        spinnerDayTypes.setAdapter(spAdapterDays);

        if (!pref.isIsraeliUser()) {
            String[] temp = arrayRide;
            // Arrays.copyOf drops the last entry, so an array of n ride options becomes n - 1; the
            // shorter array feeds the ride adapter below.
            arrayRide = Arrays.copyOf(temp, temp.length - 1);
            rootView.findViewById(R.id.container_deductionsAndAllowance).setVisibility(View.GONE);
            rootView.findViewById(R.id.enterShabatExitContainer).setVisibility(View.GONE);
            // Posting lets the spinner be laid out before its selection is forced to the custom
            // entry, position 2, and it is disabled.
            spinnerDayTypes.post(new Runnable() {
                @Override
                public void run() {
                    FragWorkerSetting.getSpinnerDayTypes(FragWorkerSetting.this).setSelection(2);
                    FragWorkerSetting.getSpinnerDayTypes(FragWorkerSetting.this).setClickable(false);
                    FragWorkerSetting.getSpinnerDayTypes(FragWorkerSetting.this).setEnabled(false);
                    FragWorkerSetting.getSpinnerDayTypes(FragWorkerSetting.this).dispatchSetSelected(false);
                }
            });
        } else {
            rootView.findViewById(R.id.container_sick_day_setting).setVisibility(View.GONE);
        }
        spinnerWorksNames = rootView.findViewById(R.id.spinnerWorks);
        spAdapterNames = new AdapterWorkName(AppHelper.getWorkerArray(context), (Activity) context);

        spinnerWorksNames.setAdapter(spAdapterNames);
        spinnerWorksNames.setOnItemSelectedListener(this);

        mSpinnerWeekend = rootView.findViewById(R.id.spinnerWeekend);
        spAdapterWeekend = new ArrayAdapter<String>(context,
                R.layout.row_spinner_tx, getActivity().getResources()
                .getStringArray(R.array.daysNames));
        mSpinnerWeekend.setAdapter(spAdapterWeekend);
        mSpinnerWeekend.setOnItemSelectedListener(this);
        // spinner rides
        spinnerRides = rootView.findViewById(R.id.spRide);
        spAdapterRide = new ArrayAdapter<String>(context, R.layout.row_spinner_tx, arrayRide);
        spinnerRides.setAdapter(spAdapterRide);
        spinnerRides.setOnItemSelectedListener(this);

        spinnerDayTypes.setOnItemSelectedListener(this);
        spinnerDayTypes.setVisibility(View.GONE);

        // The name field starts with the default work name; rememberLastData replaces it when
        // settings exist.
        edWorkName = rootView.findViewById(R.id.edWorkName);
        edWorkName.setText(getActivity().getResources().getString(R.string.myWork));
        edMyVal = rootView.findViewById(R.id.edMyVal);
        setEdCursor(edMyVal);
        edMyVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every rate change clicks the automatic vacation button, so the vacation payment
                // is recomputed as rate times daily hours while both fields hold numbers.
                FragWorkerSetting.getBtnAutoVacationPayment(FragWorkerSetting.this).performClick();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edMyBreak = rootView.findViewById(R.id.edMyBreak);
        setEdCursor(edMyBreak);
        edMyBreakAfterHour = rootView.findViewById(R.id.edMyBreakAfterHour);
        setEdCursor(edMyBreakAfterHour);
        edMyRide = rootView.findViewById(R.id.edMyRide);
        setEdCursor(edMyRide);
        edSubBonus = rootView.findViewById(R.id.dial_setting_edSubBonus);
        setEdCursor(edSubBonus);
        edAddBonus = rootView.findViewById(R.id.dial_setting_edAddBonus);
        setEdCursor(edAddBonus);

        // all the forms of day/night /sat
        edBasicHour = rootView.findViewById(R.id.edBasicHour);
        setEdCursor(edBasicHour);
        edBasicSec = rootView.findViewById(R.id.edBasicSec);
        setEdCursor(edBasicSec);
        edExtra0 = rootView.findViewById(R.id.edExtra0);
        setEdCursor(edExtra0);
        edExtra1 = rootView.findViewById(R.id.edExtra1);
        setEdCursor(edExtra1);
        edExtra2 = rootView.findViewById(R.id.edExtra2);
        setEdCursor(edExtra2);

        // noon
        edNoonEnterHour = rootView.findViewById(R.id.edStartHourShiftNoon);
        setEdCursor(edNoonEnterHour);
        // The noon start is capped at 23 hours and 59 minutes through setMaxRange.
        edNoonEnterHour.setMaxRange(23);
        edNoonEnterMin = rootView.findViewById(R.id.edStartMinShiftNoon);
        setEdCursor(edNoonEnterMin);
        edNoonEnterMin.setMaxRange(59);

        edNoonBasicHour = rootView.findViewById(R.id.edBasicHourNoon);
        setEdCursor(edNoonBasicHour);
        edNoonBasicSec = rootView.findViewById(R.id.edBasicSecNoon);
        setEdCursor(edNoonBasicSec);
        edNoonExtra0 = rootView.findViewById(R.id.edExtra0Noon);
        setEdCursor(edNoonExtra0);
        edNoonExtra1 = rootView.findViewById(R.id.edExtra1Noon);
        setEdCursor(edNoonExtra1);
        edNoonExtra2 = rootView.findViewById(R.id.edExtra2Noon);
        setEdCursor(edNoonExtra2);
        // night
        edBasicHourN = rootView.findViewById(R.id.edBasicHourN);
        setEdCursor(edBasicHourN);
        edBasicSecN = rootView.findViewById(R.id.edBasicSecN);
        setEdCursor(edBasicSecN);
        edExtra0N = rootView.findViewById(R.id.edExtra0N);
        setEdCursor(edExtra0N);
        edExtra1N = rootView.findViewById(R.id.edExtra1N);
        setEdCursor(edExtra1N);
        edExtra2N = rootView.findViewById(R.id.edExtra2N);
        setEdCursor(edExtra2N);
        // sat
        edBasicHourS = rootView.findViewById(R.id.edBasicHourS);
        setEdCursor(edBasicHourS);
        edBasicSecS = rootView.findViewById(R.id.edBasicSecS);
        setEdCursor(edBasicSecS);
        edExtra0S = rootView.findViewById(R.id.edExtra0S);
        setEdCursor(edExtra0S);
        edExtra1S = rootView.findViewById(R.id.edExtra1S);
        setEdCursor(edExtra1S);
        edExtra2S = rootView.findViewById(R.id.edExtra2S);
        setEdCursor(edExtra2S);

        edEnterShabatHour = rootView.findViewById(R.id.edEnterShabatHour);
        edEnterShabatHour.setMaxRange(23);
        setEdCursor(edEnterShabatHour);
        edEnterShabatMin = rootView.findViewById(R.id.edEnterShabatMin);
        setEdCursor(edEnterShabatMin);
        edEnterShabatMin.setMaxRange(59);
        edExitShabatHour = rootView.findViewById(R.id.edExitShabatHour);
        setEdCursor(edExitShabatHour);
        edExitShabatHour.setMaxRange(23);
        edExitShabatMin = rootView.findViewById(R.id.edExitShabatMin);
        setEdCursor(edExitShabatMin);
        edExitShabatMin.setMaxRange(59);

    }

    /**
     * toggle between spinner for pick the work name with spinner, and edittext
     * for update current work name
     *
     * @return false if the edittext was open and got closed, true otherwise
     */
    public boolean toggleSpinnerAndEditText() {
        if (edWorkName.isEnabled()) {
            edWorkName.setEnabled(false);
            edWorkName.setVisibility(View.INVISIBLE);
            spinnerWorksNames.setVisibility(View.VISIBLE);
            // Closing puts the stored name back, dropping anything typed.
            edWorkName.setText(workName + "");
            return false;
        } else
            return true;
    }

    /**
     * method that set the float into edittext forms.
     *
     * @param value the value to show
     * @return a text of the value or empty text if value is -1 or less
     */
    public String setFloatValueInEditText(float value) {
        // Examples: 12.5 gives 12.5, 0 gives 0.0, -1 gives an empty text, and -0.5 still shows as
        // -0.5.
        return (value > -1) ? value + "" : "";
    }

    public String setIntValueInEditText(int value) {
        // Same rule for ints: 30 gives 30 and -1 gives an empty text.
        return (value > -1) ? value + "" : "";
    }

    public void setEdCursor(EditText e) {
        // Moves the cursor after the existing text; since views() calls it right after binding, it
        // acts only on the layout's initial text.
        if (e != null && e.getText().length() > 0) {
            try {
                e.setSelection(e.getText().length());
            } catch (Exception ignored) {
            }
        }
    }

    // updates the extra hours section when the extra toggle changes
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getState();
        if (buttonView == checkExtra) {
            // The custom tiers section shows only for the custom day type 0; the day-type spinner
            // shows whenever extras are on.
            if (isChecked) {
                if (dayType == 0)
                    customizeLiner.setVisibility(View.VISIBLE);
                else
                    customizeLiner.setVisibility(View.GONE);
                spinnerDayTypes.setVisibility(View.VISIBLE);
                withExtra = 1;
            } else {
                // clear the background of the extra window
                extra_window_setting.setBackgroundResource(0);
                customizeLiner.setVisibility(View.GONE);
                spinnerDayTypes.setVisibility(View.GONE);
                withExtra = 0;
            }
        }
    }

    @Override
    public void listener(String dates) {
        // Callback from DialogChangeDate with the ready text of the chosen pay dates.
        mTxStatusDates.setText(dates);
    }


    // convert money view
    public void convertToPercentView() {
        // Turns each of the twelve extra fields from money into percent of the rate in edMyVal,
        // sets the twelve unit labels to % and makes the button offer money again. Example: rate
        // 40 and a field of 50 gives 125.
        isMoneyView = false;
        mBtnConvertMoneyPrecent.setText(getActivity().getResources().getString(R.string.setAs) + " " + moneySymbol);
        edExtra0.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra0)) + "");
        edExtra1.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra1)) + "");
        edExtra2.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra2)) + "");

        edNoonExtra0.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edNoonExtra0)) + "");
        edNoonExtra1.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edNoonExtra1)) + "");
        edNoonExtra2.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edNoonExtra2)) + "");

        edExtra0N.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra0N)) + "");
        edExtra1N.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra1N)) + "");
        edExtra2N.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra2N)) + "");

        edExtra0S.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra0S)) + "");
        edExtra1S.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra1S)) + "");
        edExtra2S.setText(convertMoneyToPercent(getFloatValue(edMyVal), getFloatValue(edExtra2S)) + "");

        (  (TextView) rootView.findViewById(R.id.textPrecent1)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent2)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent3)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent4)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent5)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent6)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent7)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent8)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent9)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent10)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent11)).setText("%");
        (  (TextView) rootView.findViewById(R.id.textPrecent12)).setText("%");
    }
    public void convertToMoneyView() {
        // Turns each of the twelve extra fields from percent into money of the rate and shows the
        // currency in the twelve unit labels. Example: rate 40 and 125 percent gives 50.
        isMoneyView = true;
        mBtnConvertMoneyPrecent.setText(getActivity().getResources().getString(R.string.setAs) + " %");
        edExtra0.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra0)) + "");
        edExtra1.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra1)) + "");
        edExtra2.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra2)) + "");

        edNoonExtra0.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edNoonExtra0)) + "");
        edNoonExtra1.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edNoonExtra1)) + "");
        edNoonExtra2.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edNoonExtra2)) + "");

        edExtra0N.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra0N)) + "");
        edExtra1N.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra1N)) + "");
        edExtra2N.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra2N)) + "");

        edExtra0S.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra0S)) + "");
        edExtra1S.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra1S)) + "");
        edExtra2S.setText(convertPercentToMoney(getFloatValue(edMyVal), getFloatValue(edExtra2S)) + "");


        (  (TextView) rootView.findViewById(R.id.textPrecent1)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent2)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent3)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent4)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent5)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent6)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent7)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent8)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent9)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent10)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent11)).setText(moneySymbol);
        (  (TextView) rootView.findViewById(R.id.textPrecent12)).setText(moneySymbol);

    }

    public float getFloatValue(EditText ed) {
        // An empty field or null gives 0, and so does text SafeNumberParser cannot read.
        if (ed != null && !ed.getText().toString().equals("")) {
            return SafeNumberParser.parseFloat(ed.getText().toString(),0);
        } else {
            return 0;
        }
    }

    public float convertMoneyToPercent(float myVal, float value) {
        // Returns value as a percent of myVal, rounded by makeRound; a rate or value of 0 or below
        // gives 0, so an empty rate clears the fields. Example: 50 over 40 gives 125.
        if (myVal > 0 && value > 0) {
            return clockMath.makeRound(((value * 100) / myVal));
        } else {
            return 0;
        }
    }

    public float convertPercentToMoney(float myVal, float value) {
        // Returns value percent of myVal, rounded by makeRound; 125 percent of 40 gives 50, and
        // non-positive inputs give 0.
        if (myVal > 0 && value > 0) {
            return clockMath.makeRound(myVal * (value / 100));
        } else {
            return 0;
        }
    }

    @Override
    public void quickShiftSet(boolean isHasChanged) {
        // The preview is refreshed only after a forward to the listener; a null listener skips
        // both.
        if (mQuickShiftHasSet != null) {
            mQuickShiftHasSet.quickShiftSet(isHasChanged);
            // show the quickShift change in the button
            showQuickShiftPreview();
        }
    }

    /**
     * Tells refreshSpinnerNames which entry to select after the work list changed: the last one
     * for CREATED and DELETED, the stored position for EDITED.
     */
    static public enum WORK_ACTION {
        CREATED, EDITED, DELETED;
    }
}
