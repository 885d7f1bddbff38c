package com.dorralix.google_drive;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorralix.Analytics.App;
import com.dorralix.Dialog.DialogConfirm;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.BaseSharedPrefSettings;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

/**
 * Coordinator for the Gmail.send consent / sign-in flow.
 *
 * <h3>Decision matrix</h3>
 * <pre>
 *   logged in ? | Gmail.send granted ? | Behaviour
 *   ------------+---------------------+----------
 *   yes         | yes                 | run the action immediately
 *   yes         | no                  | ask consent → requestGmailScope
 *   no          | n/a                 | ask "sign in first" → login → then ask consent
 * </pre>
 *
 * <h3>Re-entry check</h3>
 * After the consent screen returns, the grant is re-queried with
 * {@link GoogleDriveManager#hasGmailSendScope}.
 */
public final class GmailPermission {

    /** Action types stored as the pending action while consent is requested. */
    public static final String ACTION_MANUAL_SEND = "manualSend";
    /**
     * These strings are stored as the pending action and compared again in finishConsent.
     */
    public static final String ACTION_AUTO_EMAIL_ENABLE = "autoEmailEnable";
    public static final String ACTION_PASSWORD_CODE = "passwordCode";
    public static final String ACTION_SEND_NOW = "sendNow";

    public interface OnConsentResult {
        void onResult(boolean granted, String actionType);
    }

    private GmailPermission() {
    }

    /** Consent decision types. */
    public enum Step { RUN_NOW, ASK_CONSENT, SIGN_IN_THEN_ASK }

    /**
     * Pure function — given login / consent state, return what the UI should do.
     */
    public static Step decide(boolean loggedIn, boolean consentGranted) {
        if (loggedIn && consentGranted) return Step.RUN_NOW;
        if (loggedIn) return Step.ASK_CONSENT;
        return Step.SIGN_IN_THEN_ASK;
    }

    /**
     * Entry point from any activity that needs to send mail.
     *
     * @param activity   caller
     * @param actionType one of the ACTION_* constants
     * @param runNow     block to run after permission is granted
     */
    public static void ensure(Activity activity, String actionType, Runnable runNow) {
        // A null work name means consent never arms auto-email.
        ensure(activity, actionType, null, runNow, null);
    }

    /** As {@link #ensure(Activity, String, Runnable)} but with fallback on decline. */
    public static void ensure(Activity activity, String actionType, Runnable runNow, Runnable onDeclined) {
        ensure(activity, actionType, null, runNow, onDeclined);
    }

    /**
     * Returns false if this call was unrelated to the Gmail flow; activity must continue processing itself.
     * Caller: {@code if (GmailPermission.handleActivityResult(this, req, res, data)) return;}
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return handleActivityResult(activity, requestCode, resultCode, data, null);
    }

    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                                OnConsentResult consentResult) {
        if (activity == null) return false;
        // 9001 counts as part of this flow only while the chain flag is set. Other sign-ins using
        // 9001 fall through to the caller.
        if (requestCode == GoogleDriveManager.RC_SIGN_IN) {
            BaseSharedPrefSettings.BooleanPreference chainAfterLogin = SharedPrefSettings.GMAIL_CHAIN_AFTER_LOGIN;
            if (!chainAfterLogin.get()) {
                return false;
            }
            // The flag is cleared before the async result, so the same result cannot chain twice.
            chainAfterLogin.set(Boolean.FALSE);
            GoogleDriveManager.get().handleSignInResult(data, (success, error) -> {
                if (success) {
                    // The pending action stays stored until the 9002 result consumes it.
                    GoogleDriveManager.get().requestGmailScope(activity);
                } else {
                    finishConsent(activity, false, consumePendingAction(), consentResult);
                }
            });
            return true;
        }
        // resultCode and data are ignored here. The grant is decided only by querying the scope
        // again.
        if (requestCode == GoogleDriveManager.RC_GMAIL_SCOPE) {
            boolean granted = GoogleDriveManager.get().hasGmailSendScope(activity);
            finishConsent(activity, granted, consumePendingAction(), consentResult);
            return true;
        }
        return false;
    }

    /**
     * Reads and clears the pending action.
     */
    private static String consumePendingAction() {
        BaseSharedPrefSettings.StringPreference pendingAction = SharedPrefSettings.GMAIL_PENDING_ACTION;
        String action = pendingAction.get();
        // The action is cleared once read, so a later result cannot replay it. Null comes back as
        // "".
        pendingAction.set("");
        return action == null ? "" : action;
    }

    /**
     * Clears all state kept while the consent flow is pending.
     */
    private static void clearPendingState() {
        SharedPrefSettings.GMAIL_PENDING_ACTION.set("");
        SharedPrefSettings.GMAIL_CHAIN_AFTER_LOGIN.set(Boolean.FALSE);
        SharedPrefSettings.AUTO_EMAIL_ENABLE_PENDING.set(Boolean.FALSE);
        SharedPrefSettings.AUTO_EMAIL_PENDING_WORK.set("");
    }

