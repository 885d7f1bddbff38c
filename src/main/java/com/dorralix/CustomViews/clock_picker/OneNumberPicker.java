/*
 * A two-digit number field with up and down arrows, kept between 0 and a settable maximum and
 * wrapping at both ends. Arrow taps, held arrows and typed digits all change the EditText text,
 * which holds the current value. Changes go to one OnPickerTimeChanged listener, with this view as
 * the source. The field starts read-only, tapping it toggles keyboard editing, and an arrow tap
 * locks it again. Holding an arrow starts a chain of RepeatStepRunnable posts on a Handler that
 * steps every 30 ms until the touch ends.
 */
package com.dorralix.CustomViews.clock_picker;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorralix.ui_helper.SafeNumberParser;
import com.dorralix.worksclocks.R;

public class OneNumberPicker extends FrameLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, TextWatcher {
    private OnPickerTimeChanged mListener;
    private EditText mEdNumber;
    private ImageView mUp, mDown;
    private int mMaxRange = 23;

    /**
     * It is static, so the hold-to-repeat flag is shared by every picker instance; onLongClick
     * sets it, and onTouch clears it on release or cancel.
     */
    private static boolean mAutoIncrement = false;
    /**
     * Milliseconds between repeated steps while an arrow is held.
     */
    private static final int LONG_CLICK_DELAY = 30;
    private Handler repeatUpdateHandler;
    private boolean editingDisabled = false;

