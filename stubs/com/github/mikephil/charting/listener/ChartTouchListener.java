/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.listener;

/** Holds the kinds of gesture a chart reports. */
public abstract class ChartTouchListener {
    /**
     * Lacks the drag, zoom and rotate gestures that MPAndroidChart's enum also lists.
     */
    public enum ChartGesture {
        NONE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
