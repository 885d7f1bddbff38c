/*
 * Declares the app's settings as shared static Preference instances, each fixing a storage key and
 * its default, plus int and string codes that some of those settings hold. Every instance reads
 * and writes through the storage that BaseSharedPrefSettings.init sets up, so that call must come
 * first. The key strings are what is saved on disk: renaming one makes get return the default and
 * leaves the old value orphaned in the file.
 */
package com.dorralix.Preferences.preferences;

import java.util.Calendar;

public class SharedPrefSettings extends BaseSharedPrefSettings {

    // Export formats
    public static final int FORMAT_EXCEL = 0;
    public static final int FORMAT_TEXT = 1;

    public static final String PROVIDER_GOOGLE_DRIVE = "google_drive";

    // Schedule modes
    public static final int SCHED_MONTH_START = 0;
    public static final int SCHED_MONTH_END = 1;
    public static final int SCHED_MONTH_DAY = 2;
    public static final int SCHED_WEEKLY = 3;

    public static final StringPreference EMAIL = new StringPreference("email", "");
    /**
     * No default is given, so get returns null until a name is stored, and isDefault is always
     * true.
     */
    public static final StringPreference NAME = new StringPreference("name");
    public static final StringPreference PHOTO_URL = new StringPreference("photoUrl", "");

    /**
     * Defaults to false through the one-argument constructor.
     */
    public static final BooleanPreference IS_LOGIN = new BooleanPreference("isLogin");

    public static final BooleanPreference AUTO_BACKUP = new BooleanPreference("autoBackupEnabled", true);

    public static final BooleanPreference MEMO_ON = new BooleanPreference("memoOn");
    public static final BooleanPreference EXACT_ALARM_PROMPT_SHOWN = new BooleanPreference("exactAlarmPromptShown", false);

    // Cloud backup settings
    public static final StringPreference CLOUD_PROVIDER = new StringPreference("cloudProvider", PROVIDER_GOOGLE_DRIVE);
    /**
     * These three default to null, so get returns null until a value is stored, and clear removes
     * the key instead of storing a value.
     */
    public static final StringPreference GOOGLE_DRIVE_TOKEN = new StringPreference("gdrive_token");
    public static final StringPreference GOOGLE_DRIVE_REFRESH_TOKEN = new StringPreference("gdrive_refresh_token");
    public static final StringPreference GOOGLE_DRIVE_ACCOUNT_NAME = new StringPreference("gdrive_account_name");

    // Auto-email Excel settings
    public static final BooleanPreference AUTO_EMAIL_EXCEL = new BooleanPreference("autoEmailExcelEnabled", false);
    public static final StringPreference AUTO_EMAIL_RECIPIENTS = new StringPreference("autoEmailRecipients", "");
    public static final BooleanPreference AUTO_EMAIL_SEND_SELF = new BooleanPreference("autoEmailSendSelf", false);
    /**
     * With hour 9 and minute 0, the defaults schedule sends at 09:00; the hour and minute settings
     * are read together.
     */
    public static final IntegerPreference AUTO_EMAIL_DAY_OF_MONTH = new IntegerPreference("autoEmailDay", 1);
    public static final IntegerPreference AUTO_EMAIL_HOUR = new IntegerPreference("autoEmailHour", 9);
    public static final IntegerPreference AUTO_EMAIL_MINUTE = new IntegerPreference("autoEmailMinute", 0);
    /**
     * Holds one of the SCHED_ codes above; IntegerPreference does no range check, so any other int
     * is stored as it is.
     */
    public static final IntegerPreference AUTO_EMAIL_SCHED_MODE = new IntegerPreference("autoEmailSchedMode", SCHED_MONTH_START);
    /**
     * Stores a Calendar day-of-week constant, defaulting to Calendar.SUNDAY.
     */
    public static final IntegerPreference AUTO_EMAIL_WEEKDAY = new IntegerPreference("autoEmailWeekday", Calendar.SUNDAY);

    public static final BooleanPreference AUTO_EMAIL_MIGRATED_PER_WORK = new BooleanPreference("autoEmailMigratedPerWork", false);

    public static final BooleanPreference AUTO_EMAIL_PROMPTED = new BooleanPreference("autoEmailPrompted", false);

    public static final BooleanPreference AUTO_EMAIL_ENABLE_PENDING = new BooleanPreference("autoEmailEnablePending", false);
    public static final StringPreference AUTO_EMAIL_PENDING_WORK = new StringPreference("autoEmailPendingWork", "");

    public static final BooleanPreference GMAIL_CHAIN_AFTER_LOGIN = new BooleanPreference("gmailChainAfterLogin", false);
    /**
     * No default is given, so it reads 0 until set.
     */
    public static final IntegerPreference AFTER_SIGN_IN_ACTION = new IntegerPreference("afterSignInAction");
    public static final StringPreference GMAIL_PENDING_ACTION = new StringPreference("gmailPendingAction", "");
}