    public OneNumberPicker(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_one_number_picker, this);
        if (!isInEditMode()) {
            init();
        }
    }

    public OneNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_one_number_picker, this);
        if (!isInEditMode()) {
            init();
        }
    }

    public OneNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_one_number_picker, this);
        if (!isInEditMode()) {
            init();
        }
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void disableEditText() {
        editingDisabled = true;
        mEdNumber.setFocusable(false);
        mEdNumber.setFocusableInTouchMode(false);
        closeKeyboard();
    }

    private void drawIcon(Context context, ImageView imageView, int icon, int color) {
        try {
            Drawable unwrappedDrawable = context.getResources().getDrawable(icon);
            // mutate gives this view its own drawable state, so the tint does not carry over to
            // other users of the same resource; on failure the icon is left unchanged.
            unwrappedDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(unwrappedDrawable);
        } catch (Exception ignore) {

        }
    }

    private void enableEditText() {
        editingDisabled = false;
        mEdNumber.setFocusable(true);
        mEdNumber.setFocusableInTouchMode(true);
        mEdNumber.setClickable(true);
        mEdNumber.setSelectAllOnFocus(true);
    }

    private String showReadableNumber(int number) {
        // Pads to two digits, so 7 becomes "07" while 12 stays "12".
        if (number < 10) return "0" + String.valueOf(number);
        return String.valueOf(number);
    }

    private void startCallbackEvent(int number) {
        if (mListener != null) {
            mListener.onPickerTimeChanged(OneNumberPicker.this, number);
        }
    }

    private void timeDown(String strTime) {
        // Unparseable text counts as 0, which wraps to the maximum: with a max of 23, "00" gives
        // 23 and "05" gives 4.
        int time = SafeNumberParser.parseInt(strTime, 0);
        if (time == 0) time = mMaxRange;
        else {
            time--;
            time = time % mMaxRange;
        }
        startCallbackEvent(time);
        mEdNumber.setText(showReadableNumber(time));
    }

    private void timeUp(String strTime) {
        int time = SafeNumberParser.parseInt(strTime, 0);
        // The maximum wraps to 0 and any other value goes up by one: with a max of 23, "23" gives
        // 0 and "09" gives 10.
        time = (time == mMaxRange) ? 0 : ((time % mMaxRange) + 1);
        // The listener is called directly here because afterTextChanged reports only while the
        // field is focused and editable.
        startCallbackEvent(time);
        mEdNumber.setText(showReadableNumber(time));
    }

    @Override
    public void afterTextChanged(Editable s) {
        int number;
        try {
            number = Integer.parseInt(s.toString());
            // A typed value above the maximum is replaced by the maximum, and a negative one by 0.
            // A valid value is reported only during real editing, so text set while the field is
            // read-only is not reported here. Text that is not an integer is ignored.
            if (number > mMaxRange)
                s.replace(0, s.length(), mMaxRange + "", 0, 2);
            else if (number < 0)
                s.replace(0, s.length(), 0 + "", 0, 1);
            else if (!editingDisabled && mEdNumber.hasFocus())
                startCallbackEvent(number);
        } catch (NumberFormatException ignore) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public int getNumber() {
        return SafeNumberParser.parseInt(mEdNumber.getText().toString(), 0);
    }

    public void init() {
        repeatUpdateHandler = new Handler();

        mUp = findViewById(R.id.btnUpTime);
        mUp.setOnClickListener(this);
        mUp.setOnTouchListener(this);
        mUp.setOnLongClickListener(this);

        mDown = findViewById(R.id.btnDownTime);
        mDown.setOnClickListener(this);
        mDown.setOnTouchListener(this);
        mDown.setOnLongClickListener(this);

        mEdNumber = this.findViewById(R.id.edTime);
        mEdNumber.setOnClickListener(this);
        mEdNumber.addTextChangedListener(this);
        mEdNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The field starts read-only and becomes editable only after a tap toggles it.
        disableEditText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpTime:
                timeUp(mEdNumber.getText().toString());
                disableEditText();
                break;
            case R.id.btnDownTime:
                timeDown(mEdNumber.getText().toString());
                disableEditText();
                break;
            case R.id.edTime:
                // Tapping the field switches between keyboard editing and read-only, and going
                // read-only also hides the keyboard.
                if (editingDisabled) enableEditText();
                else disableEditText();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        mAutoIncrement = true;
        repeatUpdateHandler.post(new RepeatStepRunnable(view));
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A cleared field is reset to "0" so the text always parses to a number.
        if (s.toString().equals("")) {
            mEdNumber.setText("0");
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && mAutoIncrement) {
            mAutoIncrement = false;
        }
        // Returning false leaves click and long-click handling to the view as usual.
        return false;
    }

    public void setBoldText() {
        mEdNumber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setClockColor(int color) {
        mEdNumber.setTextColor(color);
        drawIcon(getContext(), mUp, R.drawable.ic_arrow_time, color);
        drawIcon(getContext(), mDown, R.drawable.ic_arrow_time, color);
    }

    public void setMaxRange(int maxRange) {
        this.mMaxRange = maxRange;
    }

    public View setOnNumberPickerChanged(OnPickerTimeChanged listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Sets the padded text without calling the listener directly; while editing is locked,
     * afterTextChanged does not report it either.
     */
    public void setTime(int time) {
        mEdNumber.setText(showReadableNumber(time));
    }


    public interface OnPickerTimeChanged {
        void onPickerTimeChanged(View v, int number);
    }

    public class RepeatStepRunnable implements Runnable {
        private boolean actionUp = false;
        private final View v;

        public RepeatStepRunnable(View v) {
            this.v = v;
            if (this.v != null) {
                // The direction is fixed when the runnable is created, from the pressed view's id:
                // the up arrow steps up and any other view steps down.
                actionUp = (this.v.getId() == R.id.btnUpTime);
            }
        }

        public void run() {
            if (mAutoIncrement) {
                if (actionUp) {
                    timeUp(mEdNumber.getText().toString());
                } else {
                    timeDown(mEdNumber.getText().toString());
                }
                // Each step schedules a fresh runnable, so the chain ends at the first run after
                // the flag is cleared.
                repeatUpdateHandler.postDelayed(new RepeatStepRunnable(v), LONG_CLICK_DELAY);
            }
        }
    }


}
