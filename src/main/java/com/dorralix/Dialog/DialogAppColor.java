/*
 * Lets the user pick an accent color and saves it either for one work, when a work name is given,
 * or as the app-wide base color. The constructor tints the header and save button, previews each
 * touched color on the save button, and shows itself. Save stores the picker's hex; Default
 * removes the work override or writes a fixed base hex. Both mark the app for refresh, dismiss,
 * then call the ColorChangedCallback and report analytics.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dorralix.Analytics.AnalyticsHelper;
import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.ColorPicker;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import androidx.core.content.ContextCompat;

public class DialogAppColor extends AbsModernDialog implements View.OnClickListener {

    private final ColorPicker colorPicker;
    private final Button btnDef, bSave;
    /**
     * A mutated copy kept as a field so the touch listener can recolor the same background the
     * button shows.
     */
    private final GradientDrawable saveButtonBg;
    private final String mWorkName;
    private final ColorChangedCallback mListener;

    public DialogAppColor(Context context, ColorChangedCallback mListener) {
        // A null work name makes both buttons act on the app-wide base color.
        this(context, null, mListener);
    }

    public DialogAppColor(Context context, String mWorkName, ColorChangedCallback mListener) {
        super(context);
        this.mListener = mListener;
        this.mWorkName = mWorkName;
        setContentView(R.layout.dialog_app_colors);
        App.getInstance().trackEvent(AnnaCategory.APP_SETTING, "Open dialog app theme color picker", "");

        applyHeaderAccent(findViewById(R.id.appColor_headerIconBox),
                findViewById(R.id.appColor_headerIcon));

        colorPicker = findViewById(R.id.appColorPicker);
        btnDef = findViewById(R.id.btnAppColorDefult);
        btnDef.setOnClickListener(this);
        bSave = findViewById(R.id.btnAppSaveColor);
        bSave.setOnClickListener(this);

        // Tint the picker's save button to the user's current accent. mutate()
        // gives a private copy of bg_filled_button so the shared shape is not changed.
        saveButtonBg = (GradientDrawable)
                ContextCompat.getDrawable(context, R.drawable.bg_filled_button).mutate();
        saveButtonBg.setColor(MyStyle.baseColor);
        bSave.setBackground(saveButtonBg);

        // Live-preview the picked color on the Save button.
        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            // Runs on each touch event on the picker; returning false leaves the event for the
            // picker itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                saveButtonBg.setColor(Color.parseColor(colorPicker.getHexColor()));
                return false;
            }
        });
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAppSaveColor:
                String pickedHex = colorPicker.getHexColor();
                if (mWorkName != null) {
                    mPreferences.putWorkThemeColor(mWorkName, pickedHex);
                } else {
                    mPreferences.putBaseThemeColor(pickedHex);
                }
                // NEED TO REFRESH THE APPLICATION AFTER CHANGE THE BASE THEME COLOR
                Utils.NEED_TO_REFRESH_APPLICATION = true;
                this.dismiss();
                // The callback runs after dismiss, with the new color already stored, so a
                // listener reading preferences sees it.
                if (mListener != null) {
                    mListener.colorHasChanged();
                }
                // theme_color_changed: coarse color bucket (no exact hex).
                App.getInstance().trackEvent(AnnaCategory.THEME, "User changed theme color", "");
                Bundle colorParams = new Bundle();
                colorParams.putString("hue_bucket", AnalyticsHelper.hueBucket(pickedHex));
                AnalyticsHelper.logEvent("theme_color_changed", colorParams);
                AnalyticsHelper.refreshUserProperties(getContext());
                break;
            case R.id.btnAppColorDefult:
                App.getInstance().trackEvent(AnnaCategory.THEME, "User changed theme color to default color", "");
                if (mWorkName != null) {
                    // Removing the per-work entry, rather than writing one, leaves that work
                    // without its own color.
                    mPreferences.removeWorkThemeColor(mWorkName);
                } else {
                    mPreferences.putBaseThemeColor("#11afdb");
                }
                // Here user properties refresh before dismiss, while Save refreshes them after the
                // callback.
                AnalyticsHelper.refreshUserProperties(getContext());
                // NEED TO REFRESH THE APPLICATION AFTER CHANGE THE BASE THEME COLOR
                Utils.NEED_TO_REFRESH_APPLICATION = true;
                this.dismiss();
                if (mListener != null) {
                    mListener.colorHasChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Carries no color; it only signals that one was stored.
     */
    public interface ColorChangedCallback {
        void colorHasChanged();
    }
}
