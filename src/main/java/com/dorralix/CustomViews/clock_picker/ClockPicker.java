/*
 * Combines two OneNumberPicker children, one for hours and one for minutes, from an inflated
 * layout into a single time picker. Each constructor inflates the layout and then, outside the
 * layout editor, runs init. init wires both pickers to report back to this view and sets the
 * 24-hour ranges. A change from either picker is merged with the other picker's current value and
 * passed on as an hour and minute pair to the registered PickerTimeCallbackListener.
 */
package com.dorralix.CustomViews.clock_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorralix.ui_helper.MyStyle;
import com.dorralix.worksclocks.R;

public class ClockPicker extends FrameLayout implements OneNumberPicker.OnPickerTimeChanged {

    private OneNumberPicker pickerHour;
    private OneNumberPicker pickerMinute;
    private TextView pickerSupportText;
    public PickerTimeCallbackListener mListener;

    public ClockPicker(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_clock_number, this);
        // This is skipped in the layout editor preview, so the child lookups and listeners exist
        // only at runtime, and the getters and setters rely on init having run.
        if (!isInEditMode()) {
            init();
        }
    }

    public ClockPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_clock_number, this);
        if (!isInEditMode()) {
            init();
        }
    }

    public ClockPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_clock_number, this);
        if (!isInEditMode()) {
            init();
        }
    }

    public int getHour() {
        return pickerHour.getNumber();
    }

    public int getMinute() {
        return pickerMinute.getNumber();
    }

    public void init() {
        pickerHour = findViewById(R.id.numberPickerHour);
        pickerHour.setOnNumberPickerChanged(this);
        pickerHour.setBoldText();
        pickerMinute = findViewById(R.id.numberPickerMin);
        pickerMinute.setOnNumberPickerChanged(this);
        pickerSupportText = findViewById(R.id.numberPickerColon);
        set24Hour(true);
    }

    @Override
    public void onPickerTimeChanged(View v, int time) {
        // The changed picker is matched by view id. Its new value comes from the argument and the
        // other value is read from its picker, so the listener always gets a full pair.
        if (v.getId() == pickerHour.getId()) {
            if (mListener != null)
                mListener.onPickerTimeChanged(time, pickerMinute.getNumber());
        } else if (v.getId() == pickerMinute.getId()) {
            if (mListener != null) mListener.onPickerTimeChanged(pickerHour.getNumber(), time);
        }
    }

    public void set24Hour(boolean is24Hour) {
        pickerMinute.setMaxRange(59);
        // Ranges are inclusive upper bounds: minutes run from 0 to 59, and hours from 0 to 23 or,
        // in 12-hour mode, from 0 to 12.
        if (is24Hour) pickerHour.setMaxRange(23);
        else pickerHour.setMaxRange(12);
    }

    public void setClockColor(int color) {
        pickerHour.setClockColor(color);
        pickerMinute.setClockColor(color);
        pickerSupportText.setTextColor(MyStyle.baseColor);
    }

    public void setHour(int hour) {
        pickerHour.setTime(hour);
    }

    public void setMinute(int minute) {
        pickerMinute.setTime(minute);
    }

    public void setOnClockChanged(PickerTimeCallbackListener mTimeChanged) {
        this.mListener = mTimeChanged;
    }

}
