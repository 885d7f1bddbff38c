/*
 * Runs the app's main screen: a two-page ViewPager (page 0 the list, page 1 the clock), a Toolbar
 * holding a work-picker spinner, a date chip and a multi-select bar, and a navigation drawer with
 * status lines. onCreate sets the theme color, then builds NFC, the Toolbar, the pager and the
 * drawer in that order, because the drawer toggle needs the Toolbar and the lifecycle callbacks
 * need the NFC dialog. Choosing a work in the spinner stores it as the current work and then
 * recreates the screen, or else reloads the list and clock through TaskList. Several views and
 * adapters are static fields, so static helpers and the fragments can reach whichever instance set
 * them last. Back presses, drawer clicks and activity results each go through one dispatcher that
 * checks its cases in a fixed order.
 */
package com.dorralix.worksclocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.Billing.events.InAppOnActivityResultEvent;
import com.dorralix.Dialog.DialogAutoEmail;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Dialog.DialogDriveFiles;
import com.dorralix.Dialog.DialogMemo;
import com.dorralix.Dialog.DialogNFC;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.BaseSharedPrefSettings;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.adapters.AdapterNavigationMenu;
import com.dorralix.adapters.AdapterPager;
import com.dorralix.admob.AdmobManager2;
import com.dorralix.backup.BackUpDBLocal;
import com.dorralix.backup.Activity_Backup;
import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.controllers.TaskList;
import com.dorralix.database.DbHandler;
import com.dorralix.firstEnter.FirstEnter;
import com.dorralix.google_drive.GmailPermission;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.google_drive.NavigationHeaderManager;
import com.dorralix.math.ClockMath;
import com.dorralix.model.ModelMenu;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Permission;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.Utils;
import com.dorralix.widget.UpdateWidgets;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * מסך ראשי — ViewPager {@link FragList} (יומן) / {@link FragClock} (שעון) + ToolBar + תפריט מגירה.
 * <ul>
 *   <li>אתחול UI, תפריט מגירה ({@link #initDrawerMenu}) ו-NFC ({@link #initNFC})</li>
 *   <li>מעבר קדימה/אחורה בין המסכים עם רענון Toolbar לפי WorkName אקטיבי</li>
 *   <li>ניתוב מהתפריט ({@link #onItemClick}), מודעות, אוטו-אימייל, גיבוי</li>
 * </ul>
 * ניהול רשימת עבודות — {@link AppHelper#getWorkerArray}.
 * @see FragList
 * @see FragClock
 * @see TaskList
 * @see AdapterPager
 */
public class MainActivity extends absActivity implements AdapterView.OnItemClickListener, DialogNFC.OnTagRecordListener {

    /** גלאי NFC — נוצר ב-onCreate; מחובר ל-lifecycle Activity ב-onResume/onPause/onNewIntent */
    private DialogNFC mDialogNfc;

    /**
     * Drawer list; the navigation header is added as row 0, so adapter rows start at position 1 in
     * onItemClick.
     */
    private ListView lvSetting;
    /**
     * Drawer entries in display order, section titles included; onItemClick positions depend on
     * this order.
     */
    private ArrayList<ModelMenu> listSetting;
    private AdapterNavigationMenu menuAdapter;
    // menu items whose status line is updated
    private ModelMenu menuItemAutoEmail;
    /**
     * Status-line entry for the reminder (memo) settings, updated by updateDrawerStatuses.
     */
    private ModelMenu menuItemNotification;
    /**
     * Status-line entry for backup, showing the stored last-backup text.
     */
    private ModelMenu menuItemBackup;
    private DrawerLayout drawer;
    /**
     * Binds the drawer to the Toolbar's navigation icon; also forwarded configuration changes and
     * options-item clicks.
     */
    private ActionBarDrawerToggle toggle;
    /**
     * Receives activity results not handled earlier in onActivityResult.
     */
    private FirstEnter firstEnter;
    /**
     * Static so the static spinner listener and goToToday can switch pages; it holds the most
     * recently created instance's pager.
     */
    public static ViewPager viewPager;
    private AdapterPager mAdapter;
    private View mNavigationHeader;

    /**
     * True for 2000 ms after a first back press on the clock page; a second press in that window
     * finishes the screen.
     */
    boolean isBackPressed;
    /**
     * Spinner adapter over AppHelper.getWorkerArray; static because refreshActionBarSpinner is
     * static, and onTagRecorded uses it to find a work by name.
     */
    static ArrayAdapter<String> adapterSpinner;
    /**
     * Static so other classes can reach the drawer header manager; set in initDrawerMenu and
     * resumed in onResume.
     */
    public static NavigationHeaderManager mNavigationManager;
    public Toolbar mToolbar;
    /**
     * Static so refreshActionBarSpinner can attach its adapter; it is null until initActionBar has
     * run.
     */
    public static Spinner mSpinnerWorkPicker;
    /** Chip מחוץ ל-Spinner: לחיצה חוזרת ל"היום". */
    private static TextView sToolbarDateChip;
    /**
     * Resolves and imports database files returned to REQ_IMPORT_DB.
     */
    private BackUpDBLocal backUpDb;
    /**
     * Base color captured when the Toolbar was themed; onResume and the spinner listener compare
     * stored colors to it to decide whether to restart.
     */
    private int mThemedColor;
    /** Contextual selection bar inside the Toolbar (visible in multi-select mode). */
    private View mSelectionContextBar;
    /**
     * Shows the selected-item count while multi-select is active.
     */
    private TextView mTxSelectCount;


    public MainActivity() {
    }

    /**
     * מרענן מצבי נתונים (תגים) בתפריט המגירה.
     */
    public static void updateDrawerStatusesOf(MainActivity a){ a.updateDrawerStatuses(); }

    /**
     * Opens the app-settings fragment inside FragmentBaseContainer, chosen by the "openFragment"
     * extra.
     */
    public static void openAppSettingFragment(Activity act){
        Intent intent = new Intent(act, FragmentBaseContainer.class);
        intent.putExtra("openFragment", "settingAppFragment");
        act.startActivity(intent);
    }

    /**
     * Same as the three-argument overload with focusDeductions set to false.
     */
    public static void openWorkSettingFragment(final Activity act, boolean onlyOne){
        openWorkSettingFragment(act, onlyOne, false);
    }

    /**
     * Starts FragmentBaseContainer on the work-settings fragment; onlyOne and focusDeductions are
     * passed as extras for that fragment to read.
     */
    public static void openWorkSettingFragment(final Activity act, boolean onlyOne,
                                               boolean focusDeductions){
        Intent intent = new Intent(act, FragmentBaseContainer.class);
        intent.putExtra("onlyOne", onlyOne);
        intent.putExtra("focusDeductions", focusDeductions);
        intent.putExtra("openFragment", "settingWorkFragment");
        act.startActivity(intent);
    }

    /**
     * Defaults the export format to SharedPrefSettings.FORMAT_EXCEL and passes no preselected
     * days.
     */
    public static void openExcelSettingFragment(final Activity act, int which){
        openExcelSettingFragment(act, which, SharedPrefSettings.FORMAT_EXCEL);
    }

    /**
     * Same as the four-argument overload with no preselected day ids.
     */
    public static void openExcelSettingFragment(final Activity act, int which, int exportMode){
        openExcelSettingFragment(act, which, exportMode, null);
    }

    /**
     * Opens the export settings fragment; "selectedDayIds" is added only for a non-empty array, so
     * the receiver sees null and empty input the same way, as a missing extra.
     */
    public static void openExcelSettingFragment(final Activity act, int which, int exportMode,
                                                int[] initialSelectedDayIds){
        Intent intent = new Intent(act, FragmentBaseContainer.class);
        intent.putExtra("excelScreenMode", which);
        intent.putExtra("exportFormat", exportMode);
        intent.putExtra("openFragment", "exelSettingFragment");
        if (initialSelectedDayIds != null && initialSelectedDayIds.length > 0){
            intent.putExtra("selectedDayIds", initialSelectedDayIds);
        }
        act.startActivity(intent);
    }
    /**
     * Opens the backup screen with isSortTime passed as EXTRA_IS_SEARCH_RESULT.
     */
    public static void openBackupActivity(Activity act, boolean isSortTime){
        Intent intent = new Intent(act, Activity_Backup.class);
        intent.putExtra(Activity_Backup.EXTRA_IS_SEARCH_RESULT, isSortTime);
        // The backup screen hands a database file picked there back as this request's result.
        act.startActivityForResult(intent, REQ_IMPORT_DB);
    }
    /**
     * Handles a tag read by the NFC dialog: its text is treated as a work name and looked up in
     * the spinner adapter.
     */
    @Override
    public void onTagRecorded(final String text) {
        // Unknown tag: offer to set it again
        if ((adapterSpinner != null ? adapterSpinner.getPosition(text) : -1) == -1) {
        // No work has the tag's text (or the spinner has no adapter yet), so a confirm dialog
        // offers to write the tag again.
        new DialogConfirm( this, R.drawable.icn_nfc, getContext().getResources().getString(R.string.nfc_tag), getContext().getResources().getString(R.string.nfc_tag_not_found_try_to_set_again), getContext().getResources().getString(R.string.set), getContext().getResources().getString(R.string.cancel),
                    () -> {
                        // A new DialogNFC is made for the write; because the activity is already
                        // resumed, its manager is taken through create and resume by hand before
                        // showing.
                        mDialogNfc = new DialogNFC(
                                this,
                                true,
                                this
                        );
                        mDialogNfc.getNfcManager().onActivityCreate();
                        mDialogNfc.getNfcManager().onActivityResume();
                        mDialogNfc.show();

                    }, null ).show();
        }else {
            // Posted to the spinner so the selection runs on its message queue after pending
            // layout work.
            mSpinnerWorkPicker.post(new Runnable() {
                @Override
                public void run() {
                    mSpinnerWorkPicker.setSelection(adapterSpinner.getPosition(text));
                    // The clock click runs 200 ms after the selection is set, so it acts on the
                    // newly chosen work; it is skipped if page 1 is not a FragClock.
                    new Handler().postDelayed(() -> {
                        // After selecting the tag's work, press the clock
                        if (getPagerAdapter(MainActivity.this).getItem(1) instanceof FragClock) {
                            ((FragClock) getPagerAdapter(MainActivity.this).getItem(1)).performClick();
                            App.getInstance().trackEvent(AnnaCategory.NFC, "User used nfc tag", "");
                        }
                    }, 200);
                }
            });
        }
    }

    /**
     * Deliberately empty; this screen takes no action when a tag-set dialog is dismissed.
     */
    @Override
    public void onTagSetDismissAndRefreshApplication() {
    }

    /**
     * Locale from the activity's resources, used to name weekdays in the drawer status lines.
     */
    private Locale appLocale() { return getResources().getConfiguration().locale; }

    /**
     * Builds the schedule part of the auto-email status line from the work's stored mode; any mode
     * other than month end, month day or weekly gets the month-start label.
     */
    private String autoEmailSchedLabel(String workName) {
        switch (pref.getAutoEmailSchedMode(workName)) {
            case SharedPrefSettings.SCHED_MONTH_END:
                return getString(R.string.drawerSchedMonthEnd);
            case SharedPrefSettings.SCHED_MONTH_DAY:
                return getString(R.string.drawerSchedMonthDay, pref.getAutoEmailDayOfMonth(workName));
            case SharedPrefSettings.SCHED_WEEKLY: {
                // getWeekdays is indexed by Calendar day numbers with index 0 empty, so a stored
                // weekday of 1 reads Sunday and 7 reads Saturday.
                String[] days = new DateFormatSymbols(appLocale()).getWeekdays(); // Calendar: SUNDAY=1..SATURDAY=7
                return getString(R.string.drawerSchedWeekly, days[pref.getAutoEmailWeekday(workName)]);
            }
            default:
                return getString(R.string.drawerSchedMonthStart);
        }
    }

    /**
     * Builds the reminder-days text; flags D1..D7 map to shortDays[1..7], which is Sunday through
     * Saturday.
     */
    private String reminderDaysLabel(String workName) {
        boolean[] on = { pref.getMemoD1(workName), pref.getMemoD2(workName), pref.getMemoD3(workName),
                pref.getMemoD4(workName), pref.getMemoD5(workName), pref.getMemoD6(workName),
                pref.getMemoD7(workName) };
        // Short names are indexed from 1, hence shortDays[i + 1] below.
        String[] shortDays = new DateFormatSymbols(appLocale()).getShortWeekdays(); // Calendar: SUNDAY=1..SATURDAY=7
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if (on[i]) {
                count++;
                if (sb.length() > 0) sb.append(",");
                // Removes the Hebrew word for day plus a space, and the geresh mark, so Hebrew
                // short names stay compact; with an English locale and D1, D3 on this gives
                // "Sun,Tue".
                sb.append(shortDays[i + 1].replace("יום ", "").replace("׳", ""));
            }
        }
        // All seven days on gives the every-day label; with no day on, the on-days label gets an
        // empty list.
        if (count == 7) return getString(R.string.drawerReminderEveryDay);
        return getString(R.string.drawerReminderOnDays, sb.toString());
    }

    /** Refreshes the status lines of the drawer entries. */
    private void updateDrawerStatuses() {
        try {
            String work = pref.getCurrentWorkName();
            // auto email
            if (work != null && !work.isEmpty() && pref.getAutoEmailEnabled(work)) {
                // Auto-email is enabled but Gmail send scope is missing, so the entry shows a
                // not-connected status instead of the schedule.
                if (!GoogleDriveManager.get().hasGmailSendScope(this)) {
                    menuItemAutoEmail.setStatus(getString(R.string.drawerStatusNotConnected), 0xFFE53935);
                } else {
                    // The schedule config is built from the same preferences the scheduler reads,
                    // so the shown hour, minute and next send come from AutoEmailSchedule itself.
                    AutoEmailSchedule.Config cfg = new AutoEmailSchedule.Config(
                            pref.getAutoEmailSchedMode(work), pref.getAutoEmailDayOfMonth(work),
                            pref.getAutoEmailWeekday(work), pref.getAutoEmailHour(work),
                            pref.getAutoEmailMinute(work));
                    // The hour and minute come from effectiveHour/effectiveMinute, not the raw
                    // preference, so the line shows what AutoEmailSchedule will use; e.g. 9 and 5
                    // print as "09:05".
                    String time = String.format(Locale.getDefault(), "%02d:%02d",
                            AutoEmailSchedule.effectiveHour(cfg), AutoEmailSchedule.effectiveMinute(cfg));
                    String next = Utils.nextSendDisplay(this, cfg, appLocale());
                    // Two-line status: state, schedule label and time, then the next send text on
                    // the second line.
                    String value = getString(R.string.drawerStatusActive) + " · " + autoEmailSchedLabel(work) + " · " + time
                            + "\n" + getString(R.string.autoEmailNextSend, next);
                    menuItemAutoEmail.setStatus(value, 0xFF34A853);
                }
            } else {
                menuItemAutoEmail.setStatus(getString(R.string.drawerStatusOff), 0xFF9E9E9E);
            }

            // notifications / memo
            if (work != null && !work.isEmpty() && pref.getMemoByTimeOn(work)) {
                String days = reminderDaysLabel(work);
                // Enter and exit reminder times as a range, e.g. 8:00 and 17:30 give
                // "08:00–17:30".
                String time = String.format(Locale.getDefault(), "%02d:%02d–%02d:%02d",
                        pref.getMemoEnterHour(work), pref.getMemoEnterMin(work),
                        pref.getMemoExitHour(work), pref.getMemoExitMin(work));
                menuItemNotification.setStatus(days + " · " + time, 0xFF34A853);
            } else {
                menuItemNotification.setStatus(getString(R.string.drawerStatusOff), 0xFF9E9E9E);
            }

            // backup
            String lastBackup = pref.getString("lastBackup");
            if (lastBackup != null && !lastBackup.isEmpty()) {
                // Color 0 is passed instead of the active color when automatic backup is off; the
                // stored text is shown either way, on one line.
                int color = SharedPrefSettings.AUTO_BACKUP.get() ? 0xFF34A853 : 0;
                menuItemBackup.setStatus(lastBackup.replace("\n", " "), color);
            } else {
                menuItemBackup.setStatus(getString(R.string.drawerStatusNoBackup), 0xFF9E9E9E);
            }

            // refresh adapter
            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors let static code and lambdas reach per-instance fields of a given
     * MainActivity.
     */
    public static ListView getSettingListView(MainActivity a){ return a.lvSetting; }

    public static AdapterPager getPagerAdapter(MainActivity a){ return a.mAdapter; }

    public static int getThemedColor(MainActivity a){ return a.mThemedColor; }

    /**
     * Must run after setContentView and before initDrawerMenu, which builds the toggle on
     * mToolbar, and before refreshActionBarSpinner, which needs mSpinnerWorkPicker.
     */
    public void initActionBar(){
        mToolbar = findViewById(R.id.my_awesome_toolbar);
        mSpinnerWorkPicker = mToolbar.findViewById(R.id.mSpinnerWorkPicker);
        sToolbarDateChip = mToolbar.findViewById(R.id.toolbarDateChip);
        mSelectionContextBar = mToolbar.findViewById(R.id.selectionContextBar);
        mTxSelectCount = mToolbar.findViewById(R.id.txSelectCount);
        final View btnSelectExit = mToolbar.findViewById(R.id.btnSelectExit);
        final View btnSelectAll = mToolbar.findViewById(R.id.btnSelectAll);
        final View btnSelectClear = mToolbar.findViewById(R.id.btnSelectClear);
        // Each selection-bar button is wired only if its view exists in the Toolbar layout.
        if (btnSelectExit != null)
            btnSelectExit.setOnClickListener(v -> FragList.exitSelectModeIfActive());
        if (btnSelectAll != null)
            btnSelectAll.setOnClickListener(v -> FragList.selectAllInCurrentList());
        if (btnSelectClear != null)
            btnSelectClear.setOnClickListener(v -> FragList.clearSelectionKeepMode());

        // MyStyle.baseColor was set in onCreate from the stored base color; recording it here lets
        // later color changes be detected.
        mThemedColor = MyStyle.baseColor;

        mToolbar.setBackgroundColor(mThemedColor);
        mToolbar.setTitle("");

        sToolbarDateChip.setText(Utils.getCurrentDate(this));

        // Lets the window draw its own status-bar background instead of a translucent one.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        setSupportActionBar(mToolbar);

        // Shared by the Toolbar and the chip: resets the current work's date position to today,
        // shows the list page and scrolls to today.
        final View.OnClickListener goToToday = v -> {
            // נקרא לפני refreshed()
            boolean wasYearDisplay = FragList.isYearDisplayStatic();
            // refreshed returns true when the year changed, in which case today's rows are not
            // loaded yet.
            boolean yearChanged = new RealDatePosition(this).refreshed(pref.getCurrentWorkName());
            viewPager.setCurrentItem(0);
            refreshToolbarDateChip();
            if (yearChanged) {
                // טוענים מחדש את הרשימה וגוללים להיום אחרי הטעינה
                FragList.requestScrollToTodayOnReload(wasYearDisplay);
                // Reloads the list; the scroll to today was requested above to run after this
                // reload.
                new TaskList("refreshListData", this, true, TaskList.mListInterfaceListener).execute();
            } else {
                // אין מה לטעון — גוללים להיום מיד
                FragList.scrollListToTodayNow(wasYearDisplay);
            }
        };

        mToolbar.setOnClickListener(goToToday);
        sToolbarDateChip.setOnClickListener(goToToday);
        refreshToolbarDateChip();
    }

    /** לצ'יפ מוצגים מסגרת וחץ חזרה רק כשמוצג חודש שאינו החודש הנוכחי. */
    public static void refreshToolbarDateChip() {
        // The chip is static and null before initActionBar or after onDestroy cleared it.
        if (sToolbarDateChip == null) return;
        try {
            String workName = new com.dorralix.Preferences.MySharedPreferences(
                    sToolbarDateChip.getContext()).getCurrentWorkName();
            java.util.Calendar today = java.util.Calendar.getInstance();
            com.dorralix.Preferences.MySharedPreferences prefs = new com.dorralix.Preferences.MySharedPreferences(
                    sToolbarDateChip.getContext());
            // Stored months are 1-based while Calendar.MONTH is 0-based, hence + 1: in March
            // Calendar.MONTH is 2, so a stored month of 3 counts as today.
            boolean isToday = prefs.getInt(workName + "month") == today.get(java.util.Calendar.MONTH) + 1
                    && prefs.getIntYear(workName + "year") == today.get(java.util.Calendar.YEAR);
            // The current month shows a plain chip; any other month gets an outline and a return
            // arrow hinting that a tap goes back to today.
            if (isToday) {
                sToolbarDateChip.setBackgroundResource(0);
                sToolbarDateChip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                sToolbarDateChip.setBackgroundResource(R.drawable.bg_chip_outline);
                sToolbarDateChip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_keyboard_return_24, 0, 0, 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the work-picker spinner from the current work list and restores the last saved
     * position; mSpinnerWorkPicker must already be set by initActionBar.
     */
    public static void refreshActionBarSpinner(final Context mContext) {
        final MySharedPreferences localPref = new MySharedPreferences(mContext);
        try {
            // If building the adapter fails, adapterSpinner keeps its previous value, which is
            // then attached below.
            adapterSpinner = new ArrayAdapter<>(mContext, R.layout.row_toolbar_spinner_text, AppHelper.getWorkerArray(mContext));
             adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }catch (Exception e){}
        mSpinnerWorkPicker.setAdapter(adapterSpinner);
        mSpinnerWorkPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                try{
                    // Read before the new name is written, so a change of work can be detected
                    // below.
                    String lastWorkName = localPref.getCurrentWorkName();
                    String[] arr = AppHelper.getWorkerArray(mContext);
                    // The worker array is fetched again so position maps to the same list the
                    // adapter was built from.
                    String current = arr[position];
                    localPref.putString("workName", current);
                    //persist selected position to restore later if desired
                    localPref.putInt("spCurrentPosition", position);

                    // Reselecting the same work only updates the chip; the list and clock are not
                    // reloaded.
                    if (current.equals(lastWorkName)){
                        refreshToolbarDateChip();  // acts on the leaf view (null-safe)
                        return;
                    }
                    // יוצאים ממצב בחירה מרובה לפני החלפת עבודה
                    FragList.exitSelectModeIfActive();

                    // צבע שונה לעבודה החדשה — יוצרים את המסך מחדש
                    try {
                        // A work with a different base color than the one this screen was themed
                        // with forces a recreate, which rebuilds every view in the new color; a
                        // color that fails to parse falls through to a normal refresh.
                        final int baseColorNew = Color.parseColor(localPref.getBaseColor(current));
                        boolean recreating = baseColorNew != (mContext instanceof MainActivity
                                ? MainActivity.getThemedColor((MainActivity) mContext) : MyStyle.baseColor)
                                && mContext instanceof Activity;
                        // After recreate nothing else runs here; the new instance loads the list
                        // itself.
                        if (recreating) {
                            ((Activity) mContext).recreate();
                            return;
                        }
                    } catch (Exception e) {}
                    // Refresh Toolbar date, list header and clock fragment when work selection changes
                    refreshToolbarDateChip();
                    FragList.syncHeaderSelection();
                    if (mContext instanceof MainActivity)
                        MainActivity.updateDrawerStatusesOf((MainActivity) mContext);
                    new TaskList("Change action bar spinner work name", mContext, true, TaskList.mListInterfaceListener ).execute();
                    if (FragClock.ON_WORK_CHANGED_LISTENER != null)
                        FragClock.ON_WORK_CHANGED_LISTENER.onWorkStateChanged();//refresh clock fragmnet
                }catch (Exception e){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        try {
            // A saved position outside [0, count) falls back to 0, e.g. a stored 3 with two works
            // selects the first work.
            int savedPos = localPref.getInt("spCurrentPosition");
            int count = (adapterSpinner != null) ? adapterSpinner.getCount() : 0;
            if (savedPos < 0 || savedPos >= count) savedPos = 0;
            mSpinnerWorkPicker.setSelection(savedPos);
        } catch (Exception e) {}
    }

    /**
     * Builds the drawer list; entries made with true are section titles, and onItemClick relies on
     * the exact order of all entries plus the header at position 0.
     */
    public void initDrawerMenu() {
        listSetting = new ArrayList<ModelMenu>();

        // מסכים
        listSetting.add(new ModelMenu(getResources().getString(R.string.list), R.drawable.icn_list));
        listSetting.add(new ModelMenu(getResources().getString(R.string.addManually), R.drawable.icn_adding));

        // ═════ מידע ואבטחה ═════
        listSetting.add(new ModelMenu(getResources().getString(R.string.menu_backup), true));
        // These three entries are also kept in fields so updateDrawerStatuses can set their status
        // lines.
        listSetting.add(menuItemBackup = new ModelMenu(getResources().getString(R.string.backupOrsend), R.drawable.icn_backup));
        listSetting.add(menuItemAutoEmail = new ModelMenu(getResources().getString(R.string.autoEmailDrawer), R.drawable.icn_send_data));
        listSetting.add(new ModelMenu(getResources().getString(R.string.importData), R.drawable.icn_import));

        // הגדרות
        listSetting.add(new ModelMenu(getResources().getString(R.string.menu_setting), true));
        listSetting.add(new ModelMenu(getResources().getString(R.string.wageSetting), R.drawable.icn_setting));
        listSetting.add(menuItemNotification = new ModelMenu(getResources().getString(R.string.notificartion), R.drawable.icn_notification));
        listSetting.add(new ModelMenu(getResources().getString(R.string.settingApp), R.drawable.icn_app_setting));
        listSetting.add(new ModelMenu(getResources().getString(R.string.nfc_tag), R.drawable.icn_nfc));

        // תמיכה ואודות
        listSetting.add(new ModelMenu(getResources().getString(R.string.menu_support), true));
        listSetting.add(new ModelMenu(getResources().getString(R.string.contactUs), R.drawable.icn_contact_us));
        listSetting.add(new ModelMenu(getResources().getString(R.string.rateUs), R.drawable.icn_rate));
        listSetting.add(new ModelMenu(getResources().getString(R.string.shareUs), R.drawable.icn_share));
        listSetting.add(new ModelMenu(getResources().getString(R.string.about), R.drawable.icn_about));

        // יציאה
        listSetting.add(new ModelMenu(getResources().getString(R.string.exit), R.drawable.icn_exit));

        // Initialize drawer / list views BEFORE setting listeners to avoid NPE
        drawer = findViewById(R.id.drawer_layout);
        lvSetting = findViewById(R.id.listSetting);

        lvSetting.setOnItemClickListener(this);

        // Inflate the navigation header
        mNavigationHeader = getLayoutInflater().inflate(R.layout.navigation_header, lvSetting, false);

        // The header view is inflated with the list as parent only for layout params, then
        // attached as a header below.
        mNavigationManager = new NavigationHeaderManager(this, mNavigationHeader);

        // Add it as a non-selectable list header
        lvSetting.addHeaderView(mNavigationHeader, null, false);

        menuAdapter = new AdapterNavigationMenu(listSetting, this);
        lvSetting.setAdapter(menuAdapter);

        // Drawer toggle bound to the toolbar
        toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, 0, 0) {
            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer hides the keyboard and refreshes status lines so they reflect
                // changes made since the last open.
                supportInvalidateOptionsMenu();
                // רענון סטטוסים בזמן פתיחת המגירה
                Utils.hideKeyBoard(MainActivity.this, getSettingListView(MainActivity.this));
                MainActivity.updateDrawerStatusesOf(MainActivity.this);
            }
        };

        drawer.setDrawerListener(toggle);

        // Fills the status lines once so they are set before the first open.
        updateDrawerStatuses();

    }

    /**
     * Creates the NFC dialog early because onResume, onPause and onNewIntent call its manager
     * without a null check.
     */
    public void initNFC(){
        mDialogNfc = new DialogNFC( this, true,
                this );
        mDialogNfc.getNfcManager().onActivityCreate();
    }

    /**
     * Request code for the backup screen; a RESULT_OK from it carries a database file Uri to
     * import.
     */
    private static final int REQ_IMPORT_DB = 230;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (GoogleDriveManager.handleRecoveryResult(requestCode, resultCode)) return;
        try {
            // Gmail authorization result
            if (GmailPermission.handleActivityResult(this, requestCode, resultCode, result)) {
                if (mNavigationManager != null) {
                    mNavigationManager.setUiHeaderToLogout();
                }
                return;
            }

            // Drive sign-in result
            if (requestCode == GoogleDriveManager.RC_SIGN_IN) {
                // Take the pending action before the async result handler runs
                final int afterSignInAction = GoogleDriveManager.consumeAfterSignIn();
                // The sign-in result is delivered through a callback. AFTER_SIGN_IN_BACKUP opens
                // the backup dialog; any other value opens the Drive file list.
                GoogleDriveManager.get().handleSignInResult(result, (success, message) -> {
                    if (success) {
                        if (mNavigationManager != null) mNavigationManager.setUiHeaderToLogout();
                        if (afterSignInAction == GoogleDriveManager.AFTER_SIGN_IN_BACKUP) openBackupActivity(this, FragList.IS_SORTED_BY_COMMENT());
                        else new DialogDriveFiles(this).show();
                    } else {
                        // Failed sign-ins show a toast only when GoogleDriveManager says the
                        // message should be shown.
                        if (GoogleDriveManager.shouldShowSignInError(message)) {
                            Utils.showToast(this,
                                    message, Toast.LENGTH_LONG);
                        }
                    }
                });
                return;
            }
            // Results for request code 32459 are forwarded on the EventBus as an
            // InAppOnActivityResultEvent for its subscribers.
            if (requestCode == 32459) {
                EventBus.getDefault().post(new InAppOnActivityResultEvent(requestCode, resultCode, result));
            } else if (requestCode == REQ_IMPORT_DB && resultCode == RESULT_OK) {
                // Import local database file
                Uri uri = (result == null) ? null : result.getData();
                // A null Uri, from a missing result Intent or data, is handed to
                // resolveFileFromUri as is; a null file means the import failed and a toast is
                // shown.
                File dstFile = backUpDb.resolveFileFromUri(uri);
                if (dstFile == null) {
                    Utils.showToast(this, getResources().getString(R.string.errorImportDatabase), Toast.LENGTH_LONG);
                } else if (backUpDb.importDB(dstFile.getPath(), dstFile)) {
                    // Reset the GPS flag and refresh the date position of every work
                    DbHandler mDbHandler = new DbHandler(this);
                    ArrayList<ClockMath> works = mDbHandler.getAllWorkNames();

                    for (int i = 0; i < works.size(); i++){
                        String workName = works.get(i).getWorkName();

                        pref.putBoolean(workName + "gps", false);

                        new RealDatePosition(this).refreshed(workName);
                    }
                    works.removeAll(works);
                }
            }
            // FirstEnter sees every result not consumed by the returns above, if there is result
            // data.
            if (firstEnter != null && result != null)
                firstEnter.onActivityResult(requestCode, resultCode, result);
        } catch (Exception ignored) {
        }
    }
    /**
     * Back handling shared by onBackPressed and the API 36 callback; each step that acts returns,
     * so one press undoes only one state.
     */
    private void handleBack() {
        // If drawer is open → close it
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // Single handler for onBackPressed/OnBackInvokedCallback:
        // leave multi-select mode, then exit search, then collapse any expanded item.
        if (FragList.exitSelectModeIfActive()) {
            return;
        }
        if (FragList.exitSearchMode()) {
            return;
        }
        if (FragList.collapseExpandedIfAny()) {
            return;
        }

        // If on the list page (0) → go back to the clock page (1)
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
            return;
        }

        // On the clock page → require double back press to exit
        if (isBackPressed) {
            finish();
        } else {
            isBackPressed = true;
            Utils.showToast(this, getResources().getString(R.string.clickAgainToExit));
            // The flag resets after 2000 ms, so two presses further apart than that do not exit.
            new Handler().postDelayed(() -> isBackPressed = false, 2000);
        }
    }

    @SuppressWarnings("DeprecatedIsStillUsed")
    @Override
    @Deprecated // API 36+: הגוף מטופל דרך OnBackInvokedCallback הרשום ב-onCreate
    public void onBackPressed() {
        // On API 36 and above the callback registered in onCreate calls handleBack, so this guard
        // stops back from being handled twice.
        if (Build.VERSION.SDK_INT < 36) handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle adjust its icon to the new configuration.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Sets the shared base color before the layout is built, so initActionBar themes the
            // Toolbar with it; if parsing fails the earlier MyStyle.baseColor stays.
            MyStyle.baseColor = Color.parseColor(new MySharedPreferences(this).getBaseColor());
        }catch (Exception e){}
        setContentView(R.layout.activity_main);
        initNFC();
        initActionBar();
        // Initialize Admob
        AdmobManager2.INSTANCE.init(this);
        // backUpDb and pref are assigned after initActionBar; its goToToday listener reads pref
        // only when tapped, so the order is safe.
        backUpDb = new BackUpDBLocal(this);
        pref = new MySharedPreferences(this);
        firstEnter = new FirstEnter(this);
        viewPager = findViewById(R.id.pager);
        mAdapter = new AdapterPager(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int pageIndex) {
                        // List page: refresh the running clock display
                        if (pageIndex == 0) {
                            FragList.refreshRunningClockDisplay();
                        } else {
                            // Leaving the list exits multi-select
                            FragList.exitSelectModeIfActive();
                        }
                    }
                }
        );

        // Needs mToolbar from initActionBar for the drawer toggle.
        initDrawerMenu();

        // Startup shows the clock page, not the list.
        viewPager.setCurrentItem(1);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // API 36+: back is delivered through an OnBackInvokedCallback
        if (Build.VERSION.SDK_INT >= 36) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::handleBack);
        }

        // Edge-to-Edge: ה-Toolbar מקבל את ה-inset העליון, ה-root את ה-inset התחתון של המקלדת
        // Only apply when a 'root' view exists to avoid NPE from findViewById returning null (e.g. in tests).
        if (findViewById(R.id.root) != null) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, insets) -> {
                // System bars and display cutout are combined so the Toolbar clears both at the
                // top.
                Insets system = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                if (mToolbar != null)
                    mToolbar.setPadding(mToolbar.getPaddingLeft(), system.top, mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
                // Only the keyboard's bottom inset is applied to the root, so content stays above
                // the keyboard.
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), ime.bottom);
                // CONSUMED stops child views from applying the same insets again.
                return WindowInsetsCompat.CONSUMED;
            });
            ViewCompat.requestApplyInsets(findViewById(R.id.root));
        }
    }

    /**
     * Marks the auto-email prompt as seen so the first-run popup will not offer it again, then
     * shows the setup dialog.
     */
    public void openAutoEmailDialog(){
        SharedPrefSettings.AUTO_EMAIL_PROMPTED.set(Boolean.TRUE);
        // close the drawer if open
        if (drawer != null) drawer.closeDrawers();
        try {
            new DialogAutoEmail(this).show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; the superclass result is returned unchanged.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static chip only when it belongs to this instance's layout, so a chip set by
        // another MainActivity instance is left in place.
        if (sToolbarDateChip != null && sToolbarDateChip == findViewById(R.id.toolbarDateChip))
            sToolbarDateChip = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Alignment:
        // Header: 0 (ignored)
        // Content: 1..N
        // Note: ordering below must match adapter items order (index 0 == header position)
        switch (position) {
            case 1: // list — switch to the main list screen
                // close the drawer when opening a screen
                viewPager.setCurrentItem(0);
                drawer.closeDrawers();
                break;
            case 2: // addManually
                App.getInstance().trackEvent("Add manually", "Opened from drawer", "");
                // Opens the manual-entry screen without closing the drawer.
                FragList.openManualActivity(this, null, false, 0, 0, false);
                // Do not close drawer here
                break;
            case 4: // backupOrsend
                openBackupActivity(MainActivity.this, FragList.IS_SORTED_BY_COMMENT());
                break;
            case 5: // autoEmailDrawer
                openAutoEmailDialog();
                break;
            case 6: // importData
                new DialogDriveFiles(this).show();
                break;
            case 8: // wageSetting
                openWorkSettingFragment(this, false);
                break;
            case 9: // notifications
                drawer.closeDrawers();
                new DialogMemo(this).show();
                break;
            case 10: // settingApp
                openAppSettingFragment(this);
                break;
            case 11: // nfc_tag — open NFC read dialog
                // Same setup as the unknown-tag path in onTagRecorded: a new dialog taken through
                // create and resume, because the activity is already resumed.
                mDialogNfc = new DialogNFC(
                        MainActivity.this,
                        true,
                        MainActivity.this
                );
                mDialogNfc.getNfcManager().onActivityCreate();
                mDialogNfc.getNfcManager().onActivityResume();
                mDialogNfc.show();
                break;
            case 13: // contactUs
                startActivity(new Intent(MainActivity.this, Activity_ContactUs.class));
                break;
            case 14: // rateUs
                App.getInstance().trackEvent(AnnaCategory.RATE, "User clicked rate us", "");
                // Opens the app's store page through an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.dorralix.worksclocks")));
                break;
            case 15: // shareUs
                shareApp();
                break;
            case 16: // about
                startActivity(new Intent(MainActivity.this, Activity_About.class));
                break;
            case 17: // finish
                finish();
                break;
        }
    }

    /**
     * Sends the share message through the system chooser; the shared flag is stored once the
     * chooser is started, whether or not the user picks a target.
     */
    public void shareApp() {
        App.getInstance().trackEvent(AnnaCategory.INVITE, "Intent", "App share");
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareMessage));
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.shareUs)));
        pref.putShareApp(true);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new Intent to the NFC manager, so a tag delivered to this running activity
        // reaches the tag listener.
        mDialogNfc.getNfcManager().onActivityNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles its own icon first, so the home id below is reached only when
        // the toggle does not consume it.
        if (toggle.onOptionsItemSelected(item))
            return true;

        int id = item.getItemId();
        // Clicks on R.id.action_bar are consumed with no action.
        if (id == R.id.action_bar)
            return true;

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // NFC is paused before super.onPause, matching the resume after super.onResume.
        mDialogNfc.getNfcManager().onActivityPause();
        super.onPause();
        AdmobManager2.INSTANCE.onPause();
        try {
            // Widgets are refreshed on every pause so they show changes made on this screen;
            // failures are ignored.
            UpdateWidgets.updateWidget(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state restored during creation.
        toggle.syncState();
    }

    @Override
    public void onResume() {
        // Ads resume before super.onResume, mirroring onPause, where they pause after it.
        AdmobManager2.INSTANCE.onResume();
        super.onResume();
        AnalyticsHelper.refreshUserProperties(this);
        // One-time exact-alarm permission prompt
        Permission.maybePromptExactAlarmOnce(this);
        try {
            mNavigationManager.onResume();

            // אתחול ה-spinner בעת חזרה
            refreshActionBarSpinner(this);
            if (adapterSpinner == null) {
                refreshActionBarSpinner(this);
            } else {
                // A non-null adapter means the spinner exists, so the list reloads in place and
                // the clock fragment is told the work state may have changed.
                FragList.requestReloadInPlaceOnce();
                new TaskList("onResume refresh", this, true, TaskList.mListInterfaceListener).execute();
                if (FragClock.ON_WORK_CHANGED_LISTENER != null)
                    FragClock.ON_WORK_CHANGED_LISTENER.onWorkStateChanged();
            }

            // Restart when a refresh was requested or the saved base color
            // differs from the color this screen was themed with.
            if (Utils.NEED_TO_REFRESH_APPLICATION) {
                Utils.NEED_TO_REFRESH_APPLICATION = false;
                Utils.restartActivity(this);
            } else {
                // compare prefs to the themed color
                try {
                    int prefColor = Color.parseColor(pref.getBaseColor());
                    if (prefColor != mThemedColor) {
                        Utils.restartActivity(this);
                    }
                } catch (Exception ignored) {
                }
            }
            // Runs after the possible restart is requested; the popup itself checks isFinishing
            // before showing.
            maybeShowAutoEmailFirstRunPopup();
        }
        catch (Exception e){e.printStackTrace();}
        // Outside the try, so NFC still resumes if anything above throws.
        mDialogNfc.getNfcManager().onActivityResume();
    }

    /**
     * One-time popup (Drive-logged-in only): offers the auto-email setup when no work has
     * auto-email enabled.
     */
    private void maybeShowAutoEmailFirstRunPopup() {
        // Shows the auto-email setup at most once per stored flag and only after a Drive login;
        // the flag is set before the enabled check, so a user who already has auto-email is never
        // asked later.
        BaseSharedPrefSettings.BooleanPreference prompted = SharedPrefSettings.AUTO_EMAIL_PROMPTED;
        if (prompted.get()) return;
        if (!GoogleDriveManager.get().isLoggedIn()) return;
        prompted.set(Boolean.TRUE);
        if (App.anyAutoEmailEnabled(this)) return;
        // Posted so the dialog opens after onResume returns, and is skipped if the activity is
        // already finishing.
        new Handler().post(() -> {
            try {
                if (!isFinishing()) new DialogAutoEmail(this).show();
            } catch (Exception ignored) {}
        });
    }


    /**
     * Shows the contextual selection bar in the Toolbar when {@code isActive},
     * and the regular Toolbar content otherwise.
     */
    public void showSelectionBar(boolean isActive, int count) {
        // Does nothing before initActionBar has set the Toolbar.
        if (mToolbar == null) return;
        if (mSelectionContextBar != null) {
            mSelectionContextBar.setVisibility(isActive ? View.VISIBLE : View.GONE);
            // The bar takes the current base color each time it is shown, so it matches a work's
            // color after a switch.
            if (isActive)
                mSelectionContextBar.setBackgroundColor(MyStyle.baseColor);
        }
        if (sToolbarDateChip != null)
            sToolbarDateChip.setVisibility(isActive ? View.GONE : View.VISIBLE);
        if (mSpinnerWorkPicker != null)
            mSpinnerWorkPicker.setVisibility(isActive ? View.GONE : View.VISIBLE);
        // With the indicator disabled and the icon cleared, the Toolbar's navigation spot stays
        // empty during selection; turning selection off enables the indicator again.
        if (toggle != null)
            toggle.setDrawerIndicatorEnabled(!isActive);
        if (isActive && mToolbar != null)
            mToolbar.setNavigationIcon(null);
        // נועלים את המגירה במצב בחירה
        if (drawer != null)
            drawer.setDrawerLockMode(isActive ? androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED);
        // The count text is updated only while active; when inactive the bar is hidden and its
        // text is left as it was.
        if (isActive && mTxSelectCount != null)
            mTxSelectCount.setText(getString(R.string.nSelected, count));
    }

}
