/*
 * Lets the user correct the entry time of the current work. The constructor reads the work name
 * from preferences, loads the saved hour and minute stored under keys prefixed with that name into
 * a 24-hour TimePicker, and shows the dialog. Save writes the hour, the minute and a formatted
 * "enterAt" label under the same prefix. The listener is notified with a timestamp only when the
 * time differs from the one loaded. Back writes nothing and only reports that no change was saved.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.dorralix.controllers.ClockManager;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import java.util.Calendar;

public class DialogEditClock extends AbsModernDialog implements View.OnClickListener {
    private final TimePicker timeEnter;
    private final Button btnSave, btnBack;
    private final ClockManager control;
    private final String workName;
    private final int hour, min;
    private final onClockTimeChangeManually mListener;



    public interface onClockTimeChangeManually {
        void onClockChangedTimeManually(long timeInMillis);
    }

    public DialogEditClock(Context context, onClockTimeChangeManually listener) {
        super(context);
        setContentView(R.layout.dialog_edit_clock);
        this.mListener =listener;
        applyHeaderAccent(
                findViewById(R.id.editClock_headerIconBox),
                findViewById(R.id.editClock_headerIcon));
        control = new ClockManager(context, null);
        timeEnter = findViewById(R.id.dial_editClockTimeEnter);
        timeEnter.setIs24HourView(true);
        Utils.applyAppFontToPicker(timeEnter);


        btnSave = findViewById(R.id.dial_editClock_save);
        btnSave.setOnClickListener(this);
        btnBack = findViewById(R.id.dial_editClock_back);
        btnBack.setOnClickListener(this);
        tintFilledButton(btnSave);

        workName = mPreferences.getString("workName") ;
        // Keys join the work name and a suffix, e.g. a work named "Shop" is read from
        // "ShopenterHour" and "ShopenterMin". The loaded values are kept in hour and min for the
        // change check on save.
        hour = mPreferences.getInt(workName + "enterHour");
        min = mPreferences.getInt(workName + "enterMin");
        timeEnter.setCurrentHour(hour);
        timeEnter.setCurrentMinute(min);

        show();
    }

    /**
     * Starts from the current moment and replaces only the hour and minute, so the date, seconds
     * and milliseconds come from now. For example, picking 08:30 at 14:05:12 gives today at
     * 08:30:12.
     */
    public long getTimeInMillisecond(){
        Calendar cal = Calendar.getInstance();
        int hourEnter = timeEnter.getCurrentHour();
        int minEnter = timeEnter.getCurrentMinute();
        cal.set(Calendar.HOUR_OF_DAY, hourEnter);
        cal.set(Calendar.MINUTE, minEnter);
        return cal.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.dial_editClock_back:
                showMessage( getContext().getResources().getString(R.string.saveNotChanged));
                dismiss();
                break;

            case R.id.dial_editClock_save:
                // Clearing focus commits a value typed into the picker's text fields before it is
                // read.
                timeEnter.clearFocus();
                int hourEnter = timeEnter.getCurrentHour();
                int minEnter = timeEnter.getCurrentMinute();
                mPreferences.putInt(  workName + "enterHour", hourEnter);
                mPreferences.putInt(  workName +  "enterMin",  minEnter);
                // The label is the localized enter-hour text, a newline, then the time formatted
                // by ClockMath.
                String enterAt = getContext().getResources().getString(R.string.enterHour) + "\n" + ClockMath.makeFormatToClock(hourEnter, minEnter);
                mPreferences.putString(  workName +  "enterAt",   enterAt);

                // The comparison uses the values loaded at construction. All three preferences are
                // written before it, even when the time is unchanged.
                if (hourEnter == hour && minEnter ==min)
                    showMessage(getContext().getResources().getString(R.string.saveNotChanged));

                else{
                    // The listener receives the picked time on today's date from
                    // getTimeInMillisecond.
                    if (mListener != null)
                        mListener.onClockChangedTimeManually(getTimeInMillisecond());
                    showMessage(getContext().getResources().getString(R.string.enterHourUpdated));
                }
                dismiss();
                break;
        }
    }
}
