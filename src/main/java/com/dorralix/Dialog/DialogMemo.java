/*
 * Edits one work's time-based reminder schedule in a dialog. The constructor inflates the layout
 * and tints the header, save button and switch. It then pre-fills two 24-hour pickers, seven day
 * chips and the on/off switch from MySharedPreferences, keyed by the current work name. Chip taps
 * and switch changes only touch in-memory state and the body's alpha; nothing is written until the
 * save button sets savedByButton and dismisses, and the dismiss listener then calls save(). save()
 * writes every key back, stores the effective on flag, and either starts the reminder service or
 * stops both in/out services.
 */
package com.dorralix.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.boot_receiver.ClockReminderOutService;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Permission;
import com.dorralix.ui_helper.ScheduleChips;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

/**
 * Per-shift "memo" - a day-of-week schedule with enter/exit times that drives the clock
 * reminder services.
 *
 * Shows a header with an icon tile and an ON/OFF switch, a subtitle with the work name, the
 * enter/exit time pickers, a week strip, and the save button. Persists the per-work keys,
 * starts/stops the reminder services and prompts for notification permission when enabled.
 */
public class DialogMemo extends Dialog {

    /**
     * Request code sent with the notification permission request; the result goes to the host
     * activity's onRequestPermissionsResult, not to this dialog.
     */
    private static final int RC_POST_NOTIFICATIONS = 7311;

    private final Activity activity;
    private final MySharedPreferences shared;
    /**
     * Captured once at construction, so every read and write below uses this name even if the
     * current work changes while the dialog is open.
     */
    private final String workName;

    /**
     * Assigned in applyAccent, which the constructor must call before initViews reads it and
     * attaches its listener.
     */
    private MaterialToggle switchOn;
    private LinearLayout body;
    private LinearLayout weekRow;
    private TimePicker enterPicker;
    private TimePicker exitPicker;
    private TextView[] dayChips;
    /**
     * Selected days, indexed by each chip's Integer tag; slot 0 is never loaded or saved, and only
     * slots 1 to 7 are persisted or checked by anyDaySelected.
     */
    private final boolean[] dayOn = new boolean[8];

    /** Only persist when the user pressed save - dismissing via back/outside discards changes. */
    private boolean savedByButton;

    public DialogMemo(Activity activity) {
        super(activity);
        this.activity = activity;
        shared = new MySharedPreferences(activity);
        workName = shared.getCurrentWorkName();

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        App.getInstance().trackScreenView(AnnaCategory.MEMO);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_memo, null, false);
        setContentView(view);

        Window w = getWindow();
        if (w != null) {
            // With a transparent window background only the layout's own background is drawn; the
            // width fills the screen and the height follows the content.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Order matters: applyAccent assigns switchOn, which initViews then uses.
        applyAccent(view);
        initViews(view);
    }

    private void applyAccent(View view) {
        final int color = MyStyle.baseColor;

        View headerIconBox = view.findViewById(R.id.memo_headerIconBox);
        // mutate() gives this dialog its own drawable state, so setColor does not recolour other
        // views that share the same resource.
        GradientDrawable tile = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_icon_circle).mutate();
        tile.setColor(withAlpha(color, 0x26));
        headerIconBox.setBackground(tile);
        ((ImageView) view.findViewById(R.id.memo_headerIcon)).setColorFilter(color);

