package com.dorralix.admob;

/**
 * Frequency gate for AdMob interstitials.
 */
public final class InterstitialCooldown {

    /**
     * The minimum gap between two interstitials: 180,000 ms.
     */
    public static final long MIN_GAP_MS = 180_000L; // 3 minutes

    /**
     * Static, so every caller shares one timestamp. Zero means nothing has been shown yet.
     */
    private static volatile long lastShownAtMs = 0L;

    private InterstitialCooldown() {}

    public static final InterstitialCooldown INSTANCE = new InterstitialCooldown();

    /**
     * Returns true only when the cooldown has elapsed since the previous interstitial.
     */
    public final boolean canShow(long nowMs) {
        return canShow(lastShownAtMs, nowMs, MIN_GAP_MS);
    }

    public final void markShown(long nowMs) {
        lastShownAtMs = nowMs;
    }

    /** Reset cooldown. */
    public final void clear() {
        lastShownAtMs = 0L;
    }

    /**
     * Returns true if interstitial can be shown given the last show time,
     * current time, and minimum gap.
     */
    public static boolean canShow(long lastShownAtMs, long nowMs, long minGapMs) {
        // A clock earlier than the last show also allows it. Example: last 1,000,000 and now
        // 1,180,000 gives a gap of 180,000, which is enough.
        return lastShownAtMs == 0L || nowMs < lastShownAtMs || (nowMs - lastShownAtMs) >= minGapMs;
    }
}
