/*
 * Gathers unrelated static helpers that screens call directly, holding no state beyond the public
 * flags. Several read MySharedPreferences on every call (sound, vibration, language), so a changed
 * setting applies at the next call. The locale helpers work together: applyAppLocale rewrites the
 * resource configuration, and getDayName, getCurrentDate and the shift-type translation then read
 * the locale from that configuration. The inset helpers all go through padWithInsets, and the blur
 * runs box-blur passes over a copied pixel array.
 */
package com.dorralix.ui_helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.boot_receiver.AutoEmailSchedule;
import com.dorralix.model.ShiftTypeKeyWord;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small static helpers shared by the screens: toasts, theme colours, keyboard, sounds, system-bar
 * insets, day names and the display of overtime percentages.
 */
public class Utils {

    /** Set when a setting changed that needs MainActivity to restart on its next resume. */
    public static boolean NEED_TO_REFRESH_APPLICATION = false;
    /** Legacy view-mode switch read by TaskList. */
    public static boolean CALENDAR_VIEW = true;
    public static boolean DEBUG = false;

    /**
     * The index matches the offset from Calendar.SUNDAY, so getDayName maps "Mon" (i = 1) to
     * weekday Calendar.SUNDAY + 1.
     */
    private static final String[] DAY_KEYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /** Shows each word (second id) only while its button (first id) shows, checked before each draw of root. */
    public static void labelsFollowButtons(final View root, final int[][] labels) {
        // The listener stays registered and runs before every frame of root; returning true lets
        // the draw go on.
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            // Visibility is copied as is, so GONE and INVISIBLE carry over as well as VISIBLE.
            for (int[] label : labels)
                root.findViewById(label[1]).setVisibility(root.findViewById(label[0]).getVisibility());
            return true;
        });
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null) return;
        // The application context is used when there is one, so the toast does not rely on the
        // caller's context; a null context shows nothing.
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                message, duration).show();
    }

    public static int getColorFromThemeAttr(Context context, int attrRes) {
        // Resolves a single attribute from the current theme; black is the fallback when it holds
        // no colour.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrRes});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            // The finally block recycles the TypedArray even though the value is returned from
            // inside try.
            a.recycle();
        }
    }

    /** The colour the user chose for a shift type; the base colour when the stored value is not a colour. */
    public static int getShiftColor(MySharedPreferences pref, String shiftType) {
        try {
            // parseColor throws on text it cannot read, and any exception here falls back to the
            // base colour.
            return Color.parseColor(pref.getShiftHexColor(shiftType));
        } catch (Exception e) {
            return MyStyle.baseColor;
        }
    }

    /** The three overtime percentages without a trailing ".0" (125.0 becomes "125", 137.5 stays). */
    public static String[] removeDotsOfExtra(float extra0, float extra1, float extra2) {
        return new String[]{noDot(extra0), noDot(extra1), noDot(extra2)};
    }

    private static String noDot(float value) {
        // A value equal to its long truncation is whole and printed without decimals; otherwise
        // the float's own text is kept.
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** The stored English short day ("Sun".."Sat") as the day name in the app's language. */
    public static String getDayName(Context context, String dayKey) {
        for (int i = 0; i < DAY_KEYS.length; i++) {
            if (DAY_KEYS[i].equalsIgnoreCase(dayKey)) {
                // getWeekdays is indexed by Calendar day constants, so Calendar.SUNDAY + i picks
                // the full name in the configuration locale; "Tue" (i = 2) gives that language's
                // Tuesday.
                return new DateFormatSymbols(locale(context)).getWeekdays()[Calendar.SUNDAY + i];
            }
        }
        // Keys not in DAY_KEYS are returned unchanged.
        return dayKey;
    }

    public static String getNextDayName(int day, int month, int year) {
        // The "E" pattern with Locale.ENGLISH gives short English names whatever the app language,
        // the same form as DAY_KEYS.
        return new SimpleDateFormat("E", Locale.ENGLISH).format(nextDay(day, month, year).getTime());
    }

    /** The following day as "d/m", like ClockMath.makeDateView. */
    public static String getNextDate(int day, int month, int year) {
        Calendar c = nextDay(day, month, year);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1);
    }

    private static Calendar nextDay(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time so only the given date is set; the month argument is
        // 1-based and is converted to Calendar's 0-based month.
        c.clear();
        c.set(year, month - 1, day);
        // add rolls over month and year: day 31 of month 12 gives day 1 of month 1 of the next
        // year.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    public static String getCurrentDate(Context context) {
        // Today's date in medium style, in the configuration locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale(context)).format(Calendar.getInstance().getTime());
    }

    /**
     * The shift type keyword, stored in the language that was active when it was saved, in the
     * current language. A weekend shift is named after its day.
     */
    public static String getShiftTypeSupportedLanguages(Context context, String shiftType, String dayKey,
                                                         MySharedPreferences pref, int weekendFirstDay, int weekendSecDay) {
        if (shiftType == null) return "";
        // ids and current are parallel arrays: index i pairs a keyword resource with the
        // ShiftTypeKeyWord value returned for it.
        int[] ids = {R.string.MORNING, R.string.NOON, R.string.NIGHT, R.string.SHABAT, R.string.SICK,
                R.string.VACATION, R.string.HOLIDAY_WORK, R.string.HOLIDAY_VACATION, R.string.ARMY};
        String[] current = {ShiftTypeKeyWord.MORNING, ShiftTypeKeyWord.NOON, ShiftTypeKeyWord.NIGHT,
                ShiftTypeKeyWord.SHABAT, ShiftTypeKeyWord.SICK, ShiftTypeKeyWord.VACATION,
                ShiftTypeKeyWord.HOLIDAY_WORK, ShiftTypeKeyWord.HOLIDAY_VACATION, ShiftTypeKeyWord.ARMY};
        // Tries the current resources first, then the "en", "iw" and "ru" resources, so a keyword
        // saved under another language still matches.
        for (String lang : new String[]{"", "en", "iw", "ru"}) {
            // Every other language builds a new configuration context, so one call can create up
            // to three.
            Resources res = lang.isEmpty() ? context.getResources() : localized(context, lang);
            for (int i = 0; i < ids.length; i++) {
                if (shiftType.equals(res.getString(ids[i]))) {
                    // With a weekend configured (first day not -1), the SHABAT keyword is shown as
                    // the day name of dayKey instead.
                    if (ids[i] == R.string.SHABAT && weekendFirstDay != -1) {
                        return getDayName(context, dayKey);
                    }
                    // The ShiftTypeKeyWord value is returned unless it is empty, in which case the
                    // current-language string resource is used.
                    return current[i].isEmpty() ? context.getString(ids[i]) : current[i];
                }
            }
        }
        // With no match in any language, the stored text is shown as is.
        return shiftType;
    }

    private static Resources localized(Context context, String lang) {
        // The configuration is copied so the context's own resources stay unchanged.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(new Locale(lang));
        return context.createConfigurationContext(conf).getResources();
    }

    private static Locale locale(Context context) {
        // Reads the configuration's locale field, so a language applied by applyAppLocale is seen
        // here.
        return context.getResources().getConfiguration().locale;
    }

    /** Applies the language chosen in the app settings ("" keeps the system language). */
    public static void applyAppLocale(Context context) {
        String lang = new MySharedPreferences(context).getString(MySharedPreferences.K_LANG);
        if (lang == null || lang.isEmpty()) return;
        Locale locale = new Locale(lang);
        // Also setting the default locale affects formatting code that passes no locale.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        // Updates this context's resources in place; text already inflated changes only when views
        // are inflated again, for example through restartActivity.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Geofencing needs both the network and the GPS provider. */
    public static boolean geofenceValidNetwork(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** A pulse on a button: grows and comes back when on, stops any pulse when off. */
    public static void animationImageButtonPomp(Context context, View view, boolean on) {
        if (view == null) return;
        if (!on) {
            view.clearAnimation();
            return;
        }
        // Scales to 115% around the view's centre (pivots 0.5, 0.5 relative to the view itself).
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(400);
        // REVERSE with INFINITE repeats makes each 400 ms grow followed by a shrink, until
        // clearAnimation stops it.
        pulse.setRepeatMode(ScaleAnimation.REVERSE);
        pulse.setRepeatCount(ScaleAnimation.INFINITE);
        view.startAnimation(pulse);
    }

    /** Gives the number wheels inside a time or date picker the theme's text colour. */
    public static void applyAppFontToPicker(ViewGroup picker) {
        if (picker == null) return;
        int color = getColorFromThemeAttr(picker.getContext(), R.attr.text_color);
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            // Below API 29, where NumberPicker.setTextColor is missing, a NumberPicker falls to
            // the ViewGroup branch and its children are searched instead.
            if (child instanceof NumberPicker && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((NumberPicker) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                // The recursion reaches pickers nested at any depth.
                applyAppFontToPicker((ViewGroup) child);
            }
        }
    }

    public static void setShadow(Context context, View view, float elevationDp) {
        if (view == null) return;
        // Converts dp to pixels with the screen density: 4 dp at density 2.0 is 8 px.
        ViewCompat.setElevation(view, elevationDp * context.getResources().getDisplayMetrics().density);
    }

    /** Pressed state for an icon button: the icon in the base colour while pressed, the icon colour otherwise. */
    public static void setSelectorEvent(Context context, ImageView view, int drawableRes) {
        // Two separately mutated copies keep the two colour filters from affecting each other or
        // other users of the same drawable.
        Drawable pressed = ContextCompat.getDrawable(context, drawableRes).mutate();
        pressed.setColorFilter(MyStyle.baseColor, PorterDuff.Mode.SRC_ATOP);
        Drawable normal = ContextCompat.getDrawable(context, drawableRes).mutate();
        normal.setColorFilter(getColorFromThemeAttr(context, R.attr.icon_color), PorterDuff.Mode.SRC_ATOP);
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching state, and the empty set matches every state,
        // so the pressed state must be added first.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        view.setImageDrawable(states);
    }

    /** Plays the click sound when sounds are on in the app settings. */
    public static void playSound(Context context, MediaPlayer player) {
        // The player is started as given, so the caller prepares it; nothing plays without a
        // player or with sound off.
        if (player == null || !new MySharedPreferences(context).getBoolean(MySharedPreferences.K_MUSIC)) return;
        player.start();
    }

    /** A short vibration when vibration is on in the app settings. */
    public static void playVibrate(Context context) {
        if (!new MySharedPreferences(context).getBoolean(MySharedPreferences.K_VIBRATE)) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A 60 ms one-shot at default strength; VibrationEffect needs API 26 (O), so older
            // versions use the millisecond overload.
            vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(60);
        }
    }

    public static void openKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is taken first because the input method shows for the focused view; SHOW_IMPLICIT
        // asks rather than forces.
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyBoard(Context context, View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view attached to that window works.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Restarts the activity without an animation, so a new theme or language takes effect. */
    public static void restartActivity(Activity activity) {
        if (activity == null) return;
        // finish followed by startActivity with the same intent recreates the screen; the zero
        // transition after each call suppresses the exit and enter animations.
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(activity.getIntent());
        activity.overridePendingTransition(0, 0);
    }

    /** Switches the main screen to the list shortly after a shift ends. */
    public static void openListAfterSmallDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The static viewPager is read when the 500 ms delay fires; if it is null by then,
            // nothing happens.
            if (MainActivity.viewPager != null) MainActivity.viewPager.setCurrentItem(0);
        }, 500);
    }

    public static String formatTimeWithTwoNumbers(int value) {
        // Locale.US keeps ASCII digits whatever the default locale: 7 gives "07", and 123 stays
        // "123".
        return String.format(Locale.US, "%02d", value);
    }

    /** The extension of a file name without the dot ("" when there is none). */
    public static String getExtensions(String path) {
        int dot = path.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz".
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    public static String nextSendDisplay(Context context, AutoEmailSchedule.Config cfg, Locale locale) {
        // Computed from the current time at each call.
        return AutoEmailSchedule.nextSendLabel(cfg, Calendar.getInstance(), locale);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; id 0 means it was not found, and the height is
        // then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Draws the window behind the system bars and pads the root with their insets. */
    public static void enableFullscreen(Window window, View root) {
        // Content now draws under the system bars, which is why the root then needs inset padding.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (root == null) return;
        padWithInsets(root, true, true);
    }

    /** Adds the status-bar height above the custom toolbar. */
    public static void applyStatusBarToolbarPadding(Activity activity, View toolbar) {
        if (toolbar == null) return;
        padWithInsets(toolbar, true, false);
    }

    public static void applyBottomSystemBarPadding(View view) {
        if (view == null) return;
        padWithInsets(view, false, true);
    }

    private static void padWithInsets(View view, boolean top, boolean bottom) {
        // The padding is captured once, outside the listener, so repeated inset passes add the bar
        // sizes to the original padding instead of stacking them.
        final int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(l, t + (top ? bars.top : 0), r, b + (bottom ? bars.bottom : 0));
            // The insets are returned unconsumed, so child views receive them too.
            return insets;
        });
        // Requests an inset pass now, so the listener runs without waiting for the next one.
        ViewCompat.requestApplyInsets(view);
    }

    /** A box blur of the image (a few passes), for the header background. Null in, null out. */
    public static Bitmap blurRenderScript(Context context, Bitmap source, int radius) {
        if (source == null) return null;
        // Works on a mutable ARGB_8888 copy, so the source bitmap keeps its pixels.
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        // Two rounds of a horizontal then a vertical box blur give a smoother result than one
        // round.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(px, w, h, radius, true);
            boxBlur(px, w, h, radius, false);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] px, int w, int h, int radius, boolean horizontal) {
        // lines is the number of rows (horizontal) or columns, and len is how many pixels each
        // holds.
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int[] line = new int[len];
        for (int j = 0; j < lines; j++) {
            // The line is copied first so the averages read unblurred values while px is being
            // overwritten.
            for (int i = 0; i < len; i++) line[i] = px[horizontal ? j * w + i : i * w + j];
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts its pixels: with radius 2,
                // pixel 0 averages pixels 0 to 2 (n = 3), while an inner pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
                    int c = line[k];
                    // Each channel is summed separately, and >>> keeps alpha non-negative.
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                px[horizontal ? j * w + i : i * w + j] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }
}
