package com.dorralix.ui_helper;

/**
 * Centralized feature switches, grouped here so they are easy to find (and flip) in one place.
 * Set a flag to {@code false} to turn that behaviour off — the code guarded by it stays in place,
 * just dormant.
 */
public final class FeatureFlags {

    /**
     * These are compile-time constants, so after flipping one, every class that reads it must be
     * recompiled.
     */
    private FeatureFlags() {
    }

    /**
     * Show the "paid today" status icon in green instead of the default status colour.
     */
    public static final boolean PAID_ICON_GREEN = true;

    /**
     * The running-clock icon shifts colour while a clock is running.
     */
    public static final boolean RUNNING_CLOCK_SHIFT_COLOR = false;
}
