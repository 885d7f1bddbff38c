/*
 * Robolectric tests of the work settings screen. openScreen captures the intent that
 * MainActivity.openWorkSettingFragment starts and builds a FragmentBaseContainer from it; root
 * finds the fragment by its "settingFragment" tag. Tests type into fields, pick spinner positions
 * and open dialogs, then save through the toolbar menu, where row 0 saves and row 1 saves with
 * repricing. Results are read back from the database through storedSetting and DbHandler, and from
 * MySharedPreferences. setUp turns on realSpinnerSelection, a global switch that tearDown turns
 * off so later tests do not inherit it.
 */
package com.dorralix.settings;

import static com.dorralix.settings.SettingsTestSupport.WORK;
import static com.dorralix.settings.SettingsTestSupport.click;
import static com.dorralix.settings.SettingsTestSupport.dialogClick;
import static com.dorralix.settings.SettingsTestSupport.idle;
import static com.dorralix.settings.SettingsTestSupport.open;
import static com.dorralix.settings.SettingsTestSupport.pickAction;
import static com.dorralix.settings.SettingsTestSupport.sentIntent;
import static com.dorralix.settings.SettingsTestSupport.storedSetting;
import static com.dorralix.settings.SettingsTestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.CustomViews.ColorPicker;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.database.DbHandler;
import com.dorralix.math.IRS;
import com.dorralix.math.PensionAndEducation;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.worksclocks.FragmentBaseContainer;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

/** The work settings screen, opened as the drawer opens it (MainActivity.openWorkSettingFragment). */
@RunWith(RobolectricTestRunner.class)
public class WorkSettingsTest {

    private Context context;
    private MySharedPreferences prefs;

    @Before
    public void setUp() {
        // Turned on before any screen is built, so spinner selections made by the tests behave as
        // on a device.
        SettingsTestSupport.realSpinnerSelection(true);
        context = RuntimeEnvironment.getApplication();
        prefs = new MySharedPreferences(context);
        // Only the construction matters here; the instance itself is discarded.
        new ShiftTypeKeyWord(context);
    }

    @After
    public void tearDown() {
        SettingsTestSupport.realSpinnerSelection(false);
    }

    private FragmentBaseContainer openScreen() {
        return open(sentIntent(a -> MainActivity.openWorkSettingFragment(a, false)));
    }

    private static View root(FragmentBaseContainer a) {
        // The fragment's view, where every field the tests type into is found.
        return a.getSupportFragmentManager().findFragmentByTag("settingFragment").getView();
    }

    /**
     * The save button opens a menu of actions, and pickAction selects one by row.
     */
    private void saveThroughMenu(View root, int row) {
        click(root, R.id.toolbar_customize_save_button);
        pickAction(row);
    }

    @Test
    public void worksAreAddedRenamedAndDeleted() {
        SettingsTestSupport.addWork(context, 0);
        View root = root(openScreen());

        // The first click opens the name field and the second adds the typed name, which also
        // becomes the current work.
        click(root, R.id.btnAddWork);
        type(root, R.id.edWorkName, "Bakery");
        click(root, R.id.btnAddWork);
        assertArrayEquals(new String[]{WORK, "Bakery"}, AppHelper.getWorkerArray(context));
        assertEquals("Bakery", prefs.getCurrentWorkName());

        // Sets a per-work pref whose key starts with the work name; after the rename it is read
        // under the new name's key.
        prefs.putBoolean("BakeryshowLocations", false);
        click(root, R.id.settingEditWorkName);
        type(root, R.id.edWorkName, "Diner");
        click(root, R.id.settingEditWorkName);
        assertArrayEquals(new String[]{WORK, "Diner"}, AppHelper.getWorkerArray(context));
        assertFalse(prefs.getBoolean("DinershowLocations"));

        // Deleting after the confirm dialog removes the current work, Diner, and leaves only WORK.
        click(root, R.id.btnDeleteWorkData);
        dialogClick(R.id.confirm_btnPositive);
        assertArrayEquals(new String[]{WORK}, AppHelper.getWorkerArray(context));

        // a name typed in the open rename field is kept when the screen is saved with it
        click(root, R.id.settingEditWorkName);
        type(root, R.id.edWorkName, "Tavern");
        type(root, R.id.edMyVal, "45");
        // Saving while the rename field is still open renames WORK to Tavern and stores the pay
        // value under the new name.
        saveThroughMenu(root, 0);
        assertArrayEquals(new String[]{"Tavern"}, AppHelper.getWorkerArray(context));
        assertEquals(45f, new DbHandler(context).getSetting("Tavern").get(0).getMyVal(), 0.001f);
    }

