/*
 * Drives a per-work dialog that sets up a scheduled email report: recipients and attachment format
 * on step 1, schedule and send time on step 2, and a read-only summary once saved. All form state
 * lives in fields loaded from MySharedPreferences in the constructor; every change handler then
 * calls the apply/update methods, which recompute visibility, styling, the summary sentence and
 * button states from those fields. Save and Send-now first write the form back with
 * persistSettings, because enableAutoSend and GmailSender read recipients from stored preferences
 * rather than from the form. Send-now runs a four-step progress display and a shared cooldown
 * counter.
 */
package com.dorralix.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.CustomViews.RecipientsEditor;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.backup.BackUpExcel;
import com.dorralix.backup.BackUpText;
import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.google_drive.GmailPermission;
import com.dorralix.google_drive.GmailSender;
import com.dorralix.google_drive.GoogleDriveManager;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.ScheduleChips;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Auto-email report configuration: recipients, schedule (day of month / weekly) and send time.
 */
public class DialogAutoEmail extends Dialog {

    /**
     * Host activity used for resources, theme attributes, toasts and the Gmail and scheduling
     * helpers; its preferences and the current work name are read once at construction.
     */
    private final Activity activity;
    private final MySharedPreferences workPref;
    private final String workName;

    private LinearLayout emailList;
    private Button btnAddEmail;
    private CheckBox cbSendSelf;
    private MaterialToggle swRemember;
    private View loginSection;
    private View progressBox;
    /**
     * Dots and spinners are parallel arrays indexed by send step (0 permission and network, 1
     * building the report, 2 sending, 3 done); setStep relies on both having the same length.
     */
    private ImageView[] dots;
    private ProgressBar[] spins;
    private Button btnSave;
    private ImageButton btnSendNow;
    /**
     * True only while GmailSender.send is in flight; sendNow returns immediately while it is set,
     * so repeated taps cannot start a second send.
     */
    private boolean isSending = false;
    private TimePicker hourPicker;

    // 4-step send progress states
    private static final int IDLE = 0, ACTIVE = 1, DONE = 2, FAIL = 3;
    /**
     * Fixed colours for finished and failed progress steps, independent of the brand colour.
     */
    private static final int C_GREEN = 0xFF4CAF50;
    private static final int C_RED = 0xFFF44336;

    /**
     * Owns the editable recipient rows and the send-self checkbox; its change callback refreshes
     * the summary and the Next and Send-now states.
     */
    private RecipientsEditor recipients;

    private View pgStep1;
    private View pgSummary;
    private View stepsBar;
    private View gateNote;
    private View gateOverlay;       // scrim over the wizard
    private View structRow;
    private View wizConn;
    private TextView wizDot1, wizDot2, wizLbl1, wizLbl2;

    // Schedule
    private View schedSection;
    private TextView[] dayCells;
    private LinearLayout dayGrid;
    private View dayNote;
    private LinearLayout weekRow;
    private TextView[] weekCells;
    private TextView summaryText;
    private TextView monthEndNote;
    private View hourRow;
    /**
     * Schedule option cards, where the array index is stored directly as schedMode, so their order
     * (month start, month end, day of month, weekly) must match the SharedPrefSettings SCHED_
     * constants compared in the switches below.
     */
    private View[] optCards;
    /**
     * schedDay is a day from 1 to 28 and schedWeekday a Calendar day-of-week value, used to index
     * DateFormatSymbols.getWeekdays(); sendHour and sendMinute mirror the 24-hour picker.
     */
    private int schedMode;
    private int schedDay;
    private int schedWeekday;
    private int sendHour;
    private int sendMinute;
    /**
     * Format cards work the same way as the schedule cards: the index becomes emailFormat, so
     * index 1 (the text card) has to equal SharedPrefSettings.FORMAT_TEXT.
     */
    private View[] formatCards;
    private int emailFormat;

    // Summary card
    private TextView sumTo, sumFormat, sumWhen, sumSentence, offNote;
    private Button btnNext, btnBack, btnEdit;
    private ImageButton btnClose;

    /**
     * Which wizard page is visible; applyWizView turns this single value into every page, button
     * and gate visibility.
     */
    private int wizView = VIEW_STEP1;
    private static final int VIEW_STEP1 = 0, VIEW_STEP2 = 1, VIEW_SUMMARY = 2;

    /**
     * After five send attempts the next sends are refused for 60 seconds.
     */
    private static final int SENDS_BEFORE_COOLDOWN = 5;
    private static final long COOLDOWN_MS = 60_000L;
    /**
     * These counters are static, so the limit is shared by every instance of the dialog in the
     * process, and reopening the dialog does not reset it.
     */
    private static int sendsSinceCooldown = 0;
    private static long cooldownUntilMs = 0;

