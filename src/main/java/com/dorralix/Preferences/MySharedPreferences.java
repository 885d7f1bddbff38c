/*
 * Stores the app's settings in one private SharedPreferences file named by PREFS_FILE_NAME. Keys
 * are either fixed constants or a work name joined directly to a suffix, so each work keeps its
 * own shift, reminder, export and email settings. Getters read committed values through setting
 * and supply a default when a key is absent. Write methods stage changes on the single Editor held
 * in edit and then commit, so any commit also persists whatever other methods have staged on that
 * Editor. changeWorkNamePreferences copies one work's keys to a new prefix, then cleanAll deletes
 * the old group.
 */
package com.dorralix.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorralix.Dialog.DialogShare;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.math.ClockHelperValues;

import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class MySharedPreferences {
    public static final String PREFS_FILE_NAME = "myPref";

    public static final String K_LANG = "language";

    public static final String K_LANG_SETTING_POSITION = "langPos";
    public static final String SHOW_DIALOG_CURRENCY_PICKER = "showDialogCurrencyPicker3";
    public static final String FIRST_ENTER_OLD_USER = "firstEnter";
    public static final String LAST_ENTER_HOUR_MANUAL = "enterHourManual";
    public static final String LAST_ENTER_MIN_MANUAL = "enterMinManual";
    public static final String LAST_EXIT_HOUR_MANUAL = "exitHourManual";
    public static final String LAST_EXIT_MIN_MANUAL = "exitMinManual";
    public static final String GOOGLE_DISPLAY_NAME = "displayNameAccount";
    public static final String GOOGLE_IMAGE_URL = "imageUrl";
    public static final String GOOGLE_IMAGE_REAL_URL = "RealImageUrl";
    public static final String GOOGLE_IS_LOGIN = "userIsLogin";
    public static final String IS_PREMIUM = "isPemUser";
    public static final String TOTAL_TIME_AS_DECIMAL_FORMAT = "totalTimeAsDecimalNumber";

    public static final String SHOW_SHARE_US = "showInviteAFriend";
    public static final String TOTAL_TIME_WITH_BREAK = "totalTimeFormatTime";
    public static final String K_COUNTER_SHARE_US_MESSAGE = "counterInviteAFriendMessagePopup";
    public static final String K_BASE_COLOR = "baseAppThemeColorCustomize";
    public static final String K_SHIFT_COLOR = "shiftColorCustomize";
    public static final String ALLOW_STICKY_HEADER = "allowListStickyHeaderGroup";

    public static final String SHOW_DECLAIMER = "showDeclaimer";
    public static final String SHOW_INTRO = "showIntro";

    //progress clock
    public static final String CURRENT_DATE_CLOCK_ENTER = "dateOnClockEnter";
    public static final String K_THEME_STYLE = "themeStyle";

    public static final String K_MUSIC = "musicOn";
    public static final String K_VIBRATE = "vibrateOn";
    public static final String K_FAB_POSITION = "fabPosition";
    public static final String K_MANUAL_SEND_EMAIL = "manualSendEmail";
    public static final String K_MANUAL_SEND_SELF = "manualSendSelf";

    public static final String K_AUTO_EMAIL_RECIPIENTS = "autoEmailRecipients";
    public static final String K_AUTO_EMAIL_SEND_SELF = "autoEmailSendSelf";
    public static final String K_AUTO_EMAIL_HOUR = "autoEmailHour";
    public static final String K_AUTO_EMAIL_MINUTE = "autoEmailMinute";
    public static final String K_AUTO_EMAIL_LAST_SENT = "autoEmailLastSentKey";
    public static final String K_AUTO_EMAIL_FORMAT = "autoEmailFormat";

    public static final String PROGRESS_CLOCK_ENTERED_AT = "lastTimeEntered";

    public static final String K_AUTO_EMAIL_DAY = "autoEmailDay";
    /**
     * Defaults for getMemoEnterHour and getMemoExitHour when a work has no stored reminder hour;
     * together with the zero-minute defaults they give 7:00 and 16:00.
     */
    public static final int MEMO_DEFAULT_HOUR_ENTER = 7;
    public static final int MEMO_DEFAULT_HOUR_EXIT = 16;

    public static final String K_AUTO_EMAIL_ENABLED = "autoEmailEnabled";
    public static final String K_AUTO_EMAIL_SCHED_MODE = "autoEmailSchedMode";

    public static final String K_AUTO_EMAIL_WEEKDAY = "autoEmailWeekday";
    public static final String K_CURRENT_WORK_NAME = "workName";
    /**
     * Second progress-clock timestamp per work, stored beside PROGRESS_CLOCK_ENTERED_AT;
     * clearLastEnterProgress removes both keys together.
     */
    public static final String PROGRESS_CLOCK_NEW_ENTERED_TIME = "newEnteredTimeAfterManuallyEditClock";
    public static final String K_WORKER_POSITION_SPINNER = "spCurrentPosition";
    public static final String K_WEEKEND_POSITION_SETTING_SPINNER = "positionSpinnerSettingWeekend";
    public static final String K_WEEKEND_FIRST_DAY = "weekendFirstDay";
    public static final String K_WEEKEND_SEC_DAY = "weekendSecDay";
    public static final String K_CAR_VALUE = "carValue";
    /**
     * Like most K_ keys in this block, this is a suffix: it is always prefixed with a work name,
     * for example "Shop" + K_IS_MEMO_BY_LOCATION, never stored bare.
     */
    public static final String K_IS_MEMO_BY_LOCATION = "memoByLocationGeofence";
    public static final String K_CLICK_ENTER = "clickEnter";
    public static final String K_TEMP_PASSWORD = "tempPassword";
    public static final String K_PASSWORD = "password";
    public static final String K_WIDGET_PROMO_COUNT = "widgetPromoCount";
    public static final String K_WIDGET_PROMO_ENABLED = "widgetPromoEnabled";
    public static final String K_IS_MEMO_BY_TIME = "isMomo";
    public static final String K_SHOW_FAB = "showFab";
    public static final String K_CURRENCY_SYMBOL = "currencySymbol";

    /**
     * Kept from the constructor; the shown methods read and write only through setting and edit.
     */
    Context context;
    /**
     * Handle on the PREFS_FILE_NAME file; every getter reads through it and sees only committed
     * values, not changes still staged on edit.
     */
    SharedPreferences setting;
    /**
     * One Editor is created once and shared by every write method. Pending puts and removes from
     * separate calls accumulate on it until some method commits, and that commit persists all of
     * them at once.
     */
    SharedPreferences.Editor edit;
    /**
     * Captured once at construction; getIntYear takes its default year from it, so an instance
     * kept across New Year still defaults to the year it was created in.
     */
    Calendar calender;

    /**
     * Stored under workName + K_CLICK_ENTER and committed at once through putBoolean;
     * getClickEnter reads the same key and returns false when it is absent.
     */
    public void putClickEnter(String workName, boolean clickEnter) {
        putBoolean(workName + K_CLICK_ENTER, clickEnter);
    }

    public boolean getClickEnter(String workName) {
        return setting.getBoolean(workName + K_CLICK_ENTER, false);
    }

    /**
     * Opens the PREFS_FILE_NAME file in MODE_PRIVATE and creates the shared Editor. Instances made
     * from the same context share the same underlying file, but each has its own Editor, so staged
     * changes are not visible between instances until committed.
     */
    public MySharedPreferences(Context context) {
        this.context = context;
        setting = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        edit = setting.edit();
        calender = Calendar.getInstance();
    }

    // Copies every per-work setting from the old work name to the new one, then removes the old ones.
    public void changeWorkNamePreferences(String newWorkName, String oldWorkName) {
        // Every value is read from setting under the old prefix before cleanAll removes that
        // prefix; moving cleanAll earlier would make these reads return defaults. Getters see only
        // committed data, so the reads are not affected by the puts staged above them.
        edit.putInt(newWorkName + K_WEEKEND_POSITION_SETTING_SPINNER, getInt(oldWorkName + K_WEEKEND_POSITION_SETTING_SPINNER));
        edit.putInt(newWorkName + K_WEEKEND_SEC_DAY, getInt(oldWorkName + K_WEEKEND_SEC_DAY));
        edit.putInt(newWorkName + K_WEEKEND_FIRST_DAY, getInt(oldWorkName + K_WEEKEND_FIRST_DAY));
        // These helpers commit as they go, which also persists the edit.put calls staged before
        // them. Persisting is therefore spread over several commits, not one atomic write.
        putMemoByLocationOn(newWorkName, getMemoByLocationOn(oldWorkName));
        putClickEnter(newWorkName, getClickEnter(oldWorkName));
        putCurrentDateClockEnter(newWorkName, getCurrentDateClockEnter(oldWorkName));
        putLastTimeEnteredInMillisecond(newWorkName, getLastTimeEnteredInMillisecond(oldWorkName));
        putNewEnterTimeInMillisecond(newWorkName, getNewEnterTimeInMillisecond(oldWorkName));
        // getQuickShiftTime falls back to 7, 0, 16 and 0, so a work that never set a quick shift
        // gets those values written explicitly under the new name.
        edit.putInt(newWorkName + "enterHourQuickShift", getQuickShiftTime(oldWorkName)[0]);
        edit.putInt(newWorkName + "enterMinQuickShift", getQuickShiftTime(oldWorkName)[1]);
        edit.putInt(newWorkName + "exitHourQuickShift", getQuickShiftTime(oldWorkName)[2]);
        edit.putInt(newWorkName + "exitMinQuickShift", getQuickShiftTime(oldWorkName)[3]);
        edit.putBoolean(newWorkName + "quickShiftOn", getIsQuickShift(oldWorkName));
        edit.putFloat(newWorkName + K_CAR_VALUE, getFloat(oldWorkName + K_CAR_VALUE));
        // getBoolean(key) defaults to true, so when the old work has no "gps" or "breakManually"
        // entry the new work receives an explicit true for it.
        edit.putBoolean(newWorkName + "gps", getBoolean(oldWorkName + "gps"));
        edit.putBoolean(newWorkName + "customList", getCustomList(oldWorkName));
        edit.putBoolean(newWorkName + "breakManually", getBoolean(oldWorkName + "breakManually"));
        edit.putInt(newWorkName + "enterHour", getInt(oldWorkName + "enterHour"));
        edit.putInt(newWorkName + "enterMin", getInt(oldWorkName + "enterMin"));
        edit.putInt(newWorkName + "totalBreak", getInt(oldWorkName + "totalBreak"));
        edit.putBoolean(newWorkName + "customList", getCustomList(oldWorkName));
        edit.putString(newWorkName + "enterAt", getString(oldWorkName + "enterAt"));
        edit.putString(newWorkName + "breakAt", getString(oldWorkName + "breakAt"));
        edit.putFloat(newWorkName + "enterLng", getFloat(oldWorkName + "enterLng"));
        edit.putFloat(newWorkName + "enterLat", getFloat(oldWorkName + "enterLat"));
        edit.putInt(newWorkName + "enterMin", getInt(oldWorkName + "enterMin"));
        edit.putInt(newWorkName + "dateDay", getInt(oldWorkName + "dateDay"));
        edit.putInt(newWorkName + "dateYear", getInt(oldWorkName + "dateYear"));
        edit.putInt(newWorkName + "dateMonth", getInt(oldWorkName + "dateMonth"));
        edit.putString(newWorkName + "nameOfDay", getString(oldWorkName + "nameOfDay"));
        edit.putString(newWorkName + "enterPlace", getString(oldWorkName + "enterPlace"));
        edit.putInt(newWorkName + "dayOfWeek", getInt(oldWorkName + "dayOfWeek"));
        edit.putInt(newWorkName + "sick", getInt(oldWorkName + "sick"));
        // Each copy writes a concrete value even when the old key was absent, so after a rename
        // containsKey reports these keys as present under the new name.
        edit.putBoolean(newWorkName + "dontShowExelWindow", getDontShowExelWindow(oldWorkName));
        edit.putInt(newWorkName + "shabatEnterHour", getShabatHourEnter(oldWorkName));
        edit.putInt(newWorkName + "shabatEnterMin", getShabatMinEnter(oldWorkName));
        edit.putInt(newWorkName + "shabatExitHour", getShabatHourExit(oldWorkName));
        edit.putInt(newWorkName + "shabatExitMin", getShabatMinExit(oldWorkName));
        edit.putFloat(newWorkName + "subBonus", getFloat(oldWorkName + "subBonus"));
        edit.putFloat(newWorkName + "addBonus", getFloat(oldWorkName + "addBonus"));
        edit.putInt(newWorkName + "memoEnterH", getMemoEnterHour(oldWorkName));
        edit.putInt(newWorkName + "memoEnterM", getMemoEnterMin(oldWorkName));
        edit.putInt(newWorkName + "memoExitH", getMemoExitHour(oldWorkName));
        edit.putInt(newWorkName + "memoExitM", getMemoExitMin(oldWorkName));
        edit.putBoolean(newWorkName + K_IS_MEMO_BY_TIME, getMemoByTimeOn(oldWorkName));
        // The seven day flags default to true for d1 to d5 and false for d6 and d7, so a work with
        // no stored flags hands that default pattern to the new name.
        edit.putBoolean(newWorkName + "d1", getMemoD1(oldWorkName));
        edit.putBoolean(newWorkName + "d2", getMemoD2(oldWorkName));
        edit.putBoolean(newWorkName + "d3", getMemoD3(oldWorkName));
        edit.putBoolean(newWorkName + "d4", getMemoD4(oldWorkName));
        edit.putBoolean(newWorkName + "d5", getMemoD5(oldWorkName));
        edit.putBoolean(newWorkName + "d6", getMemoD6(oldWorkName));
        edit.putBoolean(newWorkName + "d7", getMemoD7(oldWorkName));
        edit.putBoolean(newWorkName + "breakManually", getBoolean(oldWorkName + "breakManually"));
        // getSubBonus and getAddBonus read the same keys as the getFloat calls above, with the
        // same 0 default, so these puts write the same values again.
        edit.putFloat(newWorkName + "subBonus", getSubBonus(oldWorkName));
        edit.putFloat(newWorkName + "addBonus", getAddBonus(oldWorkName));
        edit.putInt(newWorkName + "fromDay", getInt(oldWorkName + "fromDay"));
        edit.putInt(newWorkName + "toDay", getInt(oldWorkName + "toDay"));
        // Indexes follow the order in getExelColumns: 0 is showDate through 15 withPaidColumn.
        // Each putBoolean below commits on its own, and any missing column defaults to true.
        boolean[] exelColumns = getExelColumns(oldWorkName);
        putBoolean(newWorkName + "showDate", exelColumns[0]);
        putBoolean(newWorkName + "showDay", exelColumns[1]);
        putBoolean(newWorkName + "showShift", exelColumns[2]);
        putBoolean(newWorkName + "showEnterHour", exelColumns[3]);
        putBoolean(newWorkName + "showExitHour", exelColumns[4]);
        putBoolean(newWorkName + "showTotalHour", exelColumns[5]);
        putBoolean(newWorkName + "showExtra", exelColumns[6]);
        putBoolean(newWorkName + "showBreak", exelColumns[7]);
        putBoolean(newWorkName + "showMyVal", exelColumns[8]);
        putBoolean(newWorkName + "showRides", exelColumns[9]);
        putBoolean(newWorkName + "showBounus", exelColumns[10]);
        putBoolean(newWorkName + "showDownload", exelColumns[11]);
        putBoolean(newWorkName + "showTotalPrice", exelColumns[12]);
        putBoolean(newWorkName + "showNotes", exelColumns[13]);
        putBoolean(newWorkName + "withTotalReport", exelColumns[14]);
        putBoolean(newWorkName + "withPaidColumn", exelColumns[15]);
        // "showLocations" is read with the true default of getBoolean(key), so an absent flag
        // becomes true for the new work.
        putBoolean(newWorkName + "showLocations", getBoolean(oldWorkName + "showLocations"));
        // The per-work color is copied only when the old work had its own entry. Without this
        // check getBaseColor would return the global or built-in color, and copying it would pin
        // that value to the new work permanently.
        if (hasWorkThemeColor(oldWorkName)) {
            edit.putString(newWorkName + K_BASE_COLOR, getBaseColor(oldWorkName));
        }
        // The email settings go through their own getters, so the clamped readers store normalized
        // values: a stored day of month of 31 is copied as 28, and a missing hour is copied as 9.
        putAutoEmailEnabled(newWorkName, getAutoEmailEnabled(oldWorkName));
        putAutoEmailRecipients(newWorkName, getAutoEmailRecipients(oldWorkName));
        putAutoEmailSendSelf(newWorkName, getAutoEmailSendSelf(oldWorkName));
        putManualSendEmail(newWorkName, getManualSendEmail(oldWorkName));
        putManualSendSelf(newWorkName, getManualSendSelf(oldWorkName));
        putAutoEmailSchedMode(newWorkName, getAutoEmailSchedMode(oldWorkName));
        putAutoEmailDayOfMonth(newWorkName, getAutoEmailDayOfMonth(oldWorkName));
        putAutoEmailWeekday(newWorkName, getAutoEmailWeekday(oldWorkName));
        putAutoEmailHour(newWorkName, getAutoEmailHour(oldWorkName));
        putAutoEmailMinute(newWorkName, getAutoEmailMinute(oldWorkName));
        putAutoEmailLastSentKey(newWorkName, getAutoEmailLastSentKey(oldWorkName));
        putAutoEmailFormat(newWorkName, getAutoEmailFormat(oldWorkName));
        // cleanAll removes the old prefix and commits. Call this method only with two different
        // names: with equal names the removals target the very keys just written, and the copies
        // are deleted.
        cleanAll(oldWorkName);
        // Persists whatever edits remain staged after cleanAll's own commit.
        edit.commit();
    }

    /**
     * Stages the value on the shared Editor and commits synchronously, so anything else pending on
     * edit is written in the same commit.
     */
    public void putBoolean(String key, boolean val) {
        edit.putBoolean(key, val);
        edit.commit();
    }

    /**
     * Writes the login flag and the three profile strings, then commits them in one call so the
     * four keys change together. clearLogin removes the same four keys.
     */
    public void putGoogleWorkerData(boolean isGoogleUserConnected, String displayName, String email, String imageUrl, String realImageUrl) {
        edit.putBoolean(GOOGLE_IS_LOGIN, isGoogleUserConnected);
        edit.putString(GOOGLE_DISPLAY_NAME, displayName);
        edit.putString(GOOGLE_IMAGE_URL, imageUrl);
        edit.putString(GOOGLE_IMAGE_REAL_URL, realImageUrl);
        edit.commit();
    }

    public void clearLogin() {
        edit.remove(GOOGLE_IS_LOGIN);
        edit.remove(GOOGLE_DISPLAY_NAME);
        edit.remove(GOOGLE_IMAGE_URL);
        edit.remove(GOOGLE_IMAGE_REAL_URL);
        edit.commit();
    }

    /**
     * Returns false when nothing was ever stored or after clearLogin removed the key.
     */
    public boolean getIsLogin() {
        return setting.getBoolean(GOOGLE_IS_LOGIN, false);
    }

    public void putString(String key, String value) {
        edit.putString(key, value);
        edit.commit();
    }

    public void putInt(String key, int value) {
        edit.putInt(key, value);
        edit.commit();
    }

    public void putFloat(String key, float value) {
        edit.putFloat(key, value);
        edit.commit();
    }

    public void putLong(String key, long value) {
        edit.putLong(key, value);
        edit.commit();
    }

    public boolean getIsPremium() {
        return setting.getBoolean(IS_PREMIUM, false);
    }

    /**
     * Missing keys read as true here, unlike most typed getters in this class; the Excel column
     * flags and the "gps" and "breakManually" copies depend on that default.
     */
    public boolean getBoolean(String key) {
        return setting.getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean value) {
        return setting.getBoolean(key, value);
    }

    /**
     * Missing int keys read as 0; for the weekend keys copied in changeWorkNamePreferences this
     * means an absent value is copied as 0.
     */
    public int getInt(String key) {
        return setting.getInt(key, 0);
    }

    /**
     * Falls back to the year from the Calendar created in the constructor, for example 2024 when
     * no value is stored under key.
     */
    public int getIntYear(String key) {
        return setting.getInt(key, calender.get(Calendar.YEAR));
    }

    public long getLong(String key, long defValue) {
        return setting.getLong(key, defValue);
    }

    /**
     * Missing float keys read as 0, and missing string keys in getString read as an empty string,
     * never null.
     */
    public float getFloat(String key) {
        return setting.getFloat(key, 0);
    }

    public String getString(String key) {
        return setting.getString(key, "");
    }

    /**
     * Guards against a null key before asking the file, so containsKey(null) returns false.
     */
    public boolean containsKey(String key) {
        return key != null && setting.contains(key);
    }

    /**
     * After removal getCurrentWorkName returns an empty string, and getBaseColor() then falls back
     * to the global color.
     */
    public void removeWorkName() {
        edit.remove(K_CURRENT_WORK_NAME);
        edit.commit();
    }

    public boolean getFabIsShowing() {
        return setting.getBoolean(K_SHOW_FAB, true);
    }

    public void putFabShowing(boolean isShowing) {
        edit.putBoolean(K_SHOW_FAB, isShowing);
        edit.commit();
    }

    public String getCurrentWorkName() {
        return setting.getString(K_CURRENT_WORK_NAME, "");
    }

    /**
     * Resolves in two steps: the global K_BASE_COLOR, or the built-in hex when that is absent,
     * becomes the fallback; a non-empty work name then looks up its own key with that fallback.
     * Example: global unset and "Shop" stored with its own color gives the Shop color, while any
     * other work gets the built-in value. A null or empty name skips the per-work lookup, because
     * an empty prefix would read the global key itself.
     */
    public String getBaseColor(String workName) {
        String baseColor = setting.getString(K_BASE_COLOR, "#11afdb");
        return workName != null && !workName.isEmpty() ? setting.getString(workName + K_BASE_COLOR, baseColor) : baseColor;
    }

    /**
     * Uses the stored current work name, which is empty when none is set, so the global color is
     * returned in that case.
     */
    public String getBaseColor() {
        return getBaseColor(getCurrentWorkName());
    }

    /**
     * workName is joined to K_BASE_COLOR with no separator; an empty workName therefore writes the
     * global key that putBaseThemeColor also uses.
     */
    public void putWorkThemeColor(String workName, String hexColor) {
        edit.putString(workName + K_BASE_COLOR, hexColor);
        edit.commit();
    }

    public void putBaseThemeColor(String hexColor) {
        edit.putString(K_BASE_COLOR, hexColor);
        edit.commit();
    }

    /**
     * Tells an explicit per-work color apart from the global fallback; getBaseColor alone cannot,
     * since it returns a value either way. Null or empty names return false.
     */
    public boolean hasWorkThemeColor(String workName) {
        return workName != null && !workName.isEmpty() && setting.contains(workName + K_BASE_COLOR);
    }

    /**
     * Once the key is removed, getBaseColor for this work falls back to the global color again.
     */
    public void removeWorkThemeColor(String workName) {
        edit.remove(workName + K_BASE_COLOR);
        edit.commit();
    }

    public void putStickHeader(boolean stickHeader) {
        edit.putBoolean(ALLOW_STICKY_HEADER, stickHeader);
        edit.commit();
    }

    /**
     * Returns false without reading the ALLOW_STICKY_HEADER value that putStickHeader writes.
     */
    public boolean getStickHeader() {
        return false;
    }

    /**
     * Per-work shift color as a hex string, "#000000" when the work has none stored.
     */
    public String getShiftHexColor(String workName) {
        return setting.getString(workName + K_SHIFT_COLOR, "#000000");
    }

    public void putShiftHexColor(String workName, String hexColor) {
        edit.putString(workName + K_SHIFT_COLOR, hexColor);
        edit.commit();
    }

    /**
     * Each channel goes under its own key, workName + "RED", "GREEN" or "BLUE", and the three are
     * committed together.
     */
    public void putColors(String workName, int red, int green, int blue) {
        edit.putInt(workName + "RED", red);
        edit.putInt(workName + "GREEN", green);
        edit.putInt(workName + "BLUE", blue);
        edit.commit();
    }

    /**
     * Falls back to "MyDatabase" when no file name was ever stored with putStringLastFileNameSent.
     */
    public String getLastFileName() {
        return setting.getString("fileName", "MyDatabase");
    }

    public void putStringLastFileNameSent(String update) {
        edit.putString("fileName", update);
        edit.commit();
    }

    public int getUserState() {
        return setting.getInt("userCounter", 0);
    }

    public void putUserState(int plusUserCounter) {
        edit.putInt("userCounter", plusUserCounter);
        edit.commit();
    }

    public boolean getAutoScrollList() {
        return setting.getBoolean("autoScroll", false);
    }

    public void putAutoScroll(boolean autoScroll) {
        edit.putBoolean("autoScroll", autoScroll);
        edit.commit();
    }

    /**
     * The default comes from Locale.toString, which has the form language_COUNTRY, for example
     * "en_US". If that call throws, the default stays an empty string. A stored "local" value
     * always takes precedence over the device locale.
     */
    public String getLocal() {
        String defaultLocal = "";
        try {
            defaultLocal = Locale.getDefault().toString();
        } catch (Exception ignored) {
        }
        return setting.getString("local", defaultLocal);
    }

    public void putLocal(String local) {
        edit.putString("local", local);
        edit.commit();
    }

    /**
     * Currency.getInstance throws for a locale without a country, such as a bare "en"; the catch
     * then leaves the default empty. A stored K_CURRENCY_SYMBOL value always wins over the
     * device-derived symbol.
     */
    public String getCurrency() {
        String defaultCurrency = "";
        try {
            defaultCurrency = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (Exception ignored) {
        }
        return setting.getString(K_CURRENCY_SYMBOL, defaultCurrency);
    }

    public void putCurrency(String currency) {
        edit.putString(K_CURRENCY_SYMBOL, currency);
        edit.commit();
    }

    /**
     * Compares the result of getLocal, the stored value or the device locale, ignoring case,
     * against four exact strings. "he_il" matches, but "he" alone or "he_IL_x" do not.
     */
    public boolean isIsraeliUser() {
        return getLocal().equalsIgnoreCase("he_IL") || getLocal().equalsIgnoreCase("ar_IL") || getLocal().equalsIgnoreCase("iw_IL") || getLocal().equalsIgnoreCase("iw");
    }

    /**
     * Removes any key, including per-work keys, when given the full prefixed string, and commits
     * along with any other edits pending on edit.
     */
    public void remove(String key) {
        edit.remove(key);
        edit.commit();
    }

    public void clearPassword() {
        edit.remove(K_PASSWORD);
        edit.commit();
    }

    /**
     * Returns a fixed built-in string when no temporary value is stored; clearTempPassword brings
     * back that default.
     */
    public String getTempPassword() {
        return setting.getString(K_TEMP_PASSWORD, "ab32");
    }

    public void putTempPassword(String tempPassword) {
        edit.putString(K_TEMP_PASSWORD, tempPassword);
        edit.commit();
    }

    public void clearTempPassword() {
        edit.remove(K_TEMP_PASSWORD);
        edit.commit();
    }

    /**
     * Removes the per-work "sick" counter, so getCounterSickDays returns 0 until
     * putCounterSickDays stores a value again.
     */
    public void stopSickDay(String workName) {
        edit.remove(workName + "sick");
        edit.commit();
    }

    public void putCounterSickDays(String workName, int counter) {
        edit.putInt(workName + "sick", counter);
        edit.commit();
    }

    public int getCounterSickDays(String workName) {
        return setting.getInt(workName + "sick", 0);
    }

    public void setShowGoogleAvatar(boolean showGoogleAvatar) {
        edit.putBoolean("showGoogleAvatar", showGoogleAvatar);
        edit.commit();
    }

    public boolean getShowGoogleAvatar() {
        return setting.getBoolean("showGoogleAvatar", true);
    }

    public void setShowOriginalImageBlurred(boolean showBlurred) {
        edit.putBoolean("imageBlurredBackground", showBlurred);
        edit.commit();
    }

    public boolean getShowOriginalImageBlurred() {
        return setting.getBoolean("imageBlurredBackground", true);
    }

    /**
     * Records one clock-in for a work as separate hour, minute, date and weekday keys, all
     * committed together. changeWorkNamePreferences copies the same keys and cleanAll removes
     * them.
     */
    public void putEnter(String workName, int hour, int min, int dateDay, int dateMonth, int dateYear, String nameOfDay, int dayOfWeek) {
        edit.putInt(workName + "enterHour", hour);
        edit.putInt(workName + "enterMin", min);
        edit.putInt(workName + "dateDay", dateDay);
        edit.putInt(workName + "dateYear", dateYear);
        edit.putInt(workName + "dateMonth", dateMonth);
        edit.putString(workName + "nameOfDay", nameOfDay);
        edit.putInt(workName + "dayOfWeek", dayOfWeek);
        edit.commit();
    }

    /**
     * Every flag is committed on its own through putBoolean, so sixteen commits occur.
     * getExelColumns reads them back in a fixed index order, which differs from this parameter
     * order only in that withPaidColumn is written before withTotalReport.
     */
    public void putExcelColumns(String workName, boolean showDate, boolean showDay, boolean showShift, boolean showEnterHour, boolean showExitHour, boolean showTotalHour, boolean showExtra, boolean showBreak, boolean showMyVal, boolean showRides, boolean showBounus, boolean showDownload, boolean showTotalPrice, boolean showNotes, boolean withTotalReport, boolean withPaidColumn) {
        putBoolean(workName + "showDate", showDate);
        putBoolean(workName + "showDay", showDay);
        putBoolean(workName + "showShift", showShift);
        putBoolean(workName + "showEnterHour", showEnterHour);
        putBoolean(workName + "showExitHour", showExitHour);
        putBoolean(workName + "showTotalHour", showTotalHour);
        putBoolean(workName + "showExtra", showExtra);
        putBoolean(workName + "showBreak", showBreak);
        putBoolean(workName + "showMyVal", showMyVal);
        putBoolean(workName + "showRides", showRides);
        putBoolean(workName + "showBounus", showBounus);
        putBoolean(workName + "showDownload", showDownload);
        putBoolean(workName + "showTotalPrice", showTotalPrice);
        putBoolean(workName + "showNotes", showNotes);
        putBoolean(workName + "withPaidColumn", withPaidColumn);
        putBoolean(workName + "withTotalReport", withTotalReport);
    }

    /**
     * Stores all five quick-shift values in a single commit; getQuickShiftTime returns the four
     * times and getIsQuickShift returns the on flag.
     */
    public void putQuickShiftTime(String workName, int enterHour, int enterMin, int exitHour, int exitMin, boolean isQuickShiftOn) {
        edit.putInt(workName + "enterHourQuickShift", enterHour);
        edit.putInt(workName + "enterMinQuickShift", enterMin);
        edit.putInt(workName + "exitHourQuickShift", exitHour);
        edit.putInt(workName + "exitMinQuickShift", exitMin);
        edit.putBoolean(workName + "quickShiftOn", isQuickShiftOn);
        edit.commit();
    }

    /**
     * Returns a fresh four-element array: enter hour, enter minute, exit hour, exit minute. A work
     * with nothing stored gets {7, 0, 16, 0}, meaning 07:00 to 16:00.
     */
    public int[] getQuickShiftTime(String workName) {
        int[] arr = new int[4];
        arr[0] = setting.getInt(workName + "enterHourQuickShift", 7);
        arr[1] = setting.getInt(workName + "enterMinQuickShift", 0);
        arr[2] = setting.getInt(workName + "exitHourQuickShift", 16);
        arr[3] = setting.getInt(workName + "exitMinQuickShift", 0);
        return arr;
    }

    /**
     * Stored alongside the times by putQuickShiftTime; false when never set.
     */
    public boolean getIsQuickShift(String workName) {
        return setting.getBoolean(workName + "quickShiftOn", false);
    }

    /**
     * Each flag goes through getBoolean(key), so any missing column reads as true; a work that
     * never saved its columns gets sixteen true values. Index i matches the i-th putBoolean in
     * changeWorkNamePreferences.
     */
    public boolean[] getExelColumns(String workName) {
        boolean[] isCheckedArr = new boolean[16];
        isCheckedArr[0] = getBoolean(workName + "showDate");
        isCheckedArr[1] = getBoolean(workName + "showDay");
        isCheckedArr[2] = getBoolean(workName + "showShift");
        isCheckedArr[3] = getBoolean(workName + "showEnterHour");
        isCheckedArr[4] = getBoolean(workName + "showExitHour");
        isCheckedArr[5] = getBoolean(workName + "showTotalHour");
        isCheckedArr[6] = getBoolean(workName + "showExtra");
        isCheckedArr[7] = getBoolean(workName + "showBreak");
        isCheckedArr[8] = getBoolean(workName + "showMyVal");
        isCheckedArr[9] = getBoolean(workName + "showRides");
        isCheckedArr[10] = getBoolean(workName + "showBounus");
        isCheckedArr[11] = getBoolean(workName + "showDownload");
        isCheckedArr[12] = getBoolean(workName + "showTotalPrice");
        isCheckedArr[13] = getBoolean(workName + "showNotes");
        isCheckedArr[14] = getBoolean(workName + "withTotalReport");
        isCheckedArr[15] = getBoolean(workName + "withPaidColumn");

        return isCheckedArr;
    }

    /**
     * Stages removal of every listed key under workName's prefix, then commits. Some keys are
     * listed more than once, which is harmless because removing an absent key does nothing.
     */
    public void cleanAll(String workName) {
        edit.remove(workName + "weekendFirstDay");
        edit.remove(workName + "weekendSecDay");
        edit.remove(workName + "positionSpinnerSettingWeekend");
        edit.remove(workName + "dateOnClockEnter");
        edit.remove(workName + "memoByLocationGeofence");
        // clearLastEnterProgress commits on the shared Editor, so the removals staged above are
        // persisted here already; the rest wait for the commit at the end.
        clearLastEnterProgress(workName);
        edit.remove(workName + "dontShowExelWindow");

        edit.remove(workName + "customList");
        edit.remove(workName + "enterMinQuickShift");
        edit.remove(workName + "enterHourQuickShift");
        edit.remove(workName + "exitHourQuickShift");
        edit.remove(workName + "exitMinQuickShift");
        edit.remove(workName + "quickShiftOn");
        edit.remove(workName + "clickEnter");

        // String-literal suffixes here must match the suffixes used where the values are written,
        // because a misspelled suffix would remove nothing and leave the value under the old name.
        edit.remove(workName + "credits");
        edit.remove(workName + "pension");
        edit.remove(workName + "keren");
        edit.remove(workName + "outHour");
        edit.remove(workName + "outMin");
        edit.remove(workName + "inHour");
        edit.remove(workName + "inMin");
        edit.remove(workName + "breakManually");
        edit.remove(workName + "totalBreak");
        edit.remove(workName + "gps");
        edit.remove(workName + "isMomo");
        edit.remove(workName + "subBonus");
        edit.remove(workName + "addBonus");
        edit.remove(workName + "fromDay");
        edit.remove(workName + "toDay");
        edit.remove(workName + "subBonus");
        edit.remove(workName + "addBonus");
        edit.remove(workName + "enterAt");
        edit.remove(workName + "breakAt");
        edit.remove(workName + "enterHour");
        edit.remove(workName + "enterHour");
        edit.remove(workName + "enterMin");
        edit.remove(workName + "dateDay");
        edit.remove(workName + "dateYear");
        edit.remove(workName + "dateMonth");
        edit.remove(workName + "nameOfDay");
        edit.remove(workName + "dayOfWeek");
        edit.remove(workName + "sick");
        edit.remove(workName + "shabatEnterHour");
        edit.remove(workName + "shabatEnterMin");
        edit.remove(workName + "shabatExitHour");
        edit.remove(workName + "shabatExitMin");
        edit.remove(workName + "subBonus");
        edit.remove(workName + "addBonus");
        // Same key as the literal "isMomo" removed elsewhere in this list, since K_IS_MEMO_BY_TIME
        // has that value.
        edit.remove(workName + K_IS_MEMO_BY_TIME);
        edit.remove(workName + "memoEnterH");
        edit.remove(workName + "memoEnterM");
        edit.remove(workName + "memoExitH");
        edit.remove(workName + "memoExitM");

        edit.remove(workName + "d1");
        edit.remove(workName + "d2");
        edit.remove(workName + "d3");
        edit.remove(workName + "d4");
        edit.remove(workName + "d5");
        edit.remove(workName + "d6");
        edit.remove(workName + "d7");
        edit.remove(workName + "outHour");
        edit.remove(workName + "outMin");
        edit.remove(workName + "inHour");
        edit.remove(workName + "inMin");
        edit.remove(workName + "breakManually");
        edit.remove(workName + "totalBreak");
        edit.remove(workName + "gps");
        edit.remove(workName + "isMomo");

        edit.remove(workName + "showDate");
        edit.remove(workName + "showShift");
        edit.remove(workName + "showEnterHour");
        edit.remove(workName + "showExitHour");
        edit.remove(workName + "showTotalHour");
        edit.remove(workName + "showExtra");
        edit.remove(workName + "withPaidColumn");
        edit.remove(workName + "showBreak");
        edit.remove(workName + "showMyVal");
        edit.remove(workName + "showRides");
        edit.remove(workName + "showBounus");
        edit.remove(workName + "showDownload");
        edit.remove(workName + "showTotalPrice");
        edit.remove(workName + "showNotes");
        edit.remove(workName + "showLocations");
        edit.remove(workName + "withTotalReport");
        // Removes the per-work K_CAR_VALUE float that changeWorkNamePreferences copies.
        edit.remove(workName + K_CAR_VALUE);

        // Email-export settings
        edit.remove(workName + "autoEmailEnabled");
        // These literals equal the K_AUTO_EMAIL_* and K_MANUAL_* constants, so they clear the keys
        // the email getters and setters use.
        edit.remove(workName + "autoEmailRecipients");
        edit.remove(workName + "autoEmailSendSelf");
        edit.remove(workName + "manualSendEmail");
        edit.remove(workName + "manualSendSelf");
        edit.remove(workName + "autoEmailSchedMode");
        edit.remove(workName + "autoEmailDay");
        edit.remove(workName + "autoEmailWeekday");
        edit.remove(workName + "autoEmailHour");
        edit.remove(workName + "autoEmailMinute");
        edit.remove(workName + "autoEmailLastSentKey");
        edit.remove(workName + "autoEmailFormat");
        edit.remove(workName + "lastEmailedPeriod");

        // Removing the per-work color makes any later work created under the same name fall back
        // to the global color.
        edit.remove(workName + K_BASE_COLOR);
        edit.commit();
    }

    /**
     * Stores a date label per work under workName + CURRENT_DATE_CLOCK_ENTER; the getter returns
     * an empty string when none was stored.
     */
    public void putCurrentDateClockEnter(String workName, String dateLabel) {
        edit.putString(workName + CURRENT_DATE_CLOCK_ENTER, dateLabel);
        edit.commit();
    }

    public String getCurrentDateClockEnter(String workName) {
        return setting.getString(workName + CURRENT_DATE_CLOCK_ENTER, "");
    }

    /**
     * Location-based reminder flag per work; it is read back as false when absent.
     */
    public void putMemoByLocationOn(String workName, boolean isMemoOn) {
        edit.putBoolean(workName + K_IS_MEMO_BY_LOCATION, isMemoOn);
        edit.commit();
    }

    public boolean getMemoByLocationOn(String workName) {
        return setting.getBoolean(workName + K_IS_MEMO_BY_LOCATION, false);
    }

    /**
     * Time-based reminder switch per work; the hours, minutes and day flags it applies to are
     * stored by the putMemo* methods below.
     */
    public void putMemoByTimeOn(String workName, boolean isMemoOn) {
        edit.putBoolean(workName + K_IS_MEMO_BY_TIME, isMemoOn);
        edit.commit();
    }

    public boolean getMemoByTimeOn(String workName) {
        return setting.getBoolean(workName + K_IS_MEMO_BY_TIME, false);
    }

    public void putDontShowExelWindow(String workName, boolean dontShowExelWindow) {
        edit.putBoolean(workName + "dontShowExelWindow", dontShowExelWindow);
        edit.commit();
    }

    public boolean getDontShowExelWindow(String workName) {
        return setting.getBoolean(workName + "dontShowExelWindow", false);
    }

    /**
     * Epoch-style millisecond value per work; getLastTimeEnteredInMillisecond returns 0 when
     * absent, which callers can test for as "no clock-in recorded".
     */
    public void putLastTimeEnteredInMillisecond(String workName, long timeInMillisecond) {
        edit.putLong(workName + PROGRESS_CLOCK_ENTERED_AT, timeInMillisecond);
        edit.commit();
    }

    public long getLastTimeEnteredInMillisecond(String workName) {
        return setting.getLong(workName + PROGRESS_CLOCK_ENTERED_AT, 0);
    }

    /**
     * Removes both progress-clock timestamps together and commits; cleanAll calls it as part of
     * wiping a work.
     */
    public void clearLastEnterProgress(String workName) {
        edit.remove(workName + PROGRESS_CLOCK_ENTERED_AT);
        edit.remove(workName + PROGRESS_CLOCK_NEW_ENTERED_TIME);
        edit.commit();
    }

    /**
     * Separate from PROGRESS_CLOCK_ENTERED_AT, so replacing one timestamp never overwrites the
     * other; both read as 0 when absent.
     */
    public void putNewEnterTimeInMillisecond(String workName, long timeInMillisecond) {
        edit.putLong(workName + PROGRESS_CLOCK_NEW_ENTERED_TIME, timeInMillisecond);
        edit.commit();
    }

    public long getNewEnterTimeInMillisecond(String workName) {
        return setting.getLong(workName + PROGRESS_CLOCK_NEW_ENTERED_TIME, 0);
    }

    /**
     * Hour and minute are written as a pair in one commit; each getter supplies its own default
     * when its key is missing.
     */
    public void putShabatEnter(String workName, int hour, int min) {
        edit.putInt(workName + "shabatEnterHour", hour);
        edit.putInt(workName + "shabatEnterMin", min);
        edit.commit();
    }

    public int getShabatMinEnter(String workName) {
        return setting.getInt(workName + "shabatEnterMin", 0);
    }

    public void putSubBonus(String workName, float amount) {
        edit.putFloat(workName + "subBonus", amount);
        edit.commit();
    }

    public void putAddBonus(String workName, float amount) {
        edit.putFloat(workName + "addBonus", amount);
        edit.commit();
    }

    public float getSubBonus(String workName) {
        return setting.getFloat(workName + "subBonus", 0);
    }

    public float getAddBonus(String workName) {
        return setting.getFloat(workName + "addBonus", 0);
    }

    /**
     * Missing weekend enter hour falls back to ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR,
     * while the minute getters fall back to 0.
     */
    public int getShabatHourEnter(String workName) {
        return setting.getInt(workName + "shabatEnterHour", ClockHelperValues.WEEKEND_FIRST_DAY_ENTER_HOUR);
    }

    public void putShabatExit(String workName, int hour, int min) {
        edit.putInt(workName + "shabatExitHour", hour);
        edit.putInt(workName + "shabatExitMin", min);
        edit.commit();
    }

    /**
     * Missing weekend exit hour falls back to ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR.
     */
    public int getShabatHourExit(String workName) {
        return setting.getInt(workName + "shabatExitHour", ClockHelperValues.WEEKEND_SEC_DAY_EXIT_HOUR);
    }

    public int getShabatMinExit(String workName) {
        return setting.getInt(workName + "shabatExitMin", 0);
    }

    /**
     * Each memo field has its own setter and commit; change several together and each one is
     * persisted separately.
     */
    public void putMemoEnterHour(String workName, int hour) {
        edit.putInt(workName + "memoEnterH", hour);
        edit.commit();
    }

    public void putMemoEnterMin(String workName, int min) {
        edit.putInt(workName + "memoEnterM", min);

        edit.commit();
    }

    public void putMemoExitHour(String workName, int hour) {
        edit.putInt(workName + "memoExitH", hour);
        edit.commit();
    }

    public void putMemoExitMin(String workName, int min) {
        edit.putInt(workName + "memoExitM", min);
        edit.commit();
    }

    /**
     * The seven day flags are stored as workName + "d1" through "d7" and copied and removed as a
     * set by changeWorkNamePreferences and cleanAll.
     */
    public void putMemoD1(String workName, boolean d1) {
        edit.putBoolean(workName + "d1", d1);
        edit.commit();
    }

    public void putMemoD2(String workName, boolean d2) {
        edit.putBoolean(workName + "d2", d2);
        edit.commit();
    }

    public void putMemoD3(String workName, boolean d3) {
        edit.putBoolean(workName + "d3", d3);
        edit.commit();
    }

    public void putMemoD4(String workName, boolean d4) {
        edit.putBoolean(workName + "d4", d4);
        edit.commit();
    }

    public void putMemoD5(String workName, boolean d5) {
        edit.putBoolean(workName + "d5", d5);
        edit.commit();
    }

    public void putMemoD6(String workName, boolean d6) {
        edit.putBoolean(workName + "d6", d6);
        edit.commit();
    }

    public void putMemoD7(String workName, boolean d7) {
        edit.putBoolean(workName + "d7", d7);
        edit.commit();
    }

    /**
     * Falls back to MEMO_DEFAULT_HOUR_ENTER, 7; the exit hour falls back to
     * MEMO_DEFAULT_HOUR_EXIT, 16, and both minutes to 0.
     */
    public int getMemoEnterHour(String workName) {
        return setting.getInt(workName + "memoEnterH", MEMO_DEFAULT_HOUR_ENTER);
    }

    public int getMemoEnterMin(String workName) {
        return setting.getInt(workName + "memoEnterM", 0);
    }

    public int getMemoExitHour(String workName) {
        return setting.getInt(workName + "memoExitH", MEMO_DEFAULT_HOUR_EXIT);
    }

    public int getMemoExitMin(String workName) {
        return setting.getInt(workName + "memoExitM", 0);
    }

    /**
     * Defaults differ by flag: d1 to d5 read as true when absent, d6 and d7 as false.
     */
    public boolean getMemoD1(String workName) {
        return setting.getBoolean(workName + "d1", true);
    }

    public boolean getMemoD2(String workName) {
        return setting.getBoolean(workName + "d2", true);
    }

    public boolean getMemoD3(String workName) {
        return setting.getBoolean(workName + "d3", true);
    }

    public boolean getMemoD4(String workName) {
        return setting.getBoolean(workName + "d4", true);
    }

    public boolean getMemoD5(String workName) {
        return setting.getBoolean(workName + "d5", true);
    }

    public boolean getMemoD6(String workName) {
        return setting.getBoolean(workName + "d6", false);
    }

    public boolean getMemoD7(String workName) {
        return setting.getBoolean(workName + "d7", false);
    }

    /**
     * No setter for this key appears in this class; it is only read, copied and removed here.
     */
    public boolean getCustomList(String workName) {
        return setting.getBoolean(workName + "customList", false);
    }

    public void putIsPremium(boolean isPremium) {
        edit.putBoolean(IS_PREMIUM, isPremium);
        edit.commit();
    }

    public boolean getTotalTimeWithBreak() {
        return setting.getBoolean(TOTAL_TIME_WITH_BREAK, false);
    }

    public void putTotalTimeWithBreak(boolean isWithBreak) {
        edit.putBoolean(TOTAL_TIME_WITH_BREAK, isWithBreak);
        edit.commit();
    }

    public void putTotalTimeDecimal(boolean isDecimal) {
        edit.putBoolean(TOTAL_TIME_AS_DECIMAL_FORMAT, isDecimal);
        edit.commit();
    }

    public boolean getTotalTimeDecimal() {
        return setting.getBoolean(TOTAL_TIME_AS_DECIMAL_FORMAT, false);
    }

    /**
     * The counter is stored as a long and may be negative after getUserShareUsMessage resets it.
     */
    public void setShareUsCounterAppEntries(long counterAppEntries) {
        edit.putLong(K_COUNTER_SHARE_US_MESSAGE, counterAppEntries);
        edit.commit();
    }

    public long getShareUsCounterAppEntries() {
        return setting.getLong(K_COUNTER_SHARE_US_MESSAGE, 0);
    }

    /**
     * Returns true once the stored counter reaches DialogShare.SHARE_US_LIMIT and at the same time
     * resets it to minus three times its value. Example: a counter of 12 that passes the check is
     * stored as -36, so it must rise by 36 plus the limit before this returns true again. A
     * counter that is 0 or negative never passes a positive limit.
     */
    public boolean getUserShareUsMessage() {
        if (getShareUsCounterAppEntries() >= DialogShare.SHARE_US_LIMIT) {
            setShareUsCounterAppEntries(getShareUsCounterAppEntries() * -3);
            return true;
        }
        return false;
    }

    /**
     * Defaults to true; disableShareUsMessage stores false, and no method here sets it back to
     * true.
     */
    public boolean getShowShareUsMessage() {
        return setting.getBoolean(SHOW_SHARE_US, true);
    }

    public void disableShareUsMessage() {
        edit.putBoolean(SHOW_SHARE_US, false);
        edit.commit();
    }

    public void putShowAllDays(boolean show) {
        putBoolean("showAllDays", show);
    }

    public boolean getShowAllDays() {
        return setting.getBoolean("showAllDays", false);
    }

    /**
     * Last manual times are global rather than per work; with nothing stored they read as 7:00 for
     * enter and 18:00 for exit.
     */
    public int getLastEnterManualHour() {
        return setting.getInt(LAST_ENTER_HOUR_MANUAL, 7);
    }

    public int getLastExitManualHour() {
        return setting.getInt(LAST_EXIT_HOUR_MANUAL, 18);
    }

    public int getLastEnterManualMin() {
        return setting.getInt(LAST_ENTER_MIN_MANUAL, 0);
    }

    public int getLastExitManualMin() {
        return setting.getInt(LAST_EXIT_MIN_MANUAL, 0);
    }

    public void setLastEnterHourManual(int hour) {
        edit.putInt(LAST_ENTER_HOUR_MANUAL, hour);
        edit.commit();
    }

    public void setLastExitHourManual(int hour) {
        edit.putInt(LAST_EXIT_HOUR_MANUAL, hour);
        edit.commit();
    }

    public void setLastEnterMinManual(int min) {
        edit.putInt(LAST_ENTER_MIN_MANUAL, min);
        edit.commit();
    }

    public void setLastExitMinManual(int min) {
        edit.putInt(LAST_EXIT_MIN_MANUAL, min);
        edit.commit();
    }

    public void putOpenListAfterShiftExit(boolean moveToListAfterShiftExit) {
        edit.putBoolean("openList", moveToListAfterShiftExit);
        edit.commit();
    }

    public void putWriteCommentAfterShiftExit(boolean writeCommentAfterShiftExit) {
        edit.putBoolean("writeComment", writeCommentAfterShiftExit);
        edit.commit();
    }

    public boolean getOpenListAfterShiftExit() {
        return setting.getBoolean("openList", false);
    }

    public boolean getWriteCommentAfterShiftExit() {
        return setting.getBoolean("writeComment", false);
    }

    public void putShareApp(boolean isShared) {
        edit.putBoolean("shareApp", isShared);
        edit.commit();
    }

    public boolean getShareApp() {
        return setting.getBoolean("shareApp", false);
    }

    /**
     * Keyed by a caller-chosen prefix joined to "yearPosition"; reads 0 when absent, and no
     * matching setter appears in this class.
     */
    public int getYearPosition(String forWhat) {
        return setting.getInt(forWhat + "yearPosition", 0);
    }

    public void putLangPositionSetting(int langPositionSetting) {
        edit.putInt(K_LANG_SETTING_POSITION, langPositionSetting);
        edit.commit();
    }

    public int getLangPositionSetting() {
        return setting.getInt(K_LANG_SETTING_POSITION, 0);
    }

    /**
     * The recipients are kept as one comma-separated string, so parsing and validation belong to
     * the callers.
     */
    public void putManualSendEmail(String workName, String csv) {
        putString(workName + K_MANUAL_SEND_EMAIL, csv);
    }

    public String getManualSendEmail(String workName) {
        return setting.getString(workName + K_MANUAL_SEND_EMAIL, "");
    }

    public void putManualSendSelf(String workName, boolean isSelf) {
        putBoolean(workName + K_MANUAL_SEND_SELF, isSelf);
    }

    public boolean getManualSendSelf(String workName) {
        return setting.getBoolean(workName + K_MANUAL_SEND_SELF, false);
    }

    /**
     * Stored per work as a single string; the getter returns an empty string when none is stored.
     */
    public void putAutoEmailRecipients(String workName, String csv) {
        putString(workName + K_AUTO_EMAIL_RECIPIENTS, csv);
    }

    public String getAutoEmailRecipients(String workName) {
        return setting.getString(workName + K_AUTO_EMAIL_RECIPIENTS, "");
    }

    public void putAutoEmailSendSelf(String workName, boolean isSelf) {
        putBoolean(workName + K_AUTO_EMAIL_SEND_SELF, isSelf);
    }

    public boolean getAutoEmailSendSelf(String workName) {
        return setting.getBoolean(workName + K_AUTO_EMAIL_SEND_SELF, false);
    }

    public void putAutoEmailEnabled(String workName, boolean isEnabled) {
        putBoolean(workName + K_AUTO_EMAIL_ENABLED, isEnabled);
    }

    public boolean getAutoEmailEnabled(String workName) {
        return setting.getBoolean(workName + K_AUTO_EMAIL_ENABLED, false);
    }

    public void putAutoEmailSchedMode(String workName, int mode) {
        putInt(workName + K_AUTO_EMAIL_SCHED_MODE, mode);
    }

    /**
     * Falls back to SharedPrefSettings.SCHED_MONTH_START when no mode is stored; the value is
     * returned unchecked.
     */
    public int getAutoEmailSchedMode(String workName) {
        return setting.getInt(workName + K_AUTO_EMAIL_SCHED_MODE, SharedPrefSettings.SCHED_MONTH_START);
    }

    /**
     * Stores any int as given; the range is enforced only when the value is read.
     */
    public void putAutoEmailDayOfMonth(String workName, int day) {
        putInt(workName + K_AUTO_EMAIL_DAY, day);
    }

    /**
     * Clamps to 1 to 28 so the day exists in every month, February included. Stored 31 reads as
     * 28, stored 0 or a negative value as 1, and a missing key as 1.
     */
    public int getAutoEmailDayOfMonth(String workName) {
        return Math.max(1, Math.min(28, setting.getInt(workName + K_AUTO_EMAIL_DAY, 1)));
    }

    public void putAutoEmailWeekday(String workName, int weekday) {
        putInt(workName + K_AUTO_EMAIL_WEEKDAY, weekday);
    }

    /**
     * Clamps to Calendar.SUNDAY (1) through Calendar.SATURDAY (7): stored 0 reads as 1, stored 9
     * as 7, and a missing key as Sunday.
     */
    public int getAutoEmailWeekday(String workName) {
        return Math.max(Calendar.SUNDAY, Math.min(Calendar.SATURDAY, setting.getInt(workName + K_AUTO_EMAIL_WEEKDAY, Calendar.SUNDAY)));
    }

    public void putAutoEmailHour(String workName, int hour) {
        putInt(workName + K_AUTO_EMAIL_HOUR, hour);
    }

    /**
     * Clamps to 0 to 23 and defaults to 9, so a missing key gives 9 and a stored 25 reads as 23.
     */
    public int getAutoEmailHour(String workName) {
        return Math.max(0, Math.min(23, setting.getInt(workName + K_AUTO_EMAIL_HOUR, 9)));
    }

    public void putAutoEmailMinute(String workName, int minute) {
        putInt(workName + K_AUTO_EMAIL_MINUTE, minute);
    }

    /**
     * Clamps to 0 to 59 with a 0 default, so with the hour getter an unset schedule resolves to
     * 09:00.
     */
    public int getAutoEmailMinute(String workName) {
        return Math.max(0, Math.min(59, setting.getInt(workName + K_AUTO_EMAIL_MINUTE, 0)));
    }

    /**
     * An opaque marker string per work, empty when nothing has been sent; this class only stores
     * and returns it.
     */
    public void putAutoEmailLastSentKey(String workName, String key) {
        putString(workName + K_AUTO_EMAIL_LAST_SENT, key);
    }

    public String getAutoEmailLastSentKey(String workName) {
        return setting.getString(workName + K_AUTO_EMAIL_LAST_SENT, "");
    }

    public void putAutoEmailFormat(String workName, int format) {
        putInt(workName + K_AUTO_EMAIL_FORMAT, format);
    }

    /**
     * Falls back to SharedPrefSettings.FORMAT_EXCEL when no format is stored; unlike the time
     * getters, the value is not range-checked.
     */
    public int getAutoEmailFormat(String workName) {
        return setting.getInt(workName + K_AUTO_EMAIL_FORMAT, SharedPrefSettings.FORMAT_EXCEL);
    }

}