    /**
     * After the consent dialog, pick the UX (sent / message / "not now").
     */
    private static void finishConsent(Activity activity, boolean granted, String action,
                                      OnConsentResult consentResult) {
        // The auto-email state is read first and then cleared on both outcomes, so a finished flow
        // never leaves it armed.
        BaseSharedPrefSettings.BooleanPreference enablePendingPref = SharedPrefSettings.AUTO_EMAIL_ENABLE_PENDING;
        boolean enablePending = enablePendingPref.get();
        BaseSharedPrefSettings.StringPreference pendingWorkPref = SharedPrefSettings.AUTO_EMAIL_PENDING_WORK;
        String pendingWorkName = pendingWorkPref.get();
        enablePendingPref.set(Boolean.FALSE);
        pendingWorkPref.set("");
        SharedPrefSettings.GMAIL_CHAIN_AFTER_LOGIN.set(Boolean.FALSE);
        if (!granted) {
            Utils.showToast(activity, activity.getString(R.string.gmailPermDeclined), Toast.LENGTH_LONG);
            if (consentResult != null) consentResult.onResult(false, action);
            return;
        }
        // Arming needs the enable action, the pending flag and a non-empty work name all together.
        if (shouldEnableSchedule(action, enablePending, pendingWorkName)) {
            MySharedPreferences prefs = new MySharedPreferences(activity);
            prefs.putAutoEmailEnabled(pendingWorkName, true);
            AutoEmailSchedule.baselineLastSent(prefs, pendingWorkName);
            App.scheduleAutoEmail(activity);
            App.scheduleAutoEmailForWork(activity, pendingWorkName);
            Utils.showToast(activity, activity.getString(R.string.autoEmailEnabled));
        } else if (ACTION_SEND_NOW.equals(action) || ACTION_AUTO_EMAIL_ENABLE.equals(action)) {
            Utils.showToast(activity, activity.getString(R.string.autoEmailConsentGranted), Toast.LENGTH_LONG);
        }
        // The callback runs after the toasts, with the action consumed from preferences.
        if (consentResult != null) consentResult.onResult(true, action);
    }

    /** True when finishing consent should arm auto-email for the pending work. */
    public static boolean shouldEnableSchedule(String action, boolean pendingEnable, String pendingWorkName) {
        return ACTION_AUTO_EMAIL_ENABLE.equals(action)
                && pendingEnable
                && pendingWorkName != null
                && !pendingWorkName.isEmpty();
    }

    /**
     * Shows a dialog about granting Gmail consent and proceeds accordingly.
     *
     * @param workName for auto-email enable — the work to enable after consent
     */
    public static void ensure(Activity activity, String actionType, String workName,
                              Runnable runNow, Runnable onDeclined) {
        if (activity == null) return;
        GoogleDriveManager drive = GoogleDriveManager.get();
        Step step = decide(drive.isLoggedIn(), drive.hasGmailSendScope(activity));
        if (step == Step.RUN_NOW) {
            if (runNow != null) runNow.run();
            return;
        }

        // This is captured for the confirm lambda, which runs after the dialog closes.
        final boolean signInFirst = (step == Step.SIGN_IN_THEN_ASK);
        String message = activity.getString(signInFirst ? R.string.gmailPermMessageSignIn : R.string.gmailPermMessage);

        // When a fallback exists, the decline button offers sharing instead of cancel.
        String declineLabel = activity.getString(onDeclined != null ? R.string.gmailPermShareInstead : R.string.gmailPermCancel);
        new DialogConfirm(
                activity,
                R.drawable.ic_auto_email_mail,
                activity.getString(R.string.gmailPermTitle),
                message,
                activity.getString(R.string.gmailPermContinue),
                declineLabel,
                () -> {
                    // State is kept in preferences because the outcome arrives later, through
                    // handleActivityResult.
                    SharedPrefSettings.GMAIL_PENDING_ACTION.set(actionType == null ? "" : actionType);
                    boolean forEnable = workName != null && !workName.isEmpty();
                    SharedPrefSettings.AUTO_EMAIL_ENABLE_PENDING.set(Boolean.valueOf(forEnable));
                    SharedPrefSettings.AUTO_EMAIL_PENDING_WORK.set(forEnable ? workName : "");
                    if (signInFirst) {
                        drive.login(activity);
                    } else {
                        drive.requestGmailScope(activity);
                    }
                    // The flag is set on both branches. On the scope-only path, finishConsent
                    // clears it when 9002 returns.
                    SharedPrefSettings.GMAIL_CHAIN_AFTER_LOGIN.set(Boolean.TRUE);
                },
                () -> {
                    // Declining wipes every pending key before the fallback runs.
                    clearPendingState();
                    if (onDeclined != null) onDeclined.run();
                }
        ).show();
    }
}