    /**
     * Builds the whole UI up front; show() may still refuse to display it when no work is
     * selected.
     */
    public DialogAutoEmail(Activity activity) {
        super(activity);
        this.activity = activity;
        workPref = new MySharedPreferences(activity);
        workName = workPref.getCurrentWorkName();

        // The title feature has to be requested before setContentView, and the transparent window
        // background lets the layout's own rounded background show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_auto_email, null, false);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        emailList = view.findViewById(R.id.autoEmail_emailList);
        btnAddEmail = view.findViewById(R.id.autoEmail_btnAddEmail);
        cbSendSelf = view.findViewById(R.id.autoEmail_checkSendSelf);
        swRemember = view.findViewById(R.id.autoEmail_switchRemember);
        loginSection = view.findViewById(R.id.autoEmail_loginSection);
        progressBox = view.findViewById(R.id.autoEmail_progress);
        // Step views are gathered in order 1 to 4, so array index i matches progress step i used
        // by setStep.
        dots = new ImageView[]{
                view.findViewById(R.id.autoEmail_step1_dot), view.findViewById(R.id.autoEmail_step2_dot),
                view.findViewById(R.id.autoEmail_step3_dot), view.findViewById(R.id.autoEmail_step4_dot)};
        spins = new ProgressBar[]{
                view.findViewById(R.id.autoEmail_step1_spin), view.findViewById(R.id.autoEmail_step2_spin),
                view.findViewById(R.id.autoEmail_step3_spin), view.findViewById(R.id.autoEmail_step4_spin)};

        pgStep1 = view.findViewById(R.id.autoEmail_pgStep1);
        pgSummary = view.findViewById(R.id.autoEmail_pgSummary);
        stepsBar = view.findViewById(R.id.autoEmail_stepsBar);
        gateNote = view.findViewById(R.id.autoEmail_gateNote);
        gateOverlay = view.findViewById(R.id.autoEmail_gateOverlay);
        structRow = view.findViewById(R.id.autoEmail_reportStructure);
        wizConn = view.findViewById(R.id.autoEmail_wizConn);
        wizDot1 = view.findViewById(R.id.autoEmail_wizDot1);
        wizDot2 = view.findViewById(R.id.autoEmail_wizDot2);
        wizLbl1 = view.findViewById(R.id.autoEmail_wizLbl1);
        wizLbl2 = view.findViewById(R.id.autoEmail_wizLbl2);
        sumTo = view.findViewById(R.id.autoEmail_sumTo);
        sumFormat = view.findViewById(R.id.autoEmail_sumFormat);
        sumWhen = view.findViewById(R.id.autoEmail_sumWhen);
        sumSentence = view.findViewById(R.id.autoEmail_sumSentence);
        offNote = view.findViewById(R.id.autoEmail_offNote);
        btnNext = view.findViewById(R.id.autoEmail_btnNext);
        btnBack = view.findViewById(R.id.autoEmail_btnBack);
        btnEdit = view.findViewById(R.id.autoEmail_btnEdit);
        btnSave = view.findViewById(R.id.autoEmail_btnSave);
        btnSendNow = view.findViewById(R.id.autoEmail_btnSendNow);
        btnClose = view.findViewById(R.id.autoEmail_btnClose);

        Button btnLogin = view.findViewById(R.id.autoEmail_btnLogin);
        // apply the chosen brand color imperatively
        btnLogin.setTextColor(MyStyle.baseColor);
        btnAddEmail.setTextColor(MyStyle.baseColor);
        // Must run after btnNext, cbSendSelf and swRemember are found, because it styles those
        // fields as well as the Save button.
        applyAccentStyling(view, btnSave);
        btnSendNow.setBackground(MyStyle.getCircleDrawable(MyStyle.baseColor));
        btnSendNow.setColorFilter(Color.WHITE);

        TextView message = view.findViewById(R.id.autoEmail_message);
        if (workName != null && !workName.isEmpty()) {
            message.setText(activity.getString(R.string.autoEmailForWork, workName));
        }

        // The recipients editor is created before initScheduleUi, so its callback can fire while
        // summaryText is still null; updateSummary checks for that.
        recipients = new RecipientsEditor(activity, emailList, btnAddEmail, cbSendSelf,
                () -> { updateSummary(); updateNextEnabled(); updateSendNowEnabled(); });
        recipients.loadFrom(workPref, workName);

        // The saved enabled flag is applied before the listener is attached below, so loading it
        // does not run onMasterToggle.
        swRemember.setChecked(workPref.getAutoEmailEnabled(workName));
        initScheduleUi(view);
        initFormatUi(view);

        swRemember.setOnCheckedChangeListener((buttonView, isChecked) -> onMasterToggle(isChecked));

        refreshLoginState();
        // Every progress step starts idle; the progress box itself is shown only once a send
        // begins.
        for (int i = 0; i < 4; i++) setStep(i, IDLE);

        // After the consent flow, refreshLoginState runs again so the login prompt disappears once
        // the send scope is granted.
        btnLogin.setOnClickListener(v -> GmailPermission.ensure(activity, "autoEmailEnable",
                this::refreshLoginState));
        btnSave.setOnClickListener(v -> onSave());
        btnSendNow.setOnClickListener(v -> sendNow());
        btnNext.setOnClickListener(v -> { wizView = VIEW_STEP2; applyWizView(); });
        btnBack.setOnClickListener(v -> { wizView = VIEW_STEP1; applyWizView(); });
        btnEdit.setOnClickListener(v -> { wizView = VIEW_STEP1; applyWizView(); });
        btnClose.setOnClickListener(v -> dismiss());
        // Opens the report-structure settings for the currently selected format (Excel or text).
        structRow.setOnClickListener(v -> MainActivity.openExcelSettingFragment(activity, 0, emailFormat));

        // Resume: an already configured report reopens on the summary; a fresh setup starts at
        // step 1.
        wizView = isConfigured() ? VIEW_SUMMARY : VIEW_STEP1;
        // Sets visibility, gate and button states for the starting page; without this call every
        // page would keep its layout default.
        applyWizView();
    }

    /** Only shows when a current work exists; otherwise a toast explains why. */
    @Override
    public void show() {
        // A null or empty work name means no per-work preference keys can be used, so the dialog
        // explains this in a toast and stays hidden.
        if (workName == null || workName.isEmpty()) {
            Utils.showToast(activity, activity.getString(R.string.autoEmailNoWork));
            return;
        }
        super.show();
    }

    /**
     * Locale of the activity's resources, used for weekday names and the next-send text instead of
     * the JVM default.
     */
    private Locale appLocale() {
        return activity.getResources().getConfiguration().locale;
    }

