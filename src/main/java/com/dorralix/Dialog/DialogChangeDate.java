/*
 * Edits the day range for a work's custom list, stored in preferences under keys made from the
 * work name plus fromDay, toDay and customList. The constructor loads the stored days into two
 * fields and shows itself, or first shows a warning confirmation for Israeli users. Save validates
 * and stores the days, calls back with a readable label and runs a TaskList. Cancel resets both
 * days to 1 with the custom flag off and does the same.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorralix.controllers.TaskList;
import com.dorralix.worksclocks.R;

public class DialogChangeDate extends AbsModernDialog implements View.OnClickListener {

    private EditText edFromDay, edToDay;
    private int fromDay, toDay;
    private Button btnCancel, btnSave;
    private final String workName;
    private final CallBackDataOfDateToGEtMoney mListener;

    public interface CallBackDataOfDateToGEtMoney {
        void listener(String listDatesCombine);
    }

    public DialogChangeDate(Context context, CallBackDataOfDateToGEtMoney mListener) {
        super(context);
        this.mListener = mListener;
        setContentView(R.layout.dialog_change_dates);
        initViews();
        // Keys are plain concatenation: a work named Shop reads ShopfromDay and ShoptoDay.
        workName = mPreferences.getString("workName");
        fromDay = mPreferences.getInt(workName + "fromDay");
        toDay = mPreferences.getInt(workName + "toDay");

        edFromDay.setText("" + fromDay);
        edToDay.setText("" + toDay);

        // this::show is handed to the confirmation, so Israeli users reach the editor through the
        // alert.
        if (mPreferences.isIsraeliUser())
            showAlert();
        else
            this.show();
    }

    public void initViews() {
        applyHeaderAccent(findViewById(R.id.changeDate_headerIconBox),
                findViewById(R.id.changeDate_headerIcon));
        edFromDay = findViewById(R.id.dialog_changeDate_ed_fromDay);
        edToDay = findViewById(R.id.dialog_changeDate_ed_toDay);
        btnSave = findViewById(R.id.dialog_changeDate_btnSave);
        btnSave.setOnClickListener(this);
        tintFilledButton(btnSave);
        btnCancel = findViewById(R.id.dialog_changeDate_btnCancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed cancels a cancelable dialog, which runs the cancel() below and
        // resets the days to 1 and 1; save() then reads the fields and stores them again if they
        // are valid.
        super.onBackPressed();
        save();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dialog_changeDate_btnSave:
                save();
                break;
            case R.id.dialog_changeDate_btnCancel:
                cancel();
                break;
        }

    }

    @Override
    public void cancel() {
        // Day 1 to day 1 with customList false is the reset state; save() treats the same pair the
        // same way.
        mPreferences.putBoolean(workName + "customList", false);
        mPreferences.putInt(workName + "fromDay", 1);
        mPreferences.putInt(workName + "toDay", 1);

        new TaskList("Cancel change date", getContext(), true,
                TaskList.mListInterfaceListener).execute();

        if (mListener != null)
            mListener.listener(
                    getContext().getResources().getString(R.string.fromThe) + "1 " +
                            getContext().getResources().getString(R.string.tillThe) + "1 " +
                            getContext().getResources().getString(R.string.toMonth)
            );

        this.dismiss();
    }

    public void save() {
        try {
            // Blank or non-numeric text throws NumberFormatException, which is caught below,
            // leaving the dialog open with nothing saved.
            fromDay = Integer.parseInt(edFromDay.getText().toString());
            toDay = Integer.parseInt(edToDay.getText().toString());
            // Accepts any values up to 31 except 0.
            if (fromDay <= 31 && toDay <= 31 && fromDay != 0 && toDay != 0) {

                // Equal days other than 1 are not saved: 15 and 15 turns the to field into 14 and
                // returns, so Save must be pressed again.
                if (fromDay == toDay && fromDay != 1 && toDay != 1) {
                    toDay--;
                    edToDay.setText("" + toDay);
                    return;
                }

                mPreferences.putInt(workName + "fromDay", fromDay);
                mPreferences.putInt(workName + "toDay", toDay);
                mPreferences.putBoolean(workName + "customList", true);

                // 1 and 1 keeps the stored days but clears the custom flag.
                if (fromDay == 1 && toDay == 1) {
                    mPreferences.putBoolean(workName + "customList", false);
                }

                // The label is built from the string resources with the two days placed between
                // them.
                if (mListener != null)
                    mListener.listener(
                            getContext().getResources().getString(R.string.fromThe) + fromDay + " " +
                                    getContext().getResources().getString(R.string.tillThe) + toDay
                                    + " " + getContext().getResources().getString(R.string.toMonth)
                    );
                new TaskList("Change date dialog", getContext(), true,
                        TaskList.mListInterfaceListener).execute();
                this.dismiss();
                showMessage(getContext().getResources().getString(R.string.viewListHasBennChanged));

            } else {
                showMessage(getContext().getResources().getString(R.string.pleaseEnterSpacificDate));
            }
        } catch (Exception d) {
        }
    }

    public void showAlert() {

        new DialogConfirm(getContext(), R.drawable.icon_warning
                , getContext().getResources().getString(R.string.notice)
                , getContext().getResources().getString(R.string.changeListDateWarning),
                getContext().getResources().getString(R.string.ok), null, this::show, null)
                .show();
    }
}
