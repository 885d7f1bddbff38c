package com.dorralix.ui_helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.dorralix.Analytics.App;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.boot_receiver.ClockReminderInService;
import com.dorralix.worksclocks.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class Permission {
    /**
     * Instances hold no state.
     */
    public static Permission instance;
    private static final String permissionWrite = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String permissionRead = "android.permission.READ_EXTERNAL_STORAGE";

    public static Permission get() {
        if (instance == null) {
            instance = new Permission();
        }

        return instance;
    }

    /**
     * True when the permission is granted.
     */
    private boolean hasPermission(Context c, String permission) {
        return ContextCompat.checkSelfPermission(c, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the read permission is checked. On API 33+ this is always true.
     */
    public boolean isAccountAndStoragePermmisionOk(Context c) {
        if (storagePermissionNotNeeded()) {
            return true;
        }
        return (hasPermission(c, permissionRead));
    }

    /**
     * No legacy storage permission prompt on Android 13+.
     */
    private static boolean storagePermissionNotNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Requests the legacy storage read permission where it is still needed.
     */
    public void writeExternal(OnPermissionListener l) {
        // On API 33+ the listener gets true at once, with no prompt.
        if (storagePermissionNotNeeded()) {
            l.onPermission(true);
            return;
        }
        // While another request is ongoing Dexter reports it to its error listener and this
        // listener is not called, so callers must not wait for a result.
        Dexter.withContext(App.getInstance()).withPermission(permissionRead).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                l.onPermission(true);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                l.onPermission(false);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                           PermissionToken token)

            {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * No permission is needed on API 29+; on older hosts
     * {@link #permissionWrite} is requested.
     */
    public void writeToPublicDownloads(OnPermissionListener l) {
        // On API 29+ the listener gets true at once, on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            l.onPermission(true);
            return;
        }
        // As above, the listener is not called while another request is ongoing.
        Dexter.withContext(App.getInstance()).withPermission(permissionWrite).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                l.onPermission(true);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                l.onPermission(false);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                           PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Display over other apps
     */
    public void floatingWindow(Fragment fragment, OnPermissionListener l) {
        // The fragment must be attached so getActivity() has a host. When the permission is
        // missing, the listener is not called; the outcome comes back through the fragment's
        // onActivityResult with request code 12.
        if (!Settings.canDrawOverlays(fragment.getActivity())) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + App.getInstance().getPackageName()));

            fragment.startActivityForResult(myIntent, 12);
        } else {
            l.onPermission(true);
        }

    }

    public void sms(OnPermissionListener l) {
    }

    /**
     * On API 31+, when the app can't schedule exact alarms, shows a dialog that explains the
     * exact-alarm setting and offers to open the system screen for it.
     * No-op on older hosts.
     */
    public static void maybePromptExactAlarm(Activity host) {
        // canScheduleExactAlarms() exists only from API 31, hence the guard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        AlarmManager am = App.getAlarmManager();
        // With no AlarmManager, no prompt is shown.
        if (am == null || am.canScheduleExactAlarms()) return;

        new DialogConfirm(host, R.drawable.workcloc_icon,
                host.getString(R.string.exactAlarmTitle),
                host.getString(R.string.exactAlarmMessage),
                host.getString(R.string.exactAlarmOpenSettings),
                host.getString(R.string.notNow),
                () -> {
                    try {
                        host.startActivity(new Intent(
                                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + host.getPackageName())));
                    } catch (Exception e) {
                        // Fall back to the intent without the package URI.
                        try {
                            host.startActivity(new Intent(
                                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                        } catch (Exception ignored) {
                        }
                    }
                },
                /*negativeClick=*/null
        ).show();
    }

    /**
     * Shows {@link #maybePromptExactAlarm} at most once per device, and only when exact alarms
     * are not allowed and at least one time reminder is on.
     */
    public static void maybePromptExactAlarmOnce(Activity host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        // Once the flag is set, this never prompts again.
        if (SharedPrefSettings.EXACT_ALARM_PROMPT_SHOWN.get()) return;

        AlarmManager am = App.getAlarmManager();
        if (am == null || am.canScheduleExactAlarms()) return;

        // Only prompt users who have at least one reminder on.
        if (!ClockReminderInService.anyTimeReminderOn(host)) return;

        // The flag is set only after every condition passes, so users without reminders can still
        // be prompted later. It is set before the dialog shows, so a dismissed dialog still counts
        // as shown.
        SharedPrefSettings.EXACT_ALARM_PROMPT_SHOWN.set(Boolean.TRUE);
        // The repeated API and alarm checks inside pass here, since they were just made.
        maybePromptExactAlarm(host);
    }

    public interface OnPermissionListener {
        void onPermission(boolean granted);
    }
}