    /** Applies the brand color to the static views of the dialog. */
    private void applyAccentStyling(View root, Button save) {
        // One brand colour is used for the icon circle, filled buttons, summary check and title,
        // the checkbox tint and the toggle.
        final int color = MyStyle.baseColor;

        // soft circle under the header icon; `mutated` so the shared drawable is not recolored
        View bell = root.findViewById(R.id.autoEmail_headerIconBox);
        // Drawables from the same resource share state, so each one is mutated before recolouring;
        // otherwise setting the Save colour would also change every other user of
        // bg_filled_button.
        GradientDrawable circle = (GradientDrawable) mutated(R.drawable.bg_icon_circle);
        // Alpha 38 of 255 gives roughly 15% opacity, for example brand 0xFF4CAF50 becomes
        // 0x264CAF50 through withAlpha.
        circle.setColor(withAlpha(color, 38));
        bell.setBackground(circle);
        ((ImageView) root.findViewById(R.id.autoEmail_headerIcon)).setColorFilter(color);

        GradientDrawable filled = (GradientDrawable) mutated(R.drawable.bg_filled_button);
        filled.setColor(color);
        save.setBackground(filled);

        GradientDrawable next = (GradientDrawable) mutated(R.drawable.bg_filled_button);
        next.setColor(color);
        btnNext.setBackground(next);

        ((ImageView) root.findViewById(R.id.autoEmail_sumCheck)).setColorFilter(color);
        ((TextView) root.findViewById(R.id.autoEmail_sumTitle)).setTextColor(color);

        // Checked state uses the brand colour; the empty state set matches every other state and
        // falls back to the theme icon colour.
        CompoundButtonCompat.setButtonTintList(cbSendSelf, new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{color, attrColor(R.attr.icon_color)}));

