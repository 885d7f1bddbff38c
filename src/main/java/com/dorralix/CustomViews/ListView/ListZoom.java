/*
 * Static helpers that read and write the list's scale, view mode and pinch flag, and turn a scale
 * into row-style decisions. Saved and loaded scales both pass through clamp, so callers always get
 * a value from MIN_SCALE to MAX_SCALE. isBigZone, bigFactor and cardMode then derive the display
 * from that value.
 */
package com.dorralix.CustomViews.ListView;

import com.dorralix.Preferences.MySharedPreferences;

/**
 * Zoom rules of the shift list, shared by the list page, the day sheet and analytics.
 * Scale 1 is the normal row size. From {@link #BIG_ZONE} the rows show the big date circle,
 * from {@link #CARD_ON} they turn into cards and below {@link #CARD_OFF} back into rows.
 */
public class ListZoom {

    public static final String K_SCALE = "listScale";
    public static final String K_VIEW_MODE = "listViewMode";
    public static final String K_PINCH_ENABLED = "listPinchEnabled";

    public static final float MIN_SCALE = 0.8f;
    public static final float MAX_SCALE = 2.0f;
    public static final float BIG_ZONE = 1.25f;
    public static final float CARD_ON = 1.5f;
    /**
     * CARD_OFF sits below CARD_ON so a scale hovering near the threshold does not flip card mode
     * on every pinch step.
     */
    public static final float CARD_OFF = 1.4f;

    /** 0 list, 1 month calendar, 2 year. */
    public static final int MODE_LIST = 0, MODE_MONTH = 1, MODE_YEAR = 2;

    public static float loadScale(MySharedPreferences p) {
        float s = p.getFloat(K_SCALE);
        // An unset key reads as 0: the normal size.
        return s <= 0f ? 1f : clamp(s);
    }

    public static void saveScale(MySharedPreferences p, float scale) {
        p.putFloat(K_SCALE, clamp(scale));
    }

    public static boolean loadPinchEnabled(MySharedPreferences p) {
        // Pinch zoom defaults to on when the key was never written.
        return p.getBoolean(K_PINCH_ENABLED, true);
    }

    public static void savePinchEnabled(MySharedPreferences p, boolean enabled) {
        p.putBoolean(K_PINCH_ENABLED, enabled);
    }

    public static int loadViewMode(MySharedPreferences p) {
        return p.getInt(K_VIEW_MODE);
    }

    public static void saveViewMode(MySharedPreferences p, int mode) {
        p.putInt(K_VIEW_MODE, mode);
    }

    public static float clamp(float scale) {
        // For example, 0.5 becomes 0.8, 3 becomes 2.0 and 1.1 stays 1.1.
        return Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
    }

    /** Rows show the big date circle from BIG_ZONE on. */
    public static boolean isBigZone(float scale) {
        return scale >= BIG_ZONE;
    }

    /** Size factor of the big style: 1 at the start of the big zone, 1.5 at the card threshold. */
    public static float bigFactor(float scale) {
        // Scales below BIG_ZONE count as BIG_ZONE, so the factor never drops below 1; at MAX_SCALE
        // 2.0 it reaches 1 + 0.75·2 = 2.5.
        float s = Math.max(BIG_ZONE, clamp(scale));
        return 1f + (s - BIG_ZONE) * 2f;
    }

    /** Card mode with hysteresis: on at CARD_ON and above, off at CARD_OFF and below, else unchanged. */
    public static boolean cardMode(float scale, boolean current) {
        if (scale >= CARD_ON) return true;
        if (scale <= CARD_OFF) return false;
        // Between 1.4 and 1.5, for example at 1.45, the previous mode is kept.
        return current;
    }
}
