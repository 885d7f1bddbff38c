package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorralix.worksclocks.R;

public class DialogPickDbFileName extends AbsModernDialog implements View.OnClickListener {

    /** Fallback backup filename when the user leaves the prompt empty. */
    public static final String DEFAULT_BACKUP_NAME = "MyDatabase";

    private final EditText edFileName;
    private final Button btnCancel, btnOk;
    private final PickNameCallback mListener;

    public DialogPickDbFileName(Context context, PickNameCallback pickNameCallback) {
        super(context);
        mListener = pickNameCallback;

        setContentView(R.layout.dialog_file_name);

        applyHeaderAccent(findViewById(R.id.fileName_headerIconBox), findViewById(R.id.fileName_headerIcon));

        // show that last file name so the user dont need to rewrite it again and again
        edFileName = findViewById(R.id.backupDbEditTextName);
        String lastFileName = mPreferences.getLastFileName();
        edFileName.setText(lastFileName);
        // Puts the cursor at the end of the name. getLastFileName() must not return null here.
        edFileName.setSelection(lastFileName.length());

        btnOk = findViewById(R.id.backupDbBtnOk);
        btnOk.setOnClickListener(this);
        tintFilledButton(btnOk);

        btnCancel = findViewById(R.id.backupBtnCancel);
        btnCancel.setOnClickListener(this);

        // Shows itself only when a callback is given. Without one, the dialog never appears.
        if (mListener != null)
            show();
    }

    /**
     * Resolves the backup filename the user accepted in the prompt. If they cleared the field (or
     * typed only separators), fall back to {@link #DEFAULT_BACKUP_NAME}; otherwise strip the few
     * characters that would break the file path. Valid names are returned completely untouched.
     */
    public static String autoBackupName(String raw) {
        String safe = sanitizeBackupName(raw);
        if (safe == null) return DEFAULT_BACKUP_NAME;
        // For "  backup " the sanitised value "backup" equals the trimmed input, so the raw string
        // is returned with its spaces. For "a/b" the result is "a_b". For "" it is
        // DEFAULT_BACKUP_NAME.
        return raw.trim().equals(safe) ? raw : safe;
    }

    /**
     * Strips the few characters that would escape the backup folder or break the file path (path
     * separators, apostrophes, control characters) from a user-typed filename. Returns
     * {@code null} for blank input. No extension is added here.
     */
    public static String sanitizeBackupName(String raw) {
        if (raw == null) return null;
        // Example: "my/file's" becomes "my_file_s".
        String name = raw.trim().replaceAll("[/'\\p{Cntrl}]", "_");
        // Names made only of underscores, dots and blanks count as blank. Example: "../" becomes
        // ".._", which returns null.
        if (name.replace("_", "").replace(".", "").trim().isEmpty()) return null;
        return name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backupDbBtnOk:
                // user accidentally left it empty
                String str = sanitizeBackupName(edFileName.getText().toString());
                // OK uses sanitizeBackupName, not autoBackupName, so blank input shows a message
                // instead of defaulting. With no listener, OK does nothing.
                if (str != null) {
                    if (mListener != null) {
                        mListener.fileName(str);
                        dismiss();
                    }
                } else
                    showMessage(getContext().getResources().getString(R.string.pleaseFillDataProperly));
                break;

            case R.id.backupBtnCancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface PickNameCallback {
        void fileName(String name);
    }
}
