/*
 * Callback that gets the full hour and minute after a picker change.
 */
package com.dorralix.CustomViews.clock_picker;

public interface PickerTimeCallbackListener {
    void onPickerTimeChanged(int hour, int minute);
}
