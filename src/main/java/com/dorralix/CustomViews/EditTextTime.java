/*
 * Numeric input box that clamps what the user types. Each constructor installs a TextWatcher that
 * rewrites values above the configured maximum and negative values, while the getters read the
 * text back as an int with a fallback.
 */
package com.dorralix.CustomViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorralix.ui_helper.SafeNumberParser;
import com.dorralix.ui_helper.Utils;

public class EditTextTime extends EditText {
    /**
     * Upper bound used by the watcher; it stays 0 until setMaxRange is called, so before then any
     * positive entry is replaced by 0.
     */
    int mMaxRange;
    /**
     * Fallback for getNumberValueIfEmpty; it is set only through setLastValue.
     */
    int lastValue = 0;


    public EditTextTime(Context context) {
        super(context);
        init();
    }

    public EditTextTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getNumberValue() {
        return SafeNumberParser.parseInt(getText().toString(), 0);
    }

    public int getNumberValueIfEmpty() {
        return SafeNumberParser.parseInt(getText().toString(), lastValue);
    }

    public void init() {
        addTextChangedListener(watcher);
    }

    public boolean isEmptyValue() {
        return getText().toString().isEmpty();
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty or non-numeric text throws NumberFormatException and is left unchanged.
            try {
                int value = Integer.parseInt(editable.toString());
                if (value > mMaxRange) {
                    // With max 59, typing 75 becomes 59; the replace runs this watcher again,
                    // which then leaves the text as it is.
                    String maxText = mMaxRange + "";
                    // At most two digits are kept
                    editable.replace(0, editable.length(), maxText, 0, Math.min(2, maxText.length()));
                }
                else if (value < 0) {
                    editable.replace(0, editable.length(), "0", 0, 1);
                }
            } catch (NumberFormatException e) {
            }

        }
    };



    /**
     * Stores the value as the fallback and shows it formatted by Utils.formatTimeWithTwoNumbers;
     * that text also passes through the watcher.
     */
    public void setLastValue(int value) {
        lastValue = value;
        setText(Utils.formatTimeWithTwoNumbers(value));
    }

    public void setMaxRange(int maxRange) {
        mMaxRange = maxRange;
    }


}
