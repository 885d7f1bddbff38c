/*
 * Holds the display strings used as analytics categories and screen keys; AnalyticsHelper maps
 * most of them to fixed event and screen names when it is initialised.
 */
package com.dorralix.Analytics;

/**
 * The values must stay distinct, because each one is a key in AnalyticsHelper's HashMaps and a
 * duplicate would replace another entry.
 */
public class AnnaCategory {

    public static String APP_PASSWORD = "App password";
    public static String BACKUP_ACTIVITY = "Backup screen";
    public static String CALCULATOR = "Floating calculator";
    public static String ABOUT = "About screen";
    public static String CLOCK_STATE = "Clock screen";
    public static String LIST_SCREEN = "List screen";
    public static final String ADD_MANUALLY = "Add manually";
    public static final String NOTE = "Note";
    public static final String CHART_SCREEN = "Chart screen";
    public static String MEMO = "Memo Screen";
    public static String REPORT = "Report screen";
    public static String THEME = "Theme";
    public static String BIG_WIDGET = "Big widget";
    public static String SMALL_WIDGET = "Small widget";
    public static String NFC = "Nfc tag";
    public static String DELETE = "Delete";
    public static String IMPORTED_FILE = "Import db file";
    public static String GOOGLE_DRIVE_SERVICE = "Google Drive";
    public static String WORKER_SETTING = "Work setting screen";
    public static String RETRO_CALC = "Retro calculation";
    public static String LOCATION = "Locations";
    public static String APP_SETTING = "App setting";
    public static String TUTORIAL = "Tutorial screen";
    public static String CURRENCY_INTRO_SCREEN = "Currency intro screen";
    public static final String ROBOT_HELP = "Robot screen helper";
    public static String INVITE = "Invite";
    public static String RATE = "Rate app";
    /**
     * This value is mapped to the event name "legacy_disclaimer".
     */
    public static String GOOGLE_DECLAIMER = "Declaimer";
    public static String PAID = "Paid";
    /**
     * logLegacyEvent drops this category, and it has no event-name mapping.
     */
    public static final String SEARCH = "Search notes";
    /**
     * Mapped to the event "legacy_home" but has no screen-name mapping.
     */
    public static String HOME = "Home";
}
