package com.dorralix.ui_helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.ColorUtils;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The application's styler: resolves the global accent color and light/dark theme, and tints
 * icons, buttons and system bars. The accent color is read from the saved preferences in
 * {@link #setMyStyle(Context)}.
 */
public class MyStyle {

    /**
     * Shared mutable accent color. init() or setMyStyle() sets it, and every builder below reads
     * its current value.
     */
    public static int baseColor;
    public static int iconColor;

    /**
     * Session-only theme override. {@code null} means "no override" —
     * {@link #getEffectiveThemeStyle(Context)} falls back to the persisted "themeStyle" value.
     */
    public static Integer sThemeStyleOverride;

    /**
     * Effective theme style: the in-session override, if set, otherwise the
     * persisted "themeStyle" value. All theme-resolving call sites in this class go through here.
     */
    public static int getEffectiveThemeStyle(Context context) {
        if (sThemeStyleOverride != null) return sThemeStyleOverride;
        return new MySharedPreferences(context).getInt("themeStyle");
    }

    public static final String DEF_BASE_COLOR = "#11afdb";

    // Resource-free baseline: white icons and the default accent color.
    public static void init() {
        iconColor = Color.WHITE;
        baseColor = Color.parseColor(DEF_BASE_COLOR);
    }

    /**
     * Loads the accent color, applies the theme, styles the bars, then notifies listeners. Only
     * theme style 0 is light; any other value selects dark.
     */
    public static void setMyStyle(Context context) {
        // The stored color must be a string Color.parseColor accepts, such as "#11afdb". It throws
        // otherwise, and nothing here catches it.
        baseColor = Color.parseColor(new MySharedPreferences(context).getBaseColor());

        // Uses the in-session override when set, otherwise the persisted value.
        if (getEffectiveThemeStyle(context) == 0) {
            context.setTheme(R.style.Theme_MatanDorralix_light);
        } else {
            context.setTheme(R.style.Theme_MatanDorralix_dark);
        }

        setStatusBarColor(context);
        setNavigationBarColor(context);
        // The event is posted last so subscribers see the new baseColor and theme.
        EventBus.getDefault().post(new ThemeColorChangedEvent());
    }

    /**
     * Build an oval outline Drawable with a 1.5dp stroke in the given color
     * and a transparent fill.
     */
    public static Drawable getCircleOutlineDrawable(int strokeColor) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        // The stroke truncates to whole pixels: 1.5dp is 3px at density 2.0 and 2px at density
        // 1.5.
        drawable.setStroke((int) (1.5f * density), strokeColor);
        return drawable;
    }

    public static int setStatusBarColor(Context context) {
        return baseColor;
    }

    public static int getBaseColorWithAlpha() {
        // The mask drops the existing alpha and "#80" sets it to 128 (about 50%). For example,
        // 0xFF11AFDB becomes "#8011AFDB".
        return Color.parseColor("#80" + String.format("%06X", (0xFFFFFF & baseColor)));
    }

    public static int setStatusBarColorExcel(Context context, int colorHex) {
        // Returns colorHex at alpha 0xD9 (217 of 255, about 85%), whatever its original alpha.
        // Nothing is applied to a window here.
        return Color.parseColor("#D9" + String.format("%06X", (0xFFFFFF & colorHex)));
    }

    public static void setNavigationBarColor(Context context) {
        // The bar styling call needs a ComponentActivity, so other contexts are left untouched.
        if (!(context instanceof ComponentActivity)) return;

        boolean lightTheme = getEffectiveThemeStyle(context) == 0;
        // Nav-bar fill is the theme's background color.
        int bgColor = Utils.getColorFromThemeAttr(context, R.attr.bg_color);

        EdgeToEdge.enable(
                (ComponentActivity) context,
                SystemBarStyle.dark(Color.TRANSPARENT),                      // status bar: transparent
                lightTheme
                        ? SystemBarStyle.light(bgColor, bgColor)              // light theme
                        : SystemBarStyle.dark(bgColor));                     // dark theme
    }

    /**
     * color is a color value, not a resource id. Any failure, such as a missing drawable, leaves
     * the image unchanged.
     */
    public static void drawIcon(Context context, ImageView imageView, int resourceId, int color) {

        try {
            // mutate() gives this instance its own state, so the tint does not reach other users
            // of the same resource drawable.
            Drawable drawable = context.getResources().getDrawable(resourceId);
            // Tint the drawable with the given color
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {

        }
    }

    /**
     * backgroundColor is a color value. 0 means "no background" and keeps the view's current one, so
     * transparent black cannot be drawn.
     */
    public static void drawCircleIcon(Context context, ImageView imageView, int resourceId, int backgroundColor, int color) {

        try {
            if (backgroundColor != 0) {
                ShapeDrawable circle = new ShapeDrawable(new OvalShape());

                // Get the paint object to set the color and paint style
                Paint paint = circle.getPaint();

                // Set the color of the circle
                paint.setColor(backgroundColor);
                imageView.setBackgroundDrawable(circle);

            }

            Drawable drawable = context.getResources().getDrawable(resourceId);
            // Tint the drawable with the given color
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(drawable);


        } catch (Exception e) {

        }
    }


    /**
     * Behaves the same as drawCircleIcon.
     */
    public static void drawCircleIconFromDrawable(Context context, ImageView imageView, int resourceId, int backgroundColor, int color) {

        try {
            if (backgroundColor != 0) {
                ShapeDrawable circle = new ShapeDrawable(new OvalShape());

                // Get the paint object to set the color and paint style
                Paint paint = circle.getPaint();

                // Set the color of the circle
                paint.setColor(backgroundColor);
                imageView.setBackgroundDrawable(circle);

            }

            Drawable drawable = context.getResources().getDrawable(resourceId);
            // Tint the drawable with the given color
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(drawable);


        } catch (Exception e) {

        }
    }

    /**
     * MULTIPLY scales each pixel by the color: white parts take the color and dark parts stay
     * dark, unlike SRC_ATOP, which replaces the color. Exceptions are not caught here.
     */
    public static Drawable coloringDrawable(Context context, int resourceId, int color) {

        Drawable drawable = context.getResources().getDrawable(resourceId);
        // Tint the drawable with the given color
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

        return drawable;
    }

    public static Drawable getCircleDrawable(int backgroundColor) {


        ShapeDrawable circle = new ShapeDrawable(new OvalShape());

        // Get the paint object to set the color and paint style
        Paint paint = circle.getPaint();

        // Set the color of the circle
        paint.setColor(backgroundColor);

        return circle;
    }

    /**
     * A material checkbox with custom colors: tinted checked/unchecked drawables
     * instead of colors from styles.xml.
     */
    public static void colorMaterialCheckBox(Context context, CheckBox checkBox, int color) {
        // On any failure the checkbox keeps its existing button drawable.
        try {
            Drawable drawable;

            StateListDrawable states = new StateListDrawable();

            // Resources come from the application context, so the icon does not depend on the
            // caller's activity theme.
            drawable = context.getApplicationContext().getResources().getDrawable(R.drawable.icn_cb_on);
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            states.addState(new int[]{android.R.attr.state_checked},
                    drawable);

            drawable = context.getApplicationContext().getResources().getDrawable(R.drawable.icn_cb_off);
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // A negative attribute means "state not set", so this entry matches the unchecked
            // state.
            states.addState(new int[]{-android.R.attr.state_checked},
                    drawable);

            checkBox.setButtonDrawable(states);

        } catch (Exception e) {
        }
    }

    /**
     * Uses baseColor as it is now. Call again after setMyStyle() to pick up a new accent.
     */
    public static void setButtonRevealBackgroundColor(ViewGroup view) {
        view.setBackgroundColor(MyStyle.baseColor);
    }

    /**
     * Today-cell border: a rounded rectangle outline (1.5dp) in the base color at alpha 110,
     * with a transparent fill.
     */
    public static Drawable buildTodayBorderDrawable(float cornerRadiusDp) {
        float density = Resources.getSystem().getDisplayMetrics().density;

        android.graphics.drawable.GradientDrawable band = new android.graphics.drawable.GradientDrawable();
        band.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        band.setColor(android.graphics.Color.TRANSPARENT);

        // 110 of 255 is about 43% opacity.
        band.setStroke((int) (1.5f * density), ColorUtils.setAlphaComponent(baseColor, 110));
        // The radius is given in dp and converted to pixels: 8dp at density 3 gives 24px.
        band.setCornerRadius(cornerRadiusDp * density);

        return band;
    }
}
