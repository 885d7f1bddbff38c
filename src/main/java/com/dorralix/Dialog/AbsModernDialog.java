package com.dorralix.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import androidx.core.content.ContextCompat;

/**
 * Shared base for the modern dialogs in this package.
 * <p>
 * Each subclass inflates its own layout under {@code dialog_*.xml}; this class
 * only handles common behaviour:
 * <ul>
 *   <li>Transparent window so the rounded card edges show through.</li>
 *   <li>Tinting the header icon's circle background + the filled CTA button's
 *       rounded background with the user's chosen theme color at runtime
 *       (drawables come from {@code bg_icon_circle} and
 *       {@code bg_filled_button}).</li>
 *   <li>Convenience {@link #showMessage} that delegates to {@link Utils}.</li>
 * </ul>
 **/
public abstract class AbsModernDialog extends Dialog {

    protected final MySharedPreferences mPreferences;

    public AbsModernDialog(Context context) {
        super(context);
        mPreferences = new MySharedPreferences(context);
        // Subclass constructors run after this, so the no-title request always comes before their
        // setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // getWindow() can return null, so the window styling is skipped instead of throwing.
        if (window != null) {
            // Transparent so the rounded card edges of the dialog card show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width, wrap_content vertical so dialogs stay tight (no extra empty space at
            // the bottom). The subclass's setContentView sets WRAP_CONTENT again, so onStart
            // applies this once more.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Set a 15%-alpha tint on the given header circle and the full accent on its
     * icon. Call once per subclass after {@link #setContentView(int)}.
     */
    public void applyHeaderAccent(View iconContainer, ImageView iconView) {
        GradientDrawable bg = (GradientDrawable)
                ContextCompat.getDrawable(getContext(), R.drawable.bg_icon_circle).mutate();
        // 38 of 255 is about 15% opacity.
        bg.setColor(withAlpha(MyStyle.baseColor, 38));
        iconContainer.setBackground(bg);
        iconView.setColorFilter(MyStyle.baseColor);
    }

    /**
     * Apply the user's accent color to a filled CTA button.
     * Layout reference: {@code @drawable/bg_filled_button}.
     */
    public void tintFilledButton(Button button) {
        // Mutated for the same reason as the header circle, so other buttons sharing
        // bg_filled_button keep their color.
        GradientDrawable bg = (GradientDrawable)
                ContextCompat.getDrawable(getContext(), R.drawable.bg_filled_button).mutate();
        bg.setColor(MyStyle.baseColor);
        button.setBackground(bg);
    }

    public void showMessage(String message) {
        Utils.showToast(getContext(), message);
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the top alpha byte, e.g. withAlpha(0xFF11AFDB, 38) gives 0x2611AFDB. Alpha is
        // expected in 0..255; higher bits are shifted out of the int.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
