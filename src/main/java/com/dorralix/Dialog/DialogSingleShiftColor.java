/*
 * Shows a dialog for picking the color of one shift type, identified by the keyword passed in. The
 * constructor inflates the layout, loads the stored hex color for that keyword into the picker and
 * the previews, and shows the dialog itself, so callers only construct it. Touching the picker
 * stores the picked color at once. The default button stores the default color, and the save
 * button stores the picker color, dismisses and logs analytics. The optional callback runs after
 * either button.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.ColorPicker;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.worksclocks.R;

import androidx.core.content.ContextCompat;

public class DialogSingleShiftColor extends AbsModernDialog implements View.OnClickListener {

    /**
     * Called after the default or save button has stored a color for the shift; the call carries
     * no color value.
     */
    public interface ColorChangedCallback {
        void colorHasChanged();
    }

    private final String mShiftKeyword;
    private final String mDefColor;
    private final ColorChangedCallback mListener;
    private final com.dorralix.CustomViews.ColorPicker colorPicker;
    private final View mPreview;
    private final GradientDrawable mHeaderBg;
    private final Button btnDef;
    private final Button bSave;

    public DialogSingleShiftColor(final Context context, final String keyword, final String defColor,
                                   final String shiftName, final ColorChangedCallback listener) {
        super(context);
        mShiftKeyword = keyword;
        mDefColor = defColor;
        mListener = listener;

        setContentView(R.layout.dialog_single_shift_color);

        App.getInstance().trackEvent(AnnaCategory.APP_SETTING,
                "Open single shift color picker", keyword + "");

        ((TextView) findViewById(R.id.title_single_shift_color)).setText(shiftName);

        mPreview = findViewById(R.id.singleShiftColorPreview);
        // mutate() gives this dialog its own drawable state, so setColor on the header circle
        // leaves other uses of the same resource unchanged; the cast needs the resource to be a
        // GradientDrawable.
        mHeaderBg = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_icon_circle).mutate();
        findViewById(R.id.singleShift_headerIconBox).setBackground(mHeaderBg);

        colorPicker = findViewById(R.id.singleShiftColorPicker);
        btnDef = findViewById(R.id.btnSingleShiftColorDefult);
        btnDef.setOnClickListener(this);
        bSave = findViewById(R.id.btnSingleShiftSaveColor);
        bSave.setOnClickListener(this);
        tintFilledButton(bSave);

        // The stored value must be a string Color.parseColor accepts, such as #RRGGBB; otherwise
        // parseColor throws and the constructor ends before show().
        applyColor(mPreferences.getShiftHexColor(keyword));

        // Each touch event, moves included, reads the picker color, refreshes both previews and
        // writes it to preferences, so the stored color follows the finger without pressing save.
        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String hexColor = colorPicker.getHexColor();
                int colorInt = Color.parseColor(hexColor);
                setPreviewColor(colorInt);
                mPreferences.putShiftHexColor(mShiftKeyword, hexColor);
                // Returning false leaves the event unconsumed, so the picker's own touch handling
                // still runs.
                return false;
            }
        });

        show();
    }

    private void applyColor(String hexColor) {
        int colorInt = Color.parseColor(hexColor);
        colorPicker.setColor(colorInt);
        colorPicker.invalidate();
        setPreviewColor(colorInt);
    }

    private void setPreviewColor(int colorInt) {
        mPreview.setBackground(MyStyle.getCircleDrawable(colorInt));
        mHeaderBg.setColor(withAlpha(colorInt, 38));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSingleShiftColorDefult:
                // The dialog stays open here: the constructor default is stored, pushed into
                // picker and previews, and only then reported.
                mPreferences.putShiftHexColor(mShiftKeyword, mDefColor);
                applyColor(mDefColor);
                if (mListener != null) mListener.colorHasChanged();
                App.getInstance().trackEvent(AnnaCategory.THEME,
                        "User reset " + mShiftKeyword + " shift color to default", "");
                break;
            case R.id.btnSingleShiftSaveColor:
                mPreferences.putShiftHexColor(mShiftKeyword, colorPicker.getHexColor());
                // Dismissing before the callback means the callback runs with the dialog already
                // closed; the picker is still read below for analytics.
                dismiss();
                if (mListener != null) mListener.colorHasChanged();
                App.getInstance().trackEvent(AnnaCategory.THEME,
                        "User changed " + mShiftKeyword + " shift color", "");
                Bundle shiftBundle = new Bundle();
                shiftBundle.putString("shift_type", mShiftKeyword);
                shiftBundle.putString("hue_bucket", AnalyticsHelper.hueBucket(colorPicker.getHexColor()));
                AnalyticsHelper.logEvent("shift_color_changed", shiftBundle);
                break;
        }
    }
}