        GradientDrawable save = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_filled_button).mutate();
        save.setColor(color);
        view.findViewById(R.id.memo_btnSave).setBackground(save);

        switchOn = view.findViewById(R.id.memo_switchOn);
        switchOn.setAccentColor(color);
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the top (alpha) byte and keeps the RGB bits, e.g. withAlpha(0xFF3366CC, 0x26)
        // gives 0x263366CC; an alpha above 0xFF loses its high bits in the shift.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private void initViews(View view) {
        body = view.findViewById(R.id.memo_body);
        weekRow = view.findViewById(R.id.memo_weekRow);
        enterPicker = view.findViewById(R.id.memo_enterPicker);
        exitPicker = view.findViewById(R.id.memo_exitPicker);

        // Apply the app font to both pickers before pre-filling the times.
        Utils.applyAppFontToPicker(enterPicker);
        Utils.applyAppFontToPicker(exitPicker);

        ((TextView) view.findViewById(R.id.memo_subtitle)).setText(workName);

        // ---- pre-fill the stored schedule ----
        enterPicker.setIs24HourView(true);
        // 24-hour mode is set first so the stored hour (0-23) shows as is, with no AM/PM split.
        enterPicker.setCurrentHour(shared.getMemoEnterHour(workName));
        enterPicker.setCurrentMinute(shared.getMemoEnterMin(workName));
        exitPicker.setIs24HourView(true);
        exitPicker.setCurrentHour(shared.getMemoExitHour(workName));
        exitPicker.setCurrentMinute(shared.getMemoExitMin(workName));

        dayOn[1] = shared.getMemoD1(workName);
        dayOn[2] = shared.getMemoD2(workName);
        dayOn[3] = shared.getMemoD3(workName);
        dayOn[4] = shared.getMemoD4(workName);
        dayOn[5] = shared.getMemoD5(workName);
        dayOn[6] = shared.getMemoD6(workName);
        dayOn[7] = shared.getMemoD7(workName);

        // buildWeekChips fills weekRow and returns the chips; each chip's tag is the day index
        // used against dayOn.
        dayChips = ScheduleChips.buildWeekChips(activity, weekRow);
        for (final TextView chip : dayChips) {
            final int day = (Integer) chip.getTag();
            ScheduleChips.styleChip(activity, chip, dayOn[day]);
            // A tap only flips the in-memory flag and restyles the chip; closing without save
            // leaves the stored days untouched.
            chip.setOnClickListener(v -> {
                dayOn[day] = !dayOn[day];
                ScheduleChips.styleChip(activity, chip, dayOn[day]);
            });
        }

        // The initial state is set before the listener is attached, so loading an enabled schedule
        // does not trigger the permission prompt.
        switchOn.setChecked(shared.getMemoByTimeOn(workName));
        applyEnabledState(switchOn.isChecked());
        switchOn.setOnCheckedChangeListener((b, isOn) -> {
            applyEnabledState(isOn);
            if (isOn) {
                // Ask up-front so the service can actually show its reminder notifications.
                requestNotificationPermission();
            }
        });

        // The flag is set before dismiss() so the dismiss listener, which runs during dismissal,
        // sees it.
        view.findViewById(R.id.memo_btnSave).setOnClickListener(v -> {
            savedByButton = true;
            dismiss(); // save() runs once below when the dialog dismisses
        });

        // Persist only when the dialog was closed via the save button.
        setOnDismissListener(d -> {
            if (savedByButton) save();
        });
    }

    /** Mute the body when MEMO is off. */
    private void applyEnabledState(boolean enabled) {
        // Only dims the body; the pickers and chips still respond to input while the switch is
        // off.
        body.setAlpha(enabled ? 1f : 0.4f);
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); below that, or
        // when it is already granted, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, RC_POST_NOTIFICATIONS);
        }
    }

    private boolean anyDaySelected() {
        // Scans slots 1 to 7 only; returns false when no chip is selected.
        for (int d = 1; d <= 7; d++) if (dayOn[d]) return true;
        return false;
    }

    /** Persist the schedule and (re)start/stop the reminder services. */
    private void save() {
        // Clearing focus commits a value still being typed into a picker's text field before the
        // getters below read it.
        enterPicker.clearFocus();
        exitPicker.clearFocus();

        shared.putMemoD1(workName, dayOn[1]);
        shared.putMemoD2(workName, dayOn[2]);
        shared.putMemoD3(workName, dayOn[3]);
        shared.putMemoD4(workName, dayOn[4]);
        shared.putMemoD5(workName, dayOn[5]);
        shared.putMemoD6(workName, dayOn[6]);
        shared.putMemoD7(workName, dayOn[7]);

        shared.putMemoEnterHour(workName, enterPicker.getCurrentHour());
        shared.putMemoEnterMin(workName, enterPicker.getCurrentMinute());
        shared.putMemoExitHour(workName, exitPicker.getCurrentHour());
        shared.putMemoExitMin(workName, exitPicker.getCurrentMinute());

        // Location-based memo isn't offered in this screen; keep it off.
        shared.putMemoByLocationOn(workName, false);

        // The stored flag needs at least one day: switch on with no chips selected stores false
        // and takes the branch that stops both services.
        boolean isOn = switchOn.isChecked() && anyDaySelected();
        shared.putMemoByTimeOn(workName, isOn);
        AnalyticsHelper.refreshUserProperties(activity);

        if (isOn) {
            // Started only after all schedule keys above have been written.
            App.StartClockReminderService();
            // Prompt for the exact-alarm permission if it is needed.
            Permission.maybePromptExactAlarm(activity);
        } else {
            // Both the in and out reminder services are stopped together when the schedule is off.
            ClockReminderInService.stop();
            ClockReminderOutService.stop();
        }
    }
}
