/*
 * Lets the user pick a color for each of eight shift types and hands the choices back instead of
 * saving them. Swatches start from the colors stored in preferences. Tapping a swatch makes it the
 * target: it sets boxPosition and draws every other swatch with a thick stroke in the theme
 * background color. Touching the color picker then repaints the target swatch and records the
 * picker's hex color in pendingColors under that shift's keyword. The reset button loads the fixed
 * defaults into both the swatches and pendingColors, and on any dismissal the listener receives
 * pendingColors.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralix.CustomViews.ColorPicker;
import com.dorralix.database.DbHandler;
import com.dorralix.model.ClockModel;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogShiftColors extends AbsModernDialog implements
        View.OnClickListener {

    // Default colors used when the user taps the reset button.
    public static final String DEF_COLOR_MORNING = "#11afdb";
    public static final String DEF_COLOR_NIGHT = "#334772";
    public static final String DEF_COLOR_SHABAT = "#fdbe0a";
    public static final String DEF_COLOR_SICK = "#B6C0CF";
    public static final String DEF_COLOR_ARMY = "#8ABA03";
    public static final String DEF_COLOR_HOLIDAY_WORK = "#60e7e1";
    public static final String DEF_COLOR_VACATION = "#db5de0";
    public static final String DEF_COLOR_NOON = "#f8006c";

    /**
     * Selected swatch, set to 1 through 8 by onClick. It starts at 0, which changeColorRealTime
     * handles like 1, so touching the picker before tapping a box edits the morning swatch.
     */
    private int boxPosition;
    private final Button btnDef, bSave;
    private final TextView mTextTitle;
    private final ImageView mIcon;
    private final ColorPicker colorPicker;
    private final LinearLayout box1, box2, box3, box4, box5, box6, box7, box8;
    private final LinearLayout box1Big, box2Big, box3Big, box4Big, box5Big,
            box6Big, box7Big, box8Big;

    /**
     * Each is box N's background cast to GradientDrawable, so the layout must give those boxes a
     * GradientDrawable background or the constructor throws ClassCastException. Fill color and
     * stroke are both changed on these same objects.
     */
    private final GradientDrawable background1, background2, background3,
            background4, background5, background6, background7, background8;

    /**
     * Stroke width in pixels given to unselected swatches. Drawn in themeBackgroundColor, it
     * covers an outer band of the swatch, while the selected swatch gets stroke 0 and shows its
     * whole fill.
     */
    private final int strokeSize = 60;
    private final int themeBackgroundColor;
    /**
     * Maps a shift keyword to the hex color chosen for it in this dialog. A later edit for the
     * same keyword overwrites the earlier one, and the map stays empty if nothing was changed. The
     * listener receives this same map object, not a copy.
     */
    private final Map<String, String> pendingColors = new HashMap<>();

    /**
     * Builds and immediately shows the dialog. The listener may be null, and then nothing receives
     * the chosen colors.
     */
    public DialogShiftColors(Context context, boolean mDownloadSetting,
            final OnColorsPendingListener listener) {
        super(context);
        setContentView(R.layout.dialog_shift_color);

        // Runs on every dismissal, including the one from the save button, so persisting the
        // colors is left to the caller.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onColorsPending(pendingColors);
            }
        });

        // Resolved once from the theme and used as the stroke color that masks unselected
        // swatches.
        themeBackgroundColor = Utils.getColorFromThemeAttr(getContext(),
                R.attr.second_bg_color);

        colorPicker = findViewById(R.id.colorPicker);
        mIcon = findViewById(R.id.shift_picker_color_icon);
        applyHeaderAccent(
                findViewById(R.id.shift_picker_color_headerIconBox), mIcon);
        mTextTitle = findViewById(R.id.title_shift_color_picker);
        // The title starts as the instruction text and is replaced by the selected shift's name in
        // onClick.
        setTitleText(getContext().getResources().getString(
                R.string.pickColorInstruction));
        box1Big = findViewById(R.id.box1big);
        box2Big = findViewById(R.id.box2big);
        box3Big = findViewById(R.id.box3big);
        box4Big = findViewById(R.id.box4big);
        box5Big = findViewById(R.id.box5big);
        box6Big = findViewById(R.id.box6big);
        box7Big = findViewById(R.id.box7big);
        box8Big = findViewById(R.id.box8big);
        // Every touch event on the picker, including down, moves and up, repaints the current box.
        // Returning false leaves the event unconsumed, so the picker still handles it itself.
        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DialogShiftColors.this
                        .changeColorRealTime(boxPosition);
                return false;
            }
        });
        box1 = findViewById(R.id.box1);
        box1.setOnClickListener(this);
        box2 = findViewById(R.id.box2);
        box2.setOnClickListener(this);
        box3 = findViewById(R.id.box3);
        box3.setOnClickListener(this);
        box4 = findViewById(R.id.box4);
        box4.setOnClickListener(this);
        box5 = findViewById(R.id.box5);
        box5.setOnClickListener(this);
        // Only the box5Big container is hidden for users who are not Israeli; box5 still has its
        // click listener.
        if (!mPreferences.isIsraeliUser()) {
            box5Big.setVisibility(View.GONE);
        }
        // Position 0 means the stored weekend day is none of the three mapped days. In that case,
        // and for Israeli users, the weekend label keeps its layout text and weekendName stays
        // null.
        int weekendFirstDay = getWeekendSpinnerPosition();
        if (weekendFirstDay != 0 && !mPreferences.isIsraeliUser()) {
            // The spinner position is also used as an index into R.array.daysNames, so the array
            // needs at least four entries. For example, a Saturday weekend gives position 1, and
            // the label becomes daysNames[1].
            weekendName = "" + getContext().getResources().getStringArray(R.array.daysNames)[weekendFirstDay];
            ((TextView) findViewById(R.id.weekendColorText)).setText(weekendName);
        }
        box6 = findViewById(R.id.box6);
        box6.setOnClickListener(this);
        box7 = findViewById(R.id.box7);
        box7.setOnClickListener(this);
        box8 = findViewById(R.id.box8);
        box8.setOnClickListener(this);

        btnDef = findViewById(R.id.btnColorDefult);
        btnDef.setOnClickListener(this);
        bSave = findViewById(R.id.btnSaveColor);
        bSave.setOnClickListener(this);
        tintFilledButton(bSave);
        background1 = (GradientDrawable) box1.getBackground();
        background2 = (GradientDrawable) box2.getBackground();
        background3 = (GradientDrawable) box3.getBackground();
        background4 = (GradientDrawable) box4.getBackground();
        background5 = (GradientDrawable) box5.getBackground();
        background6 = (GradientDrawable) box6.getBackground();
        background7 = (GradientDrawable) box7.getBackground();
        background8 = (GradientDrawable) box8.getBackground();

        // Must come after the background fields are assigned, because it paints them. A stored
        // color that Color.parseColor cannot read throws IllegalArgumentException here.
        rememberLast();

        show();
    }

    /**
     * Receives the keyword-to-hex map on dismissal. The map may be empty.
     */
    public interface OnColorsPendingListener {
        void onColorsPending(Map<String, String> colors);
    }

    /**
     * Reads the picker's current hex color, paints the swatch for position, stores the picker
     * coordinates, and records the color under that shift's keyword. For example, position 2
     * paints background2 and puts the color under ShiftTypeKeyWord.NIGHT.
     */
    private void changeColorRealTime(int position) {
        String color = colorPicker.getHexColor();
        String mTypeKeyWord = "";
        switch (position) {
        // 0 is the value of boxPosition before any box is tapped, and it is handled like the
        // morning box.
        case 0:
            background1.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.MORNING;
            break;
        case 1:
            background1.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.MORNING;
            break;
        case 2:
            background2.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.NIGHT;
            break;
        case 3:
            background3.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.SHABAT;
            break;
        case 4:
            background4.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.SICK;
            break;
        case 5:
            background5.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.ARMY;
            break;
        case 6:
            background6.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.HOLIDAY_WORK;
            break;
        case 7:
            background7.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.VACATION;
            break;
        case 8:
            background8.setColor(Color.parseColor(color));
            mTypeKeyWord = ShiftTypeKeyWord.NOON;
            break;
        }
        // Coordinates are saved per position under keys such as "3x" and "3y", taken from
        // colorPicker.getX() and getY() and truncated to int. They are written again on every
        // touch event.
        mPreferences.putInt(position + "x",
                (int) colorPicker.getX());
        mPreferences.putInt(position + "y",
                (int) colorPicker.getY());
        pendingColors.put(mTypeKeyWord, color);
    }

    /**
     * Paints every swatch with the stored color for its keyword. It leaves pendingColors
     * untouched, so shift types that are never edited are not reported to the listener.
     */
    private void rememberLast() {
        String color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.MORNING);
        background1.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.NIGHT);
        background2.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.SHABAT);
        background3.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.SICK);
        background4.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.ARMY);
        background5.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.HOLIDAY_WORK);
        background6.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.VACATION);
        background7.setColor(Color.parseColor(color));
        color = mPreferences.getShiftHexColor(ShiftTypeKeyWord.NOON);
        background8.setColor(Color.parseColor(color));
    }

    /**
     * Title for the weekend swatch. It is assigned only in the constructor, when the weekend day
     * maps to a nonzero position and the user is not Israeli; otherwise it stays null.
     */
    String weekendName;

    /**
     * Maps the current work's weekendFirstDay, read from the first setting row, to a spinner
     * position. 5, which equals Calendar.THURSDAY, gives 3; Calendar.SATURDAY gives 1;
     * Calendar.SUNDAY gives 2; any other value gives 0. Each call opens a new DbHandler.
     * getSetting must return at least one row whose element is a ClockModel, or get(0) or the cast
     * throws.
     */
    public int getWeekendSpinnerPosition() {
        DbHandler dbHandler = new DbHandler(getContext());
        List<?> result = dbHandler
                .getSetting(mPreferences.getCurrentWorkName());
        int firstDay = ((ClockModel) result.get(0)).getWeekendFirstDay();
        switch (firstDay) {
        case 5:
            return 3;
        case Calendar.SATURDAY:
            return 1;
        case Calendar.SUNDAY:
            return 2;
        }
        return 0;
    }

    /**
     * Each swatch case sets boxPosition to 1 through 8 and shows that shift's name as the title.
     * It clears the background resource of every other Big container, sets the chosen drawable's
     * stroke to 0 and sets every other drawable's stroke to strokeSize. The box3 case uses
     * weekendName for the title instead of a string resource. Selecting a box does not change its
     * color; that happens on the next touch of the picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.box1:
            boxPosition = 1;
            setTitleText(getContext().getResources().getString(R.string.morning));
            box3Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background1.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box2:
            boxPosition = 2;
            setTitleText(getContext().getResources().getString(R.string.night));
            box1Big.setBackgroundResource(0);
            box3Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background2.setStroke(0, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box3:
            boxPosition = 3;
            setTitleText(weekendName);
            box1Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background3.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box4:
            boxPosition = 4;
            setTitleText(getContext().getResources().getString(R.string.sick));
            box1Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box3Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background4.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box5:
            boxPosition = 5;
            setTitleText(getContext().getResources().getString(R.string.army));
            box1Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box3Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background5.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box6:
            boxPosition = 6;
            setTitleText(getContext().getResources()
                    .getString(R.string.holyday));
            box1Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box3Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background6.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box7:
            boxPosition = 7;
            setTitleText(getContext().getResources().getString(
                    R.string.freeday));
            box1Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box3Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box8Big.setBackgroundResource(0);
            background8.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            break;
        case R.id.box8:
            boxPosition = 8;
            setTitleText(getContext().getResources().getString(R.string.noon));
            box1Big.setBackgroundResource(0);
            box2Big.setBackgroundResource(0);
            box3Big.setBackgroundResource(0);
            box5Big.setBackgroundResource(0);
            box4Big.setBackgroundResource(0);
            box6Big.setBackgroundResource(0);
            box7Big.setBackgroundResource(0);
            background8.setStroke(0, themeBackgroundColor);
            background2.setStroke(strokeSize, themeBackgroundColor);
            background3.setStroke(strokeSize, themeBackgroundColor);
            background4.setStroke(strokeSize, themeBackgroundColor);
            background5.setStroke(strokeSize, themeBackgroundColor);
            background6.setStroke(strokeSize, themeBackgroundColor);
            background1.setStroke(strokeSize, themeBackgroundColor);
            background7.setStroke(strokeSize, themeBackgroundColor);
            break;

        // Reset overwrites all eight entries in pendingColors, so the listener gets the defaults
        // even for types that were never touched.
        case R.id.btnColorDefult:
            setColorsDefault();
            break;

        // Save only dismisses the dialog; the dismiss listener set in the constructor then
        // delivers pendingColors.
        case R.id.btnSaveColor:
            dismiss();
            break;
        }
    }

    /**
     * Puts each DEF_COLOR constant into pendingColors under its keyword and paints the matching
     * swatch. boxPosition and the stored picker coordinates are left unchanged.
     */
    public void setColorsDefault() {
        pendingColors.put(ShiftTypeKeyWord.MORNING, DEF_COLOR_MORNING);
        background1.setColor(Color.parseColor(DEF_COLOR_MORNING));
        pendingColors.put(ShiftTypeKeyWord.NIGHT, DEF_COLOR_NIGHT);
        background2.setColor(Color.parseColor(DEF_COLOR_NIGHT));
        pendingColors.put(ShiftTypeKeyWord.SHABAT, DEF_COLOR_SHABAT);
        background3.setColor(Color.parseColor(DEF_COLOR_SHABAT));
        pendingColors.put(ShiftTypeKeyWord.SICK, DEF_COLOR_SICK);
        background4.setColor(Color.parseColor(DEF_COLOR_SICK));
        pendingColors.put(ShiftTypeKeyWord.ARMY, DEF_COLOR_ARMY);
        background5.setColor(Color.parseColor(DEF_COLOR_ARMY));
        pendingColors.put(ShiftTypeKeyWord.HOLIDAY_WORK,
                DEF_COLOR_HOLIDAY_WORK);
        background6.setColor(Color.parseColor(DEF_COLOR_HOLIDAY_WORK));
        pendingColors.put(ShiftTypeKeyWord.VACATION, DEF_COLOR_VACATION);
        background7.setColor(Color.parseColor(DEF_COLOR_VACATION));
        pendingColors.put(ShiftTypeKeyWord.NOON, DEF_COLOR_NOON);
        background8.setColor(Color.parseColor(DEF_COLOR_NOON));
    }

    /**
     * For box3 this is called with weekendName, which can be null.
     */
    public void setTitleText(String txt) {
        mTextTitle.setText(txt);
    }

}
