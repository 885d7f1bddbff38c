/*
 * Edits one work's quick-shift preset: an on/off toggle plus enter and exit hour and minute
 * fields. The constructor wires the views, caps hours at 23 and minutes at 59 and reads the
 * current work name. rememberLast then loads the four stored values and the toggle from
 * preferences, and the toggle's listener shows or hides the time container. Save reads the four
 * fields, writes them with the toggle state and notifies OnQuickShiftListener; Close only shows a
 * not-saved message.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorralix.CustomViews.EditTextTime;
import com.dorralix.CustomViews.MaterialToggle;
import com.dorralix.Interfaces.OnQuickShiftListener;
import com.dorralix.worksclocks.R;

public class DialogQuickShiftSetting extends AbsModernDialog
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String K_QUICK_ON = "quickShiftOn";
    public static final String K_ENTER_HOUR = "enterHourQuickShift";
    public static final String K_ENTER_MIN = "enterMinQuickShift";
    public static final String K_EXIT_HOUR = "exitHourQuickShift";
    public static final String K_EXIT_MIN = "exitMinQuickShift";
    private final OnQuickShiftListener mOnQuickShiftListener;
    private final LinearLayout mContainer;
    private final MaterialToggle cbQuickShift;
    private final EditTextTime edEnterMin, edExitMin, edExitHour, edEnterHour;
    private final Button btnSave, btnCancel;
    private final String workName;
    /**
     * The stored array's order is enter hour, enter minute, exit hour, exit minute, as unpacked in
     * rememberLast.
     */
    private int[] mQuickShiftTime;
    private int enterHour, exitHour, enterMin, exitMin;

    public DialogQuickShiftSetting(Context context, OnQuickShiftListener onQuickShiftListener) {
        super(context);

        setContentView(R.layout.dialog_quick_shift);

        mOnQuickShiftListener = onQuickShiftListener;

        // Header icon tile and accent save button.
        applyHeaderAccent(findViewById(R.id.quickShift_headerIconBox), findViewById(R.id.quickShift_headerIcon));
        mContainer = findViewById(R.id.quickShiftContainer);

        cbQuickShift = findViewById(R.id.quickCbMorning);
        // The listener is attached before rememberLast calls setChecked, so container visibility
        // follows the loaded state.
        cbQuickShift.setOnCheckedChangeListener(this);

        // edit text set max range
        edEnterHour = findViewById(R.id.quick_edMorningEnterHour);
        // Hour fields are capped at 23 and minute fields at 59 through setMaxRange.
        edEnterHour.setMaxRange(23);
        edEnterMin = findViewById(R.id.quick_edMorningEnterMin);
        edEnterMin.setMaxRange(59);
        edExitHour = findViewById(R.id.quick_edMorningExitHour);
        edExitHour.setMaxRange(23);
        edExitMin = findViewById(R.id.quick_edMorningExitMin);
        edExitMin.setMaxRange(59);

        btnSave = findViewById(R.id.quickBtnSave);
        btnCancel = findViewById(R.id.quickBtnClose);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tintFilledButton(btnSave);

        // Must be read before rememberLast, which looks up the stored values by this name.
        workName = mPreferences.getCurrentWorkName();

        rememberLast();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            mContainer.setVisibility(View.VISIBLE);
        else
            mContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quickBtnClose:
                // Close discards edits; the message only tells the user nothing was saved.
                showMessage(getContext().getResources().getString(R.string.saveNotChanged));
                dismiss();
                break;
            case R.id.quickBtnSave:
                // The dialog closes after save() whether or not save() wrote anything.
                save();
                dismiss();
                break;

        }
    }

    public void rememberLast() {
        mQuickShiftTime = mPreferences.getQuickShiftTime(workName);
        enterHour = mQuickShiftTime[0];
        enterMin = mQuickShiftTime[1];
        exitHour = mQuickShiftTime[2];
        exitMin = mQuickShiftTime[3];

        edEnterHour.setLastValue(enterHour);
        edEnterMin.setLastValue(enterMin);
        edExitHour.setLastValue(exitHour);
        edExitMin.setLastValue(exitMin);
        cbQuickShift.setChecked(mPreferences.getIsQuickShift(workName));
        // Visibility is also set directly so the container matches the stored flag whether or not
        // setChecked fires the change listener.
        if (mPreferences.getIsQuickShift(workName))
            mContainer.setVisibility(View.VISIBLE);
        else
            mContainer.setVisibility(View.GONE);
    }

    public void save() {
        // These field values replace the ones loaded by rememberLast.
        enterHour = edEnterHour.getNumberValueIfEmpty();
        enterMin = edEnterMin.getNumberValueIfEmpty();
        exitHour = edExitHour.getNumberValueIfEmpty();
        exitMin = edExitMin.getNumberValueIfEmpty();

        // Nothing is persisted when no listener was supplied, though the dialog still closes.
        if (mOnQuickShiftListener != null) {
            mPreferences.putQuickShiftTime(workName
                    , enterHour, enterMin, exitHour, exitMin, cbQuickShift.isChecked());
            // The listener is called only after the values have been written.
            mOnQuickShiftListener.quickShiftSet(true);
            showMessage(getContext().getResources().getString(R.string.updateSucsess));
        }
    }
}
