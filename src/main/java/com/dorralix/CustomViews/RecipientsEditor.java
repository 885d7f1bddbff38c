/*
 * Manages a caller-supplied LinearLayout of inflated email rows, an add button and a send-self
 * checkbox, and reports each edit through an optional onChange callback. loadFrom rebuilds the
 * rows from the stored recipient string, moves the account's own address into the checkbox and
 * always leaves at least one row. persistTo writes back the valid, distinct, non-self addresses
 * joined with ";", together with the checkbox state. The add button hides once MAX_EMAILS rows
 * exist, and removing the last row only clears it. The static helpers for splitting, self-matching
 * and validation are shared by the instance methods.
 */
package com.dorralix.CustomViews;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.Preferences.preferences.SharedPrefSettings;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;

/**
 * Dynamic editor for up to {@link #MAX_EMAILS} auto-email recipient rows plus a
 * send-to-self checkbox. Recipients are stored as one semicolon-joined string.
 */
public class RecipientsEditor {

    /**
     * Caps three separate things: rows in the list, entries parsed by splitRecipients and
     * addresses returned by collectEmails.
     */
    public static final int MAX_EMAILS = 3;

    private final Activity activity;
    private final LinearLayout list;
    private final Button btnAdd;
    private final CheckBox cbSendSelf;
    /**
     * May be null; notifyChange checks before running it.
     */
    private final Runnable onChange;

    public RecipientsEditor(Activity activity, LinearLayout list, Button btnAdd,
                            CheckBox cbSendSelf, Runnable onChange) {
        this.activity = activity;
        this.list = list;
        this.btnAdd = btnAdd;
        this.cbSendSelf = cbSendSelf;
        this.onChange = onChange;

        // Clicks at the cap are ignored as well, even though updateAddButton normally hides the
        // button by then.
        btnAdd.setOnClickListener(v -> {
            if (list.getChildCount() >= MAX_EMAILS) {
                return;
            }
            addEmailRow("");
        });
        // Toggling the checkbox counts as an edit, including toggles made in code by loadFrom and
        // persistTo.
        cbSendSelf.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> notifyChange());
    }

    private void notifyChange() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /** Splits a join-format ({@code A;B}) address string into a trimmed, capped list. */
    public static String[] splitRecipients(String raw) {
        ArrayList<String> out = new ArrayList<>();
        if (raw != null) {
            for (String s : raw.split("[;,]")) {
                String t = s.trim();
                if (!t.isEmpty() && out.size() < MAX_EMAILS) {
                    out.add(t);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    /** True when {@code email} equals the account's own email (used for the send-self split). */
    public static boolean isSelfEmail(String email) {
        // Compares trimmed values without regard to case against the stored EMAIL setting, and
        // returns false when either value is null.
        String self = SharedPrefSettings.EMAIL.get();
        return self != null && email != null && email.trim().equalsIgnoreCase(self.trim());
    }

    public static boolean isValidEmail(String email) {
        // Trims the input before matching Android's EMAIL_ADDRESS pattern; null is never valid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private void updateAddButton() {
        btnAdd.setVisibility(list.getChildCount() < MAX_EMAILS ? View.VISIBLE : View.GONE);
    }

    public void addEmailRow(String value) {
        // Passing list as the parent gives the row its layout params without attaching it; addView
        // below attaches it.
        View row = LayoutInflater.from(activity).inflate(R.layout.row_auto_email, list, false);
        EditText et = row.findViewById(R.id.autoEmail_rowEmail);
        et.setText(value);
        // The watcher is added after setText, so the initial value does not fire onChange, but
        // every later edit does.
        et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                notifyChange();
            }
        });
        // The last remaining row is cleared rather than removed, so the list always keeps at least
        // one row. Clearing also fires the watcher, so onChange may run twice.
        row.findViewById(R.id.autoEmail_rowRemove).setOnClickListener(v -> {
            if (list.getChildCount() > 1) {
                list.removeView(row);
            } else {
                et.setText("");
            }
            updateAddButton();
            notifyChange();
        });
        list.addView(row);
        updateAddButton();
    }

    /**
     * Valid, de-duplicated external recipients (self is folded into the send-self
     * checkbox, never returned here).
     */
    public ArrayList<String> collectEmails() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            EditText et = row.findViewById(R.id.autoEmail_rowEmail);
            if (et == null) {
                continue;
            }
            String email = et.getText().toString().trim();
            if (!isValidEmail(email) || isSelfEmail(email)) {
                continue;
            }
            if (!result.contains(email) && result.size() < MAX_EMAILS) {
                result.add(email);
            }
        }
        return result;
    }

    /** True if any non-empty row is an invalid address (highlights those rows). */
    public boolean hasInvalidEmail() {
        // Keeps looping after the first invalid row, so every row gets its error set or cleared in
        // a single call.
        boolean invalid = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            EditText et = row.findViewById(R.id.autoEmail_rowEmail);
            if (et == null) {
                continue;
            }
            String email = et.getText().toString().trim();
            if (!email.isEmpty() && !isValidEmail(email)) {
                invalid = true;
                et.setError(activity.getString(R.string.autoEmailInvalidEmail));
            } else if (et.getError() != null) {
                et.setError(null);
            }
        }
        return invalid;
    }

    public boolean isSendSelf() {
        return cbSendSelf.isChecked();
    }

    /**
     * Loads the panel from a join-format list. If the list contains the account's
     * own email, it is folded into the send-self checkbox instead of a row.
     */
    public void loadFrom(MySharedPreferences sp, String accountKey) {
        // Rows are rebuilt through addEmailRow, which also refreshes the add button's visibility.
        list.removeAllViews();
        String raw = sp.getAutoEmailRecipients(accountKey);
        boolean hasSelf = false;
        int added = 0;
        // splitRecipients caps the list at three entries before self addresses are removed, so
        // this adds at most three rows.
        for (String email : splitRecipients(raw)) {
            if (isSelfEmail(email)) {
                hasSelf = true;
            } else {
                addEmailRow(email);
                added++;
            }
        }
        // Leaves one empty row to type in when nothing non-self was stored.
        if (added == 0) {
            addEmailRow("");
        }
        // Checked when either the stored flag is set or the stored list held the account's own
        // address; a state change here fires onChange.
        cbSendSelf.setChecked(sp.getAutoEmailSendSelf(accountKey) || hasSelf);
    }

    /** Writes the join-format recipients (minus self) + the send-self flag. */
    public void persistTo(MySharedPreferences sp, String accountKey) {
        // Fold a self address still on a row into the checkbox before saving.
        if (!cbSendSelf.isChecked()) {
            // Runs only while the box is unchecked. It checks the box if any row holds the
            // account's own address; the row itself stays, and collectEmails skips it.
            for (int i = 0; i < list.getChildCount(); i++) {
                EditText et = list.getChildAt(i).findViewById(R.id.autoEmail_rowEmail);
                if (et != null && isSelfEmail(et.getText().toString())) {
                    cbSendSelf.setChecked(true);
                    break;
                }
            }
        }
        // Runs after the fold above, so the flag saved on the next line includes any self address
        // found on a row.
        sp.putAutoEmailRecipients(accountKey, TextUtils.join(";", collectEmails()));
        sp.putAutoEmailSendSelf(accountKey, cbSendSelf.isChecked());
    }
}