        // the filled pill toggle takes the brand color
        swRemember.setAccentColor(color);
    }

    /**
     * Highlights only the card whose index equals emailFormat and resets the others to the outline
     * style.
     */
    private void applyFormatMode() {
        for (int i = 0; i < formatCards.length; i++) {
            styleTab(formatCards[i], emailFormat == i);
        }
    }

    /** While the master toggle is off the wizard content is muted and a scrim overlay blocks
     *  interaction. Send-now stays usable; Save requires the master toggle on. */
    private void applyGate() {
        boolean on = swRemember.isChecked();
        // Gating applies only to the wizard pages; on the summary the master toggle directly
        // enables or disables sending, so nothing there is dimmed.
        boolean gated = !on && wizView != VIEW_SUMMARY;
        gateNote.setVisibility(gated ? View.VISIBLE : View.GONE);
        gateOverlay.setVisibility(gated ? View.VISIBLE : View.GONE);
        refreshLoginState();
        float a = gated ? 0.38f : 1f;
        pgStep1.setAlpha(a);
        schedSection.setAlpha(a);
        stepsBar.setAlpha(a);
        // Save depends on the toggle on every page, while Send-now is not touched here.
        btnSave.setEnabled(on);
        btnSave.setAlpha(on ? 1f : 0.38f);
    }

    /**
     * Single refresh for any schedule change: card highlight, which pickers are visible, selected
     * day or weekday, picker time and summary sentence.
     */
    private void applySchedMode() {
        // Mode and card index are the same number, so exactly one card is selected when schedMode
        // is 0 to 3.
        for (int i = 0; i < optCards.length; i++) styleTab(optCards[i], schedMode == i);
        boolean monthDay = schedMode == SharedPrefSettings.SCHED_MONTH_DAY;
        boolean weekly = schedMode == SharedPrefSettings.SCHED_WEEKLY;
        boolean monthEnd = schedMode == SharedPrefSettings.SCHED_MONTH_END;

        dayGrid.setVisibility(monthDay ? View.VISIBLE : View.GONE);
        dayNote.setVisibility(monthDay ? View.VISIBLE : View.GONE);
        weekRow.setVisibility(weekly ? View.VISIBLE : View.GONE);
        // Month-end sends hide the time picker and show a note instead, matching
        // buildSummarySentence, which leaves the time out of the month-end text.
        hourRow.setVisibility(monthEnd ? View.GONE : View.VISIBLE);
        monthEndNote.setVisibility(monthEnd ? View.VISIBLE : View.GONE);

        if (monthDay) {
            // Day i sits at dayCells[i - 1]; a stored schedDay outside 1 to 28 leaves no cell
            // highlighted.
            for (int i = 1; i <= 28; i++) styleDayCell(dayCells[i - 1], i == schedDay);
        }
        // Each week chip carries its Calendar day-of-week in its tag, set by ScheduleChips, and is
        // compared with schedWeekday.
        if (weekly) for (TextView cell : weekCells) styleWeekCell(cell, (int) cell.getTag() == schedWeekday);
        // Pushes the stored time back into the picker before the summary sentence is rebuilt.
        updateHour();
        updateSummary();
    }

    /**
     * Every page change goes through here: it sets which page and buttons show, restyles the
     * header dots, refreshes the text of the shown page and then reapplies the gate and button
     * enablement.
     */
    private void applyWizView() {
        boolean showSteps = wizView != VIEW_SUMMARY;
        stepsBar.setVisibility(showSteps ? View.VISIBLE : View.GONE);
        pgStep1.setVisibility(wizView == VIEW_STEP1 ? View.VISIBLE : View.GONE);
        schedSection.setVisibility(wizView == VIEW_STEP2 ? View.VISIBLE : View.GONE);
        pgSummary.setVisibility(wizView == VIEW_SUMMARY ? View.VISIBLE : View.GONE);
        btnNext.setVisibility(wizView == VIEW_STEP1 ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(wizView == VIEW_STEP2 ? View.VISIBLE : View.GONE);
        btnSave.setVisibility(wizView == VIEW_STEP2 ? View.VISIBLE : View.GONE);
        btnEdit.setVisibility(wizView == VIEW_SUMMARY ? View.VISIBLE : View.GONE);
        btnClose.setVisibility(wizView == VIEW_SUMMARY ? View.VISIBLE : View.GONE);
        // send-now is hidden on the schedule step
        btnSendNow.setVisibility(wizView == VIEW_STEP2 ? View.GONE : View.VISIBLE);
        styleWizardDots();
        // Only the visible page's text is rebuilt, so summary values always reflect the current
        // fields when that page appears.
        if (wizView == VIEW_SUMMARY) updateSummaryCard();
        if (wizView == VIEW_STEP2) updateSummary();

        // Gate and buttons come last because they depend on the wizView value just applied.
        applyGate();
        updateNextEnabled();
        updateSendNowEnabled();
    }

    /**
     * Resolves a theme attribute, following references, and returns its data word; callers pass
     * colour attributes, so this is the ARGB colour.
     */
    private int attrColor(int attr) {
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(attr, tv, true);
        return tv.data;
    }

    /**
     * Creates 28 cells in 4 rows of 7, so day-of-month choices stop at 28 and exist in every
     * month; cells share row width equally through weight 1.
     */
    private void buildDayGrid() {
        dayCells = new TextView[28];
        int day = 0;
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a 4 dp top gap.
            if (row > 0) lp.topMargin = dp(4);
            for (int col = 0; col < 7; col++) {
                day++;
                TextView cell = new TextView(activity);
                cell.setText(String.valueOf(day));
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(12);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, dp(30), 1f);
                // The lambda needs an effectively final copy of the running day counter; capturing
                // day itself would not compile.
                int d = day;
                cell.setOnClickListener(v -> {
                    schedDay = d;
                    applySchedMode();
                });
                dayCells[day - 1] = cell;
                line.addView(cell, cp);
            }
            dayGrid.addView(line, lp);
        }
    }

    /** Readable one-line description of the report. */
    private String buildSummarySentence() {
        // The list starts from the editor's current, unsaved entries, so the sentence reflects
        // what is typed before Save.
        ArrayList<String> emails = recipients.collectEmails();
        // The user's own address is appended when send-self is checked, trimmed, and skipped when
        // blank or already in the list.
        if (cbSendSelf.isChecked()) {
            String self = SharedPrefSettings.EMAIL.get();
            if (self != null && !self.trim().isEmpty() && !emails.contains(self.trim())) {
                emails.add(self.trim());
            }
        }
        if (emails.isEmpty()) {
            return activity.getString(R.string.autoEmailSummaryNoRecipients);
        }
        String to = TextUtils.join(", ", emails);
        // The range is taken for the next scheduled run from now, so the sentence names the period
        // the next email will cover.
        AutoEmailSchedule.Config cfg = new AutoEmailSchedule.Config(
                schedMode, schedDay, schedWeekday, sendHour, sendMinute);
        AutoEmailSchedule.Range range = AutoEmailSchedule.reportRange(
                cfg, AutoEmailSchedule.nextOccurrence(cfg, Calendar.getInstance()));
        String rangeLabel = range.label();
        // Time comes from AutoEmailSchedule.effectiveHour and effectiveMinute rather than the raw
        // fields, giving the time the schedule will really use; for example 9 and 5 format as
        // "09:05".
        String time = String.format(Locale.getDefault(), "%02d:%02d",
                AutoEmailSchedule.effectiveHour(cfg),
                AutoEmailSchedule.effectiveMinute(cfg));
        switch (schedMode) {
            case SharedPrefSettings.SCHED_MONTH_END:
                return activity.getString(R.string.autoEmailSummaryMonthEnd, rangeLabel, to);
            case SharedPrefSettings.SCHED_MONTH_DAY:
                return activity.getString(R.string.autoEmailSummaryMonthDay, schedDay, time, rangeLabel, to);
            case SharedPrefSettings.SCHED_WEEKLY:
                // getWeekdays() is indexed by Calendar day constants with slot 0 empty, so
                // schedWeekday must be 1 to 7.
                String day = new DateFormatSymbols(appLocale()).getWeekdays()[schedWeekday];
                return activity.getString(R.string.autoEmailSummaryWeekly, day, time, rangeLabel, to);
            default:
                return activity.getString(R.string.autoEmailSummaryMonthStart, time, rangeLabel, to);
        }
    }

    /**
     * Chips come from ScheduleChips, which also tags each chip with its day; clicking a chip
     * stores that day and refreshes the schedule UI.
     */
    private void buildWeekRow() {
        weekCells = ScheduleChips.buildWeekChips(activity, weekRow);
        for (TextView cell : weekCells) {
            int dayOfWeek = (int) cell.getTag(); // day-of-week tag set by ScheduleChips
            cell.setOnClickListener(v -> {
                schedWeekday = dayOfWeek;
                applySchedMode();
            });
        }
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(30) is 82.5 and rounds to 83.
     */
    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The single "turn on" action, used by the master toggle on the summary and by Save.
     * Requires recipients and the Gmail send scope; otherwise nothing is enabled.
     */
    private boolean enableAutoSend() {
        // Recipients are resolved from stored preferences, so callers must persist the form first,
        // as onSave does.
        if (GmailSender.resolveRecipients(activity, workName).length == 0) {
            Utils.showToast(activity, activity.getString(R.string.autoEmailNoRecipients));
            return false;
        }
        // Without the Gmail send scope it starts the consent flow and closes the dialog, returning
        // false so the caller stops before showing a summary.
        if (!GoogleDriveManager.get().hasGmailSendScope(activity)) {
            GmailPermission.ensure(activity, "autoEmailEnable", workName, null, null);
            dismiss();
            return false;
        }
        // Enabling writes the flag, records a starting last-sent baseline and then asks App to
        // schedule both the general and this work's auto-email jobs.
        workPref.putAutoEmailEnabled(workName, true);
        AutoEmailSchedule.baselineLastSent(workPref, workName);
        App.scheduleAutoEmail(activity);
        App.scheduleAutoEmailForWork(activity, workName);
        return true;
    }

    /**
     * Shows the dot with a mutated filled background in the given colour and the given icon; used
     * for the done and failed states.
     */
    private void fillStepDot(ImageView dot, int color, int icon) {
        dot.setVisibility(View.VISIBLE);
        GradientDrawable gd = (GradientDrawable) mutated(R.drawable.bg_step_filled);
        gd.setColor(color);
        dot.setBackground(gd);
        dot.setImageResource(icon);
    }

    /**
     * Reads the stored format, wires each card to store its index, then highlights the current
     * one.
     */
    private void initFormatUi(View v) {
        emailFormat = workPref.getAutoEmailFormat(workName);
        View excel = v.findViewById(R.id.autoEmail_optFormatExcel);
        View text = v.findViewById(R.id.autoEmail_optFormatText);
        formatCards = new View[]{excel, text};
        for (int i = 0; i < formatCards.length; i++) {
            // Copies the loop index into a final local so each click listener keeps its own format
            // value.
            final int format = i;
            formatCards[i].setOnClickListener(vw -> {
                emailFormat = format;
                applyFormatMode();
            });
        }
        applyFormatMode();
    }

    /**
     * Looks up the schedule views, loads the five stored schedule values, builds the day grid and
     * week row and wires the cards and the time picker; it finishes with applySchedMode so the UI
     * matches the stored values.
     */
    private void initScheduleUi(View v) {
        schedSection = v.findViewById(R.id.autoEmail_schedSection);
        dayGrid = v.findViewById(R.id.autoEmail_dayGrid);
        weekRow = v.findViewById(R.id.autoEmail_weekRow);
        dayNote = v.findViewById(R.id.autoEmail_dayNote);
        hourRow = v.findViewById(R.id.autoEmail_hourRow);
        hourPicker = v.findViewById(R.id.autoEmail_hourPicker);
        Utils.applyAppFontToPicker(hourPicker);
        monthEndNote = v.findViewById(R.id.autoEmail_monthEndNote);
        summaryText = v.findViewById(R.id.autoEmail_summary);
        // Order here fixes which mode number each card stands for; see the optCards field.
        optCards = new View[]{
                v.findViewById(R.id.autoEmail_optMonthStart),
                v.findViewById(R.id.autoEmail_optMonthEnd),
                v.findViewById(R.id.autoEmail_optMonthDay),
                v.findViewById(R.id.autoEmail_optWeekly)};
        // All schedule fields are loaded before the grids are built and applySchedMode runs, which
        // read them.
        schedMode = workPref.getAutoEmailSchedMode(workName);
        schedDay = workPref.getAutoEmailDayOfMonth(workName);
        schedWeekday = workPref.getAutoEmailWeekday(workName);
        sendHour = workPref.getAutoEmailHour(workName);
        sendMinute = workPref.getAutoEmailMinute(workName);
        TextView dayNoteView = v.findViewById(R.id.autoEmail_dayNote);
        dayNoteView.setTextColor(MyStyle.baseColor);

        buildDayGrid();
        buildWeekRow();
        for (int i = 0; i < optCards.length; i++) {
            final int mode = i;
            optCards[i].setOnClickListener(vw -> {
                schedMode = mode;
                applySchedMode();
            });
        }
        // The picker is set to 24-hour view before the stored hour is applied, so values 0 to 23
        // show as they are.
        hourPicker.setIs24HourView(true);
        hourPicker.setCurrentHour(sendHour);
        hourPicker.setCurrentMinute(sendMinute);
        // Time changes update the fields and the summary only; nothing is saved until
        // persistSettings.
        hourPicker.setOnTimeChangedListener((tp, hour, minute) -> {
            sendHour = hour;
            sendMinute = minute;
            updateSummary();
        });
        // Applies mode visibility and selection for the loaded values, which also fills
        // summaryText for the first time.
        applySchedMode();
    }

    /**
     * A report counts as configured only when it is enabled and stored preferences yield at least
     * one recipient; this picks the summary as the starting page.
     */
    private boolean isConfigured() {
        return workPref.getAutoEmailEnabled(workName)
                && GmailSender.resolveRecipients(activity, workName).length > 0;
    }

    /** Resource drawables are shared instances — color the mutated() copy. */
    private Drawable mutated(int res) {
        return ContextCompat.getDrawable(activity, res).mutate();
    }

    /**
     * Master toggle. On the summary screen it enables or disables the saved auto-send; on the
     * wizard screens it only updates the gate (the actual enable happens in {@link #onSave}).
     */
    private void onMasterToggle(boolean checked) {
        // On the summary the toggle acts at once on saved state; on wizard pages it only changes
        // the gate, and nothing is stored until Save.
        if (wizView == VIEW_SUMMARY) {
            if (checked) {
                // When enabling fails (no recipients, or consent was started and the dialog
                // dismissed), the summary card is left as it is.
                if (!enableAutoSend()) return;
            } else {
                // Switching off clears the flag and cancels only this work's scheduled job.
                workPref.putAutoEmailEnabled(workName, false);
                App.cancelAutoEmailForWork(activity, workName);
            }
            updateSummaryCard();
        } else {
            applyGate();
            updateNextEnabled();
            updateSendNowEnabled();
        }
    }

    // ── actions ───────────────────────────────────────────────────────
    private void onSave() {
        // Form values are written first so the enabled-branch checks and the scheduler read the
        // new recipients and schedule.
        persistSettings();
        // With the master toggle off, Save stores the settings, disables sending, cancels this
        // work's job and closes.
        if (!swRemember.isChecked()) {
            workPref.putAutoEmailEnabled(workName, false);
            App.cancelAutoEmailForWork(activity, workName);
            AnalyticsHelper.refreshUserProperties(activity);
            dismiss();
            return;
        }
        // If enabling fails the dialog stays on the current page, or has already been dismissed by
        // the consent path.
        if (!enableAutoSend()) return;
        AnalyticsHelper.refreshUserProperties(activity);
        Utils.showToast(activity, activity.getString(R.string.autoEmailEnabled));
        // After a successful enable the dialog moves to the summary instead of closing, so the
        // user sees what was scheduled.
        wizView = VIEW_SUMMARY;
        applyWizView();
    }

    /** Save the current form state without sending or auto-enabling anything — shared by
     * Save and Send-now. */
    private void persistSettings() {
        // Clearing focus makes the picker commit a value still being typed before its hour and
        // minute are read.
        hourPicker.clearFocus();
        sendHour = hourPicker.getCurrentHour();
        sendMinute = hourPicker.getCurrentMinute();
        // Recipients, schedule fields and format are all stored under this work's name.
        recipients.persistTo(workPref, workName);
        workPref.putAutoEmailSchedMode(workName, schedMode);
        workPref.putAutoEmailDayOfMonth(workName, schedDay);
        workPref.putAutoEmailWeekday(workName, schedWeekday);
        workPref.putAutoEmailHour(workName, sendHour);
        workPref.putAutoEmailMinute(workName, sendMinute);
        workPref.putAutoEmailFormat(workName, emailFormat);
    }

    /** Counts sends and starts a one-minute cooldown after every few of them. */
    private void registerSendAttempt() {
        // Every fifth attempt resets the counter and sets the cooldown end to now plus 60 seconds;
        // attempts are counted just before the email is handed to GmailSender.
        sendsSinceCooldown++;
        // The counter is reset here, so the next cooldown again needs five further attempts.
        if (sendsSinceCooldown >= SENDS_BEFORE_COOLDOWN) {
            sendsSinceCooldown = 0;
            cooldownUntilMs = System.currentTimeMillis() + COOLDOWN_MS;
        }
    }

    /** Send the latest report right now to the configured recipients, bypassing the schedule.
     * The recipient list is confirmed before sending. */
    private void sendNow() {
        // A tap during an in-flight send is ignored without any message.
        if (isSending) return;
        // Remaining cooldown is shown rounded up to whole seconds: with 59,400 ms left, 59,400 /
        // 1000 is 59, plus 1 gives 60.
        long cooldownLeft = cooldownUntilMs - System.currentTimeMillis();
        if (cooldownLeft > 0) {
            Utils.showToast(activity, activity.getString(
                    R.string.autoEmailCooldownWait, (int) (cooldownLeft / 1000) + 1));
            return;
        }
        // Storing first means resolveRecipients and the later report use what is on screen, not
        // what was last saved.
        persistSettings(); // recipients + attachment format take effect
        // Recipients are resolved after persisting, so they include any send-self address
        // GmailSender adds, and the same array goes to the confirmation text and the send.
        String[] recipients = GmailSender.resolveRecipients(activity, workName);
        if (recipients.length == 0) {
            Utils.showToast(activity, activity.getString(R.string.autoEmailNoRecipients));
            return;
        }
        // Sending starts only from the dialog's OK action; cancel passes null and does nothing.
        new DialogConfirm(activity, R.drawable.ic_auto_email_mail,
                activity.getString(R.string.autoEmailSendNow),
                activity.getString(R.string.autoEmailSendConfirmMessage, TextUtils.join(", ", recipients)),
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel),
                () -> proceedSend(recipients),
                null).show();
    }

    /**
     * Runs the send in four visible steps, each marked failed where it stops; steps 0 and 1 run
     * synchronously and step 2 finishes in GmailSender's callback.
     */
    private void proceedSend(String[] recipients) {
        progressBox.setVisibility(View.VISIBLE);
        // All steps are reset first so a repeat send does not show marks left from the previous
        // attempt.
        for (int i = 0; i < 4; i++) setStep(i, IDLE);
        setStep(0, ACTIVE);
        // Gmail send scope check → consent if missing
        if (!GoogleDriveManager.get().hasGmailSendScope(activity)) {
            setStep(0, FAIL);
            GmailPermission.ensure(activity, "sendNow", null);
            return;
        }
        // No network fails step 0 with a toast, before any report file is built.
        if (!Utils.isNetworkAvailable(activity)) {
            setStep(0, FAIL);
            Utils.showToast(activity, activity.getString(R.string.no_internet_try_again));
            return;
        }
        // Step 0 is complete once the scope and network checks pass; building the report is step
        // 1.
        setStep(0, DONE);
        setStep(1, ACTIVE);
        // Build the report attachment for the current range
        AutoEmailSchedule.Config cfg = new AutoEmailSchedule.Config(
                schedMode, schedDay, schedWeekday, sendHour, sendMinute);
        // Unlike the summary, the range is taken from now, so Send-now covers the period that ends
        // with the current time instead of the next scheduled period.
        AutoEmailSchedule.Range range = AutoEmailSchedule.reportRange(cfg, Calendar.getInstance());
        // Text format builds a text file and any other format builds an Excel file; both cover
        // from-day/month/year to to-day/month/year, and the builder is created for the range's end
        // month and year.
        File report = (emailFormat == SharedPrefSettings.FORMAT_TEXT)
                ? new BackUpText(activity, workName, range.toMonth, range.toYear)
                .createTextFileForRange(range.fromDay, range.fromMonth, range.fromYear,
                        range.toDay, range.toMonth, range.toYear)
                : new BackUpExcel(activity, workName, range.toMonth, range.toYear)
                .setAnalyticsExportMode("send_now")
                .createExcelFileForRange(range.fromDay, range.fromMonth, range.fromYear,
                        range.toDay, range.toMonth, range.toYear);
        // A null file ends the send at step 1 with a generic failure toast; no send attempt is
        // counted.
        if (report == null) {
            setStep(1, FAIL);
            Utils.showToast(activity, activity.getString(R.string.autoEmailFailed));
            return;
        }
        String subject = activity.getString(R.string.autoEmailSubjectRange, range.label());
        String body = activity.getString(R.string.autoEmailBodyRange, range.label());
        // The attempt is counted before sending, so failed Gmail sends also count toward the
        // cooldown.
        registerSendAttempt();
        isSending = true;
        // GmailSender reports back with a success flag and error, and all view updates are posted
        // to the UI thread.
        GmailSender.send(activity, recipients, subject, body, report, (success, error) ->
                activity.runOnUiThread(() -> {
                    // isSending is cleared first in either outcome so Send-now works again.
                    isSending = false;
                    if (success) {
                        setStep(1, DONE);
                        setStep(2, DONE);
                        setStep(3, ACTIVE);
                        setStep(3, DONE);
                    } else {
                        setStep(1, DONE);
                        setStep(2, FAIL);
                        // On failure GoogleDriveManager first tries an auth recovery; only when
                        // that returns false is a long toast shown, with the error appended after
                        // a colon when it is not null.
                        if (!GoogleDriveManager.launchAuthRecovery(activity, null)) {
                            Utils.showToast(activity, activity.getString(R.string.autoEmailFailed)
                                    + (error == null ? "" : ": " + error), Toast.LENGTH_LONG);
                        }
                    }
                }));
    }

    /** The Gmail-permission CTA is hidden once logged in with the send scope, and while the
     * wizard is gated by the master toggle being off. */
    private void refreshLoginState() {
        // The prompt is hidden when the user is logged in with the send scope, or while the wizard
        // is gated; it shows otherwise.
        boolean loggedIn = GoogleDriveManager.get().isLoggedIn()
                && GoogleDriveManager.get().hasGmailSendScope(activity);
        // The null check covers calls that could run before swRemember is assigned.
        boolean gatedHere = swRemember != null && !swRemember.isChecked() && wizView != VIEW_SUMMARY;
        loginSection.setVisibility(loggedIn || gatedHere ? View.GONE : View.VISIBLE);
    }

    /**
     * Out-of-range indexes and an unset dots array are ignored, so callers can pass any step
     * without checking.
     */
    private void setStep(int index, int state) {
        if (dots == null || index < 0 || index >= dots.length) return;
        ImageView dot = dots[index];
        ProgressBar spin = spins[index];
        // Active shows only the spinner; done and failed hide it and show a coloured dot with an
        // icon; idle restores the idle background and removes the icon.
        switch (state) {
            case ACTIVE:
                dot.setVisibility(View.GONE);
                spin.setVisibility(View.VISIBLE);
                break;
            case DONE:
                spin.setVisibility(View.GONE);
                fillStepDot(dot, C_GREEN, R.drawable.ic_step_check);
                break;
            case FAIL:
                spin.setVisibility(View.GONE);
                fillStepDot(dot, C_RED, R.drawable.ic_step_close);
                break;
            default: // IDLE
                spin.setVisibility(View.GONE);
                dot.setVisibility(View.VISIBLE);
                dot.setBackgroundResource(R.drawable.bg_step_idle);
                dot.setImageDrawable(null);
                break;
        }
    }

    /** Short schedule descriptor shown in the summary card. */
    private String shortWhenText() {
        // Uses the raw send time, unlike buildSummarySentence, which uses the effective one;
        // month-end shows no time at all.
        String time = String.format(Locale.getDefault(), "%02d:%02d", sendHour, sendMinute);
        switch (schedMode) {
            case SharedPrefSettings.SCHED_MONTH_END:
                return activity.getString(R.string.autoEmailWhenMonthEnd);
            case SharedPrefSettings.SCHED_MONTH_DAY:
                return activity.getString(R.string.autoEmailWhenMonthDay, schedDay, time);
            case SharedPrefSettings.SCHED_WEEKLY:
                String day = new DateFormatSymbols(appLocale()).getWeekdays()[schedWeekday]
                        .replace("", "");
                return activity.getString(R.string.autoEmailWhenWeekly, day, time);
            default:
                return activity.getString(R.string.autoEmailWhenMonthStart, time);
        }
    }

    private String[] splitRecipients(String raw) {
        ArrayList<String> result = new ArrayList<>();
        if (raw != null) {
            for (String part : raw.split("")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty() && result.size() < 3) result.add(trimmed);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Selected days get a fresh oval in the brand colour with white medium text; others lose the
     * background and use the theme text colour with light text.
     */
    private void styleDayCell(TextView cell, boolean selected) {
        if (selected) {
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(MyStyle.baseColor);
            cell.setBackground(gd);
            cell.setTextColor(Color.WHITE);
            cell.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            cell.setBackground(null);
            cell.setTextColor(attrColor(R.attr.text_color));
            cell.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
    }

    /**
     * Selected tabs get a new 10 dp rounded drawable in the brand colour, others the shared
     * outline resource; text colours follow through tintTabTexts.
     */
    private void styleTab(View tab, boolean selected) {
        if (selected) {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(dp(10));
            gd.setColor(MyStyle.baseColor);
            tab.setBackground(gd);
        } else {
            tab.setBackgroundResource(R.drawable.bg_field_outline);
        }
        tintTabTexts(tab, selected);
    }

    private void styleWeekCell(TextView cell, boolean selected) {
        ScheduleChips.styleChip(activity, cell, selected);
    }

    /** Wizard header progress dots. */
    private void styleWizardDots() {
        // Step 1's dot is a numbered ring while on step 1 and a filled circle with no number once
        // past it; step 2's dot and the connector use the accent only while on step 2.
        int accent = MyStyle.baseColor;
        boolean on2 = wizView == VIEW_STEP2;

        GradientDrawable d1 = new GradientDrawable();
        d1.setShape(GradientDrawable.OVAL);
        if (wizView == VIEW_STEP1) {
            d1.setColor(Color.TRANSPARENT);
            d1.setStroke(dp(2), accent);
            wizDot1.setTextColor(accent);
            wizDot1.setText("1");
        } else {
            d1.setColor(accent);
            wizDot1.setTextColor(Color.WHITE);
            wizDot1.setText("");
        }
        wizDot1.setBackground(d1);
        wizLbl1.setTextColor(wizView == VIEW_STEP1 ? accent : attrColor(R.attr.text_light_color));

        GradientDrawable d2 = new GradientDrawable();
        d2.setShape(GradientDrawable.OVAL);
        d2.setColor(Color.TRANSPARENT);
        d2.setStroke(dp(2), on2 ? accent : attrColor(R.attr.divider_color_list));
        wizDot2.setBackground(d2);
        wizDot2.setTextColor(on2 ? accent : attrColor(R.attr.text_light_color));
        wizLbl2.setTextColor(on2 ? accent : attrColor(R.attr.text_light_color));

        wizConn.setBackgroundColor(on2 ? accent : attrColor(R.attr.divider_color_list));
    }

    /**
     * Walks the tab's view tree and recolours every TextView: white when selected, otherwise its
     * original colour.
     */
    private void tintTabTexts(View tab, boolean selected) {
        if (tab instanceof TextView) {
            TextView tv = (TextView) tab;
            // The first visit stores the TextView's original colour in its tag, so deselecting
            // restores that colour instead of a fixed one.
            if (tv.getTag() == null) tv.setTag(tv.getCurrentTextColor());
            tv.setTextColor(selected ? Color.WHITE : (int) tv.getTag());
        } else if (tab instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tab;
            for (int i = 0; i < group.getChildCount(); i++) tintTabTexts(group.getChildAt(i), selected);
        }
    }

    /**
     * Sets the picker from the fields, used after a mode change to keep the shown time equal to
     * sendHour and sendMinute.
     */
    private void updateHour() {
        hourPicker.setCurrentHour(sendHour);
        hourPicker.setCurrentMinute(sendMinute);
    }

    /** Next requires the master toggle plus at least one valid recipient. */
    private void updateNextEnabled() {
        // A recipient exists when the editor has at least one address or send-self is checked; any
        // invalid entry still disables Next, as does the toggle being off.
        boolean hasRecipient = !recipients.collectEmails().isEmpty() || cbSendSelf.isChecked();
        boolean ok = swRemember.isChecked() && hasRecipient && !recipients.hasInvalidEmail();
        btnNext.setEnabled(ok);
        btnNext.setAlpha(ok ? 1f : 0.38f);
    }

    /** Send-now needs a recipient but deliberately NOT the toggle or a schedule — it is the
     * action available while the report is otherwise off. */
    private void updateSendNowEnabled() {
        // Same recipient rule as Next, but without the master toggle, so a report can be sent
        // while auto-send is off.
        boolean hasRecipient = !recipients.collectEmails().isEmpty() || cbSendSelf.isChecked();
        boolean ok = hasRecipient && !recipients.hasInvalidEmail();
        btnSendNow.setEnabled(ok);
        btnSendNow.setAlpha(ok ? 1f : 0.38f);
    }

    /**
     * Rebuilds the step 2 summary sentence from current fields; it does nothing until
     * initScheduleUi has set summaryText.
     */
    private void updateSummary() {
        if (summaryText == null) return;
        summaryText.setText(buildSummarySentence());
    }

    /** Fills the summary card: recipients, format, schedule with next send, sentence and the
     * off note. */
    private void updateSummaryCard() {
        // ── TO card ──
        String to = TextUtils.join(", ", recipients.collectEmails());
        // With send-self checked, an empty list shows the send-self label alone; otherwise the
        // self-copy suffix is appended after the addresses.
        if (cbSendSelf.isChecked()) {
            to = to.isEmpty()
                    ? activity.getString(R.string.autoEmailSendSelf)
                    : to + " " + activity.getString(R.string.autoEmailSelfCopySuffix);
        }
        sumTo.setText(to);
        sumFormat.setText(activity.getString(
                emailFormat == SharedPrefSettings.FORMAT_TEXT ? R.string.textFile : R.string.exelFile));

        // ── WHEN card ──
        AutoEmailSchedule.Config cfg = new AutoEmailSchedule.Config(
                schedMode, schedDay, schedWeekday, sendHour, sendMinute);
        // Next send time is computed from the current schedule fields and shown under the short
        // schedule text.
        String next = Utils.nextSendDisplay(activity, cfg, appLocale());
        sumWhen.setText(shortWhenText() + "\n"
                + activity.getString(R.string.autoEmailNextSend, next));

        // ── header sentence + off caption ──
        sumSentence.setText(buildSummarySentence());
        // The off note appears only while the master toggle is off, so a saved but disabled report
        // is marked.
        offNote.setVisibility(swRemember.isChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * When focus returns, for example after the Gmail consent screen or the settings fragment,
     * login visibility and button states are rechecked; the null checks skip calls made before the
     * constructor has set these fields.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && loginSection != null) {
            refreshLoginState();
            if (recipients != null) {
                updateNextEnabled();
                updateSendNowEnabled();
            }
        }
    }

    /**
     * Replaces the alpha byte of an ARGB colour and keeps the RGB bits; alpha is expected in 0 to
     * 255.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
