/*
 * Connects a calculator keypad layout to a Calculator object that holds the expression. The
 * constructor finds every key in the given view, makes this object the click listener for each of
 * them, and tints the key container with the shared base color. Each click may vibrate, then maps
 * the key's view id to one Calculator call and rewrites the output text from the calculator's
 * expression. While the second-function flag is set, the next click is read differently: zero
 * selects memory mode, every other key does nothing, and the flag is cleared. Closing is left to
 * the onCloseCalculator listener given by the caller.
 */
package com.dorralix.calculator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.calculator.Logic.Calculator;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.worksclocks.R;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class CalculatorActivity implements View.OnClickListener {


    /**
     * Length of each vibration in milliseconds, passed to Vibrator.vibrate by both onClick and
     * VibratorTouchListener.
     */
    private static final int VIBRATE_TIME = 25;
    View view;
    String lightGray;
    int gray;
    Activity mActivity;
    ViewGroup mContainerButtons;

    /**
     * Holds the expression state; outputView only mirrors calculator.getExpression() after each
     * click.
     */
    private final Calculator calculator;

    private final TextView outputView;

    private final Button percent;
    private final ImageButton closeCalculator;

    private final Button right_arrow;

    private final Button ac;
    private final Button left_parenthesis;
    private final Button right_parenthesis;

    private final Button divide;
    private final Button seven;
    private final Button eight;
    private final Button nine;
    private final Button multiply;
    private final Button five;
    private final Button six;
    private final Button minus;
    private final Button one;
    private final Button two;
    private final Button three;
    private final Button plus;
    private final Button zero;
    private final Button dot;
    private final Button plusMinus;
    private final Button equals;
    private final Button four;

    /**
     * Stores the last "#AARRGGBB" string built here; both the constructor and setButtonColorOld
     * overwrite it.
     */
    private String hexColor;
    private final onCloseCalculator mListener;


    /**
     * Stays null unless the "vibrateOn" preference was true when this object was built, so onClick
     * checks for null before vibrating.
     */
    private Vibrator vibrator;
    /**
     * When true, the next click is handled by the second-function switch and the flag then resets
     * to false.
     */
    private boolean inSecondFunction = false;


    /**
     * The view v must contain every id looked up below, or findViewById returns null and the
     * setOnClickListener calls throw NullPointerException. The listener may be null, because the
     * close case checks for it.
     */
    public CalculatorActivity(Activity activity, View v, onCloseCalculator listener) {
        this.mActivity = activity;
        this.view = v;
        mListener = listener;

        calculator = new Calculator(activity);

        // vibrate
        MySharedPreferences mySharedPreferences = new MySharedPreferences(activity);
        // The preference is read only once, so changing it later has no effect on an instance that
        // already exists.
        if (mySharedPreferences.getBoolean("vibrateOn"))
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);


        //buttons colors
        gray = activity.getResources().getColor(R.color.gray);


        //container
        mContainerButtons = view.findViewById(R.id.calculator_container_buttons);
        // outputView
        outputView = view
                .findViewById(R.id.outputView);
        // percent
        percent = v.findViewById(R.id.percent);
        // close
        closeCalculator = v.findViewById(R.id.closeCalculator);
        // right_arrow
        right_arrow = v.findViewById(R.id.right_arrow);
        // ac
        ac = v.findViewById(R.id.ac);
        // left_parenthesis
        left_parenthesis = v.findViewById(R.id.left_parenthesis);
        // right_parenthesis
        right_parenthesis = v.findViewById(R.id.right_parenthesis);
        // divide
        divide = v.findViewById(R.id.divide);
        // 7
        seven = v.findViewById(R.id.seven);
        // 8
        eight = v.findViewById(R.id.eight);
        // 9
        nine = v.findViewById(R.id.nine);
        // multiply
        multiply = v.findViewById(R.id.multiply);
        // 5
        five = v.findViewById(R.id.five);
        // 6
        six = v.findViewById(R.id.six);
        // minus
        minus = v.findViewById(R.id.minus);
        // one
        one = v.findViewById(R.id.one);
        // two
        two = v.findViewById(R.id.two);
        // three
        three = v.findViewById(R.id.three);
        // plus
        plus = v.findViewById(R.id.plus);
        // zero
        zero = v.findViewById(R.id.zero);
        // dot
        dot = v.findViewById(R.id.dot);
        // plusMinus
        plusMinus = v.findViewById(R.id.plusMinus);

        // equals
        equals = v.findViewById(R.id.equals);
        // 4
        four = v.findViewById(R.id.four);


        // The four key is held in the field named four.
        four.setOnClickListener(CalculatorActivity.this);

        // All keys share this one listener, and onClick tells them apart by view id.
        percent.setOnClickListener(CalculatorActivity.this);

        right_arrow.setOnClickListener(CalculatorActivity.this);
        ac.setOnClickListener(CalculatorActivity.this);
        left_parenthesis.setOnClickListener(CalculatorActivity.this);
        right_parenthesis.setOnClickListener(CalculatorActivity.this);
        divide.setOnClickListener(CalculatorActivity.this);
        seven.setOnClickListener(CalculatorActivity.this);
        eight.setOnClickListener(CalculatorActivity.this);
        nine.setOnClickListener(CalculatorActivity.this);
        multiply.setOnClickListener(CalculatorActivity.this);
        five.setOnClickListener(CalculatorActivity.this);
        six.setOnClickListener(CalculatorActivity.this);
        minus.setOnClickListener(CalculatorActivity.this);
        one.setOnClickListener(CalculatorActivity.this);
        two.setOnClickListener(CalculatorActivity.this);
        three.setOnClickListener(CalculatorActivity.this);
        plus.setOnClickListener(CalculatorActivity.this);
        zero.setOnClickListener(CalculatorActivity.this);
        dot.setOnClickListener(CalculatorActivity.this);
        plusMinus.setOnClickListener(CalculatorActivity.this);
        equals.setOnClickListener(CalculatorActivity.this);
        closeCalculator.setOnClickListener(CalculatorActivity.this);


        int bColor = 0x00FFFFFF & MyStyle.baseColor;

        hexColor = String.format("#CC%06X", bColor);
        mContainerButtons.setBackgroundColor(Color.parseColor(hexColor));

        // Draws the close button's icon in the same base color as the container.
        MyStyle.drawCircleIcon(activity, closeCalculator, R.id.closeCalculator, MyStyle.baseColor, 0);


    }


    /**
     * A static accessor, so the inner VibratorTouchListener can read the field. It returns null
     * when vibration is off.
     */
    public static Vibrator getVibrator(CalculatorActivity calculatorActivity) {
        return calculatorActivity.vibrator;
    }

    /**
     * The output always shows the calculator's whole current expression, not just the last key
     * pressed.
     */
    private void updateOutput() {
        outputView.setText(calculator.getExpression());
    }

    @Override
    public void onClick(View v) {
        // Vibrating comes before dispatch, so every tap gets feedback, including close and any
        // second-function key.
        if (vibrator != null)
            vibrator.vibrate(VIBRATE_TIME);
        if (v != null) {
            int myButton = v.getId();

            if (inSecondFunction) {
                //in second function
                switch (myButton) {
                    case R.id.zero:
                        calculator.selectMemMode();
                        break;
                }
                // Cleared whichever key was pressed, so the second function applies to exactly one
                // click.
                inSecondFunction = false;
            } else
                switch (myButton) {
                    case R.id.one:
                        calculator.selectDigit(1);
                        break;
                    case R.id.two:
                        calculator.selectDigit(2);
                        break;
                    case R.id.three:
                        calculator.selectDigit(3);
                        break;
                    case R.id.four:
                        calculator.selectDigit(4);
                        break;
                    case R.id.five:
                        calculator.selectDigit(5);
                        break;
                    case R.id.six:
                        calculator.selectDigit(6);
                        break;
                    case R.id.seven:
                        calculator.selectDigit(7);
                        break;
                    case R.id.eight:
                        calculator.selectDigit(8);
                        break;
                    case R.id.nine:
                        calculator.selectDigit(9);
                        break;
                    case R.id.zero:
                        calculator.selectDigit(0);
                        break;
                    case R.id.dot:
                        calculator.selectDecimal();
                        break;
                    case R.id.right_arrow:
                        calculator.selectRightArrow();
                        break;
                    case R.id.left_parenthesis:
                        calculator.selectLeftParenthesis();
                        break;
                    case R.id.right_parenthesis:
                        calculator.selectRightParenthesis();
                        break;
                    case R.id.ac:
                        calculator.selectAc();
                        outputView.setText("0");
                        break;
                    case R.id.divide:
                        calculator.selectDivide();
                        break;
                    case R.id.multiply:
                        calculator.selectMultiply();
                        break;
                    case R.id.minus:
                        calculator.selectSubtract();
                        break;
                    case R.id.plus:
                        calculator.selectAdd();
                        break;
                    case R.id.equals:
                        calculator.selectEquals();
                        break;
                    case R.id.plusMinus:
                        calculator.selectPlusMinus();
                        break;
                    // Only tells the listener about the close; updateOutput below still runs
                    // afterwards.
                    case R.id.closeCalculator:
                        if (mListener != null)
                            mListener.onCloseCalculatorListener();
                        break;
                }
        }
        // Runs after every click, even when v is null, so the display keeps in step with the
        // calculator.
        updateOutput();
    }

    /**
     * Builds a two-layer background: the calculator_selector drawable underneath and a rectangle
     * filled with the base color at alpha E6 (230 of 255) on top. Any exception from setBackground
     * is caught and ignored, which leaves the button's background as it was.
     */
    public void setButtonColorOld(Button button) {
        // shape
        ShapeDrawable circle = new ShapeDrawable(new RectShape());

        //selector
        Drawable selectorDrawable = mActivity.getResources().getDrawable(R.drawable.calculator_selector);
        // BG

        hexColor = String.format("#E6%06X", 0x00FFFFFF & MyStyle.baseColor);
        circle.getPaint().setColor(Color.parseColor(hexColor));

        // LayerDrawable draws its array in order, so the colored rectangle is painted over the
        // selector.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{selectorDrawable, circle});
        try {
            button.setBackground(layerDrawable);
        } catch (Exception e) {
        }


    }


    /**
     * Callback for the close key. The caller decides what closing means, for example removing the
     * overlay view.
     */
    public interface onCloseCalculator {
        void onCloseCalculatorListener();
    }

    /**
     * Vibrates when a finger goes down on the view it is attached to. It returns false so the
     * touch is not consumed and the view's own click handling still runs.
     */
    public class VibratorTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                CalculatorActivity.getVibrator(CalculatorActivity.this).vibrate(VIBRATE_TIME);
            }
            return false;
        }
    }


}