    @Test
    public void payBasicsAreSavedToTheDatabaseAndReadBack() {
        SettingsTestSupport.addWork(context, 0);
        FragmentBaseContainer activity = openScreen();
        View root = root(activity);

        type(root, R.id.edMyVal, "45");
        type(root, R.id.workerSetting_vacation_payment, "360");
        type(root, R.id.workerSetting_sickday_payment, "300");
        type(root, R.id.dial_setting_edSubBonus, "5");
        type(root, R.id.dial_setting_edAddBonus, "20");
        type(root, R.id.edMyBreak, "30");
        type(root, R.id.edMyBreakAfterHour, "6");
        type(root, R.id.edMyRide, "12");
        ((Spinner) root.findViewById(R.id.spRide)).setSelection(1);
        ((Spinner) root.findViewById(R.id.spinnerWeekend)).setSelection(1);
        // Runs the spinner selection callbacks queued on the main looper.
        idle();

        // custom pay period through DialogChangeDate
        click(root, R.id.settingBtnChangeDateView);
        ((EditText) SettingsTestSupport.dialogView(R.id.dialog_changeDate_ed_fromDay)).setText("10");
        ((EditText) SettingsTestSupport.dialogView(R.id.dialog_changeDate_ed_toDay)).setText("9");
        // A period from the 10th to the 9th runs across the month boundary; the screen shows it as
        // text at once.
        dialogClick(R.id.dialog_changeDate_btnSave);
        assertEquals("From the 10 until the 9 of the month",
                ((TextView) root.findViewById(R.id.settingTxFromTheUntilThe)).getText().toString());

        saveThroughMenu(root, 0);
        // A plain save closes the screen.
        assertTrue(activity.isFinishing());

        ClockModel s = storedSetting(context);
        assertEquals(45f, s.getMyVal(), 0.001f);
        assertEquals(360f, s.getVacationPayment(), 0.001f);
        assertEquals(300f, s.getSickDayPayment(), 0.001f);
        assertEquals(30, s.getBreakTime());
        assertEquals(6f, s.getBreakTimeAfter(), 0.001f);
        assertEquals(12f, s.getMyRide(), 0.001f);
        assertEquals(1, s.getMyRideType());
        // Weekend spinner position 1 is stored as first weekend day 7.
        assertEquals(7, s.getWeekendFirstDay());
        // Bonuses and pay-period days go to prefs under WORK-prefixed keys, not to the database
        // setting.
        assertEquals(5f, prefs.getSubBonus(WORK), 0.001f);
        assertEquals(20f, prefs.getAddBonus(WORK), 0.001f);
        assertEquals(10, prefs.getInt(WORK + "fromDay"));
        assertEquals(9, prefs.getInt(WORK + "toDay"));

        // Reopening fills the fields from storage; the pay value comes back as the float text
        // "45.0".
        View again = root(openScreen());
        assertEquals("45.0", ((EditText) again.findViewById(R.id.edMyVal)).getText().toString());
        assertEquals("30", ((EditText) again.findViewById(R.id.edMyBreak)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerWeekend)).getSelectedItemPosition());
    }

    @Test
    public void overtimeRatesAndDeductionsAreSavedAndChangeTheNetPay() {
        prefs.putLocal("iw_IL");
        SettingsTestSupport.addWork(context, 1);
        View root = root(openScreen());

        ((Spinner) root.findViewById(R.id.spinnerSetting)).setSelection(2);
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.customizeSetting).getVisibility());
        // Each row is a field-name suffix (none, Noon, N, S), then basic hours, basic seconds and
        // the three overtime rates.
        String[][] rates = {{"", "8", "2", "100", "125", "150"}, {"Noon", "8", "2", "110", "135", "160"},
                {"N", "7", "2", "120", "145", "170"}, {"S", "8", "2", "150", "175", "200"}};
        for (String[] r : rates) {
            // idOf builds ids by name, so the N row fills fields such as edBasicHourN and
            // edExtra2N.
            type(root, idOf("edBasicHour" + r[0]), r[1]);
            type(root, idOf("edBasicSec" + r[0]), r[2]);
            for (int i = 0; i < 3; i++) type(root, idOf("edExtra" + i + r[0]), r[3 + i]);
        }
        type(root, R.id.edStartHourShiftNoon, "14");
        type(root, R.id.edStartMinShiftNoon, "0");

        // day rate 125% shows as money (40 * 1.25), and a money value is stored back as a percent
        click(root, R.id.extraHoursConvertorToPrecentAndMoney);
        assertEquals("50.0", ((EditText) root.findViewById(R.id.edExtra1)).getText().toString());
        // 60 typed in money mode is stored back as a percent: 60 / 40 = 1.5, read later as extra1
        // 150.
        type(root, R.id.edExtra1, "60");

        // Two presses on the credit plus button give the 0.5 credit points checked below.
        click(root, R.id.btnPlusSettingCreadis);
        click(root, R.id.btnPlusSettingCreadis);
        type(root, R.id.dial_sEdPension, "6");
        type(root, R.id.dial_sEdKeren, "2.5");
        saveThroughMenu(root, 0);

        ClockModel s = storedSetting(context);
        assertEquals(0, s.getDayType());
        assertEquals(1, s.getWithExtra());
        assertEquals(150f, s.getExtra1(), 0.001f);
        assertEquals(135f, s.getExtra1noon(), 0.001f);
        assertEquals(7f, s.getBasicHourn(), 0.001f);
        assertEquals(200f, s.getExtra2s(), 0.001f);
        assertEquals(14, s.getEnterHourNoon());
        assertEquals(0.5f, s.getZikuy(), 0.001f);
        assertEquals(6f, s.getPension(), 0.001f);
        assertEquals(2.5f, s.getIshtalmut(), 0.001f);

        // the report's net: two quarter credit points take 121 off the tax, pension is 6% of base pay
        IRS irs = new IRS();
        assertEquals(irs.IRSTax(12000f, 0f) - 121f, irs.IRSTax(12000f, s.getZikuy()), 0.01f);
        // 160 hours at the stored pay of 40 make 6400, and 6% of it is 384.
        assertEquals(384f, new PensionAndEducation(160f, s.getMyVal(), s.getPension()).calcPension(), 0.01f);
    }

    @Test
    public void savingWithRecalculationRepricesTheStoredShifts() throws InterruptedException {
        SettingsTestSupport.addWork(context, 0);
        DbHandler db = new DbHandler(context);
        // A day-3 morning shift of 8 hours priced 320, that is 8 h at 40.
        ClockModel shift = new ClockModel(0, WORK, 3, 3, 2026, "Tue", ShiftTypeKeyWord.MORNING, 0f, 0f, 320f, "");
        shift.setEnterHour(8);
        shift.setExitHour(16);
        shift.setTotalHour(8);
        db.addDay(shift);
        View root = root(openScreen());

        type(root, R.id.edMyVal, "50");
        // Row 1 saves with repricing; after the confirm the stored shifts are priced again in the
        // background, so the test waits for the price to move.
        saveThroughMenu(root, 1);
        dialogClick(R.id.confirm_btnPositive);

        SettingsTestSupport.waitFor(() -> shiftPrice(db) != 320f);
        // The new pay of 50 reprices the 8-hour shift to 8 × 50 = 400.
        assertEquals(400f, shiftPrice(db), 0.01f);
        assertEquals(50f, storedSetting(context).getMyVal(), 0.001f);
    }

    private static float shiftPrice(DbHandler db) {
        // The first shift of month 3 for WORK, sorted by date; the test stores only one.
        return db.getAll(3, 2026, WORK, DbHandler.SORT_LIST.DATE, "").get(0).getPrice();
    }

    @Test
    public void anEmptyWorkNameIsRefused() {
        SettingsTestSupport.addWork(context, 0);
        View root = root(openScreen());

        click(root, R.id.btnAddWork);
        type(root, R.id.edWorkName, "");
        // Submitting an empty name shows a toast and leaves the work list unchanged.
        click(root, R.id.btnAddWork);

        assertEquals(context.getString(R.string.pleasFillWorkName), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{WORK}, AppHelper.getWorkerArray(context));
    }

    @Test
    public void aPickedShiftColourIsStoredAndShownOnItsPreview() {
        SettingsTestSupport.addWork(context, 0);
        View root = root(openScreen());

        click(root, R.id.shiftColorPreviewNoon);
        ColorPicker picker = SettingsTestSupport.dialogView(R.id.singleShiftColorPicker);
        // A size is given to the picker so the touch coordinates below land inside it.
        picker.layout(0, 0, 360, 200);
        // the left edge halfway down is pure red
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 100f, 0));
        dialogClick(R.id.btnSingleShiftSaveColor);

        // The picked colour is stored as hex for the noon shift type, and the noon preview's
        // background shows the same colour.
        assertEquals("#FF0000", prefs.getShiftHexColor(ShiftTypeKeyWord.NOON));
        GradientDrawable preview = (GradientDrawable) root.findViewById(R.id.shiftColorPreviewNoon).getBackground();
        assertEquals(0xFFFF0000, preview.getColor().getDefaultColor());
    }

    private int idOf(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
