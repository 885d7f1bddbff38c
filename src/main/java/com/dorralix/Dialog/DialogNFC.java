/*
 * Lets the user bind a work name to an NFC tag or clear a tag, handing the radio work to
 * NfcManager, which reports back through the OnTagListenerCallbacks methods. Picking a work in the
 * spinner arms a write of that name at once. The button toggles between create mode (clearTag
 * false, spinner shown) and delete mode (clearTag true, spinner hidden). After a successful write
 * or removal the dialog shows the result, dismisses 1.5 s later and asks the OnTagRecordListener
 * to refresh; a read tag goes straight to that listener. show() opens the dialog only when an
 * enabled NFC adapter exists.
 */
package com.dorralix.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralix.CustomViews.SpinnerWorkNameManager;
import com.dorralix.Nfc.NFCWriteException;
import com.dorralix.Nfc.NfcManager;
import com.dorralix.Robot.RobotHelper;
import com.dorralix.Robot.RobotPagerScreen;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class DialogNFC extends AbsModernDialog
        implements NfcManager.OnTagListenerCallbacks, SpinnerWorkNameManager.onSelectedWorkName {

    private ImageButton mImage;
    private TextView mTitle, mHelpButton;
    private OnTagRecordListener mListener;
    private Button mBtnDelete;
    private Spinner spinnerWorksNames;
    private NfcManager nfcManager;
    /**
     * True while the dialog is set to clear tags; ModeCreate and ModeDelete keep it in step with
     * NfcManager's clearTag flag.
     */
    private boolean isDeleteMode;
    private SpinnerWorkNameManager mSpinnerManager;
    /**
     * Last work chosen in the spinner, reused to re-arm the write after a write error; null until
     * the first selection.
     */
    private String lastSelectedWorkName;
    private String explain;
    /**
     * Set in setViews when the help string resource is empty; ModeCreate checks it so that leaving
     * delete mode does not bring back a hidden help button.
     */
    private boolean hideHelpButton;

    public DialogNFC(Context context, boolean isPaypalLevel1, OnTagRecordListener listener) {
        super(context);

        try {
            this.mListener = listener;
            setContentView(R.layout.dialog_nfc);

            // The context is cast to Activity; any exception here or during view setup is caught
            // and the dialog is dismissed rather than the error reaching the caller.
            nfcManager = new NfcManager((Activity) context, this);
            isDeleteMode = false;

            // Starts in write mode, matching the ModeCreate call at the end of setViews.
            nfcManager.setClearTag(false);

            /**  Setup the views */
            explain = getContext().getResources().getString(R.string.nfc_explain);
            setViews();

        } catch (Exception ex) {
            dismiss();
        }
    }


    private void ModeCreate() {
        if (!hideHelpButton)
            mHelpButton.setVisibility(View.VISIBLE);

        spinnerWorksNames.setVisibility(View.VISIBLE);
        mTitle.setText(explain);
        mBtnDelete.setText(getContext().getResources().getString(R.string.delete));
        if (nfcManager != null)
            nfcManager.setClearTag(false);
        isDeleteMode = false;
    }


    private void ModeDelete() {
        mTitle.setText(getContext().getResources().getString(R.string.delete_nfc_tag));
        mBtnDelete.setText(getContext().getResources().getString(R.string.cancel));
        if (nfcManager != null)
            nfcManager.setClearTag(true);
        isDeleteMode = true;
        // INVISIBLE keeps the spinner's space in the layout, while the help button is removed with
        // GONE.
        spinnerWorksNames.setVisibility(View.INVISIBLE);
        mHelpButton.setVisibility(View.GONE);
    }


    private void setViews() {

        // Coloured header icon + base-tinted primary button; the help button is tinted with baseColor.
        applyHeaderAccent(findViewById(R.id.nfc_headerIconBox), findViewById(R.id.nfc_headerIcon));

        mHelpButton = findViewById(R.id.nfc_help);
        // An empty localized help string hides the help button for that locale.
        hideHelpButton = getContext().getResources().getString(R.string.help).equals("");
        if (hideHelpButton)
            mHelpButton.setVisibility(View.GONE);

        mHelpButton.setTextColor(MyStyle.baseColor);

        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpRobot();
            }
        });
        spinnerWorksNames = findViewById(R.id.mSpinnerWorkPicker);
        // The manager reports selections to onSelectedWorkName, which writes the tag right away.
        mSpinnerManager = new SpinnerWorkNameManager(getContext(), spinnerWorksNames);
        mSpinnerManager.setOnItemSelectedWorkName(this);

        mTitle = findViewById(R.id.title);
        mImage = findViewById(R.id.dial_image_nfc);
        MyStyle.drawCircleIcon(getContext(), mImage, R.drawable.icn_nfc, 0, MyStyle.baseColor);

        mBtnDelete = findViewById(R.id.dial_delete_nfc);
        tintFilledButton(mBtnDelete);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text and action alternate: in create mode it reads Delete and
                // enters delete mode; in delete mode it reads Cancel and returns to create mode.
                if (!isDeleteMode(DialogNFC.this)) {
                    switchToDeleteMode(DialogNFC.this);
                } else
                    switchToCreateMode(DialogNFC.this);
            }
        });

        // Sets the title, button text and NfcManager for the initial write mode.
        ModeCreate();


    }

    public NfcManager getNfcManager() {
        return nfcManager;
    }

    @Override
    public void onSelectedWorkName(int id, String workName) {
        // Stored before writing so that onTagWriteError can retry with the same name.
        lastSelectedWorkName = workName;
        writeTag(lastSelectedWorkName);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (nfcManager != null)
            nfcManager.undoWriteText();
    }


    @Override
    public void onTagRead(String tag) {
        // Read results go straight to the caller's listener and leave this dialog unchanged.
        mListener.onTagRecorded(tag);
    }


    @Override
    public void onTagWritten() {
        // Close the dialog after a short delay so the result stays visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (getTagListener(DialogNFC.this) != null)
                    getTagListener(DialogNFC.this).onTagSetDismissAndRefreshApplication();
            }
        }, 1500);
        Utils.animationImageButtonPomp(getContext(), mImage, true);
        // Controls are hidden so no further write or mode switch can start during the delay.
        mBtnDelete.setVisibility(View.INVISIBLE);
        spinnerWorksNames.setVisibility(View.INVISIBLE);
        mHelpButton.setVisibility(View.INVISIBLE);
        // The icon is redrawn in a fixed success colour instead of the accent.
        MyStyle.drawCircleIcon(getContext(), mImage, R.drawable.icn_nfc, 0, Color.parseColor("#2bae44"));
        mTitle.setText(getContext().getString(R.string.nfc_tag_added));
    }

    @Override
    public void onTagRemoved() {
        // Same delayed dismiss and listener refresh as after a write.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (getTagListener(DialogNFC.this) != null)
                    getTagListener(DialogNFC.this).onTagSetDismissAndRefreshApplication();
            }
        }, 1500);
        mBtnDelete.setVisibility(View.INVISIBLE);
        mHelpButton.setVisibility(View.INVISIBLE);
        // grey out the icon and title to show the tag was deleted
        MyStyle.drawCircleIcon(getContext(), mImage, R.drawable.icn_nfc, 0,
                Utils.getColorFromThemeAttr(getContext(), R.attr.divider_color_list));
        // The title and icon take the theme's divider colour to show the deleted state.
        mTitle.setTextColor(Utils.getColorFromThemeAttr(getContext(), R.attr.divider_color_list));
        mTitle.setText(getContext().getString(R.string.nfc_tag_deleted));
    }

    @Override
    public void onTagWriteError(NFCWriteException exception) {
        // Shows the failure and then re-arms writing with the last chosen name; nothing is
        // re-armed if no name has been selected yet.
        mTitle.setText(getContext().getResources().getString(R.string.stick_nfc_not_succeed));
        if (lastSelectedWorkName != null)
            writeTag(lastSelectedWorkName);
    }

    public void openHelpRobot() {
        Intent intent = new Intent(getContext(), RobotPagerScreen.class);
        // Opens the robot help screen with the NFC question type passed as the ROBOT_ENUM extra.
        intent.putExtra("ROBOT_ENUM", RobotHelper.QUESTION_TYPE.NFC);
        getContext().startActivity(intent);
    }

    @Override
    public void show() {
        try {
            // getDefaultAdapter returns null on devices without NFC, which leads to the not-found
            // toast.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    String msg = getContext().getResources().getString(R.string.nfc_enabled);
                    Utils.showToast(getContext().getApplicationContext(), msg, Toast.LENGTH_LONG);
                    // When NFC is off the dialog is not shown; the user is sent to the system NFC
                    // settings and must open the dialog again.
                    getContext().startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                } else
                    super.show();
            } else Utils.showToast(getContext(), getContext().getResources().getString(R.string.nfc_not_found));
        } catch (Exception ex) {
        }
    }

    public void writeTag(String workName) {
        // Does nothing when construction failed before the manager was created.
        if (nfcManager != null)
            nfcManager.writeText(workName);
    }

    /**
     * Static accessors let the anonymous listeners reach instance state through DialogNFC.this.
     */
    public static boolean isDeleteMode(DialogNFC dialogNFC) {
        return dialogNFC.isDeleteMode;
    }

    public static OnTagRecordListener getTagListener(DialogNFC dialogNFC) {
        return dialogNFC.mListener;
    }

    public static void switchToCreateMode(DialogNFC dialogNFC) {
        dialogNFC.ModeCreate();
    }

    public static void switchToDeleteMode(DialogNFC dialogNFC) {
        dialogNFC.ModeDelete();
    }


    /**
     * Implemented by the caller: onTagRecorded gets text read from a tag, and
     * onTagSetDismissAndRefreshApplication runs after a write or removal, once the dialog has
     * dismissed.
     */
    public interface OnTagRecordListener {
        public void onTagRecorded(String text);

        public void onTagSetDismissAndRefreshApplication();
    }


}
