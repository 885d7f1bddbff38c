/*
 * Callbacks for the start, break, end and natural clock statuses, each given a time string, plus
 * two callbacks without arguments.
 */
package com.dorralix.Interfaces;

public interface OnClockActionListener {
    void onClockStatusBreak(String time);

    void onClockStatusEnd(String time);

    void onClockStatusNatural(String time);

    void onClockStatusStart(String time, String extra);

    void onPopupSickCounter();

    void onSpacialActionAfterExitClock();
}
