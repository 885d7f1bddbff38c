/*
 * One callback reporting, as a boolean, whether a quick shift is set.
 */
package com.dorralix.Interfaces;

public interface OnQuickShiftListener {
    void quickShiftSet(boolean isSet);
}
