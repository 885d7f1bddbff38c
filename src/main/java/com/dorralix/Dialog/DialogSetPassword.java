package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorralix.worksclocks.R;

/**
 * A modal dialog that asks for a new password twice and reports the outcome through
 * onPasswordSetListener.
 */
public class DialogSetPassword extends AbsModernDialog implements
        View.OnClickListener {

    private final EditText mEdPass1, mEdPass2;
    private final Button btnSave, btnCancel;
    private final onPasswordSetListener mListener;

    public DialogSetPassword(Context context, onPasswordSetListener listener) {
        super(context);
        setContentView(R.layout.dialog_setpassword);
        mListener = listener;
        applyHeaderAccent(findViewById(R.id.setPassword_headerIconBox),
                findViewById(R.id.setPassword_headerIcon));
        mEdPass1 = findViewById(R.id.dialog_setpassword_first);
        mEdPass2 = findViewById(R.id.dialog_setpassword_second);
        btnSave = findViewById(R.id.passwordSave);
        btnCancel = findViewById(R.id.passwordCancel);
        btnSave.setOnClickListener(this);
        tintFilledButton(btnSave);
        btnCancel.setOnClickListener(this);
        // Not cancelable, so back and outside taps do nothing. The user can close it only with
        // save or cancel, and the listener hears which one.
        setCancelable(false);
        show();
    }

    public interface onPasswordSetListener {
        /**
         * Callback to check when the password has been set
         * 
         * @param hasPassword
         *            true if the user has entered a valid password, false if
         *            the user has cancelled
         * @param newPassword
         *            the entered password, null when hasPassword is false
         */
        void passwordHasChanged(boolean hasPassword, String newPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.passwordSave:
            // On an invalid entry the dialog stays open with the field error showing. Only a
            // passing check reaches dismiss.
            if (validator(mEdPass1, mEdPass2)) {
                if (mListener != null) {
                    mListener.passwordHasChanged(true, mEdPass1.getText()
                            .toString());
                }
                dismiss();
            }
            break;
        case R.id.passwordCancel:
            if (mListener != null) {
                mListener.passwordHasChanged(false, null);
            }
            dismiss();
            break;
        }

    }

    /**
     * Check the validity of the entered password
     * 
     * @param pass1
     *            the first field
     * @param pass2
     *            the confirm field
     * @return true when both fields have valid content
     */
    public boolean validator(EditText pass1, EditText pass2) {
        String firstPass = pass1.getText().toString();
        String secondPass = pass2.getText().toString();

        // Checks run in order and stop at the first failure, so at most one field shows an error.
        // The comparison is exact, with no trimming, so spaces count.
        if (firstPass.equals("")) {
            pass1.setError(getContext().getResources().getString(
                    R.string.empty_field));
            return false;
        } else if (secondPass.equals("")) {
            pass2.setError(getContext().getResources().getString(
                    R.string.empty_field));
            return false;
        } else if (!secondPass.equals(firstPass)) {
            pass2.setError(getContext().getResources().getString(
                    R.string.not_match));
            return false;
        } else {
            return true;
        }
    }
}
