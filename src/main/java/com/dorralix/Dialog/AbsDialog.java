/*
 * Base for the older dialogs. It applies a light Holo min-width dialog theme, blur behind, a
 * custom window animation and a MySharedPreferences for subclasses. It also offers an AlertDialog
 * builder themed from the stored preference, plus a toast helper.
 */
package com.dorralix.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class AbsDialog extends Dialog {


    protected MySharedPreferences mPreferences;

    /**
     * Shows itself at the end of construction, so a subclass using this constructor is already
     * visible before its own constructor body runs.
     */
    public AbsDialog(Context context) {
        super(context, R.style.Theme_Holo_Light_Dialog_MinWidth);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        this.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        mPreferences = new MySharedPreferences(context);
        this.show();
    }

    /**
     * Does not show the dialog; requestWindowFeature must run before content is set, so noTitle is
     * applied first.
     */
    public AbsDialog(Context context, boolean noTitle) {
        super(context, R.style.Theme_Holo_Light_Dialog_MinWidth);
        if (noTitle)
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        this.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        mPreferences = new MySharedPreferences(context);

    }


    public static AlertDialog.Builder getBuilder(Context context) {
        // Any nonzero stored "themeStyle" selects the dark device-default theme, zero selects the
        // light one.
        return new AlertDialog.Builder(context,
                new MySharedPreferences(context).getInt("themeStyle") != 0
                        ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    public void showMessage(String msg) {
        Utils.showToast(getContext(), msg);
    }
}
