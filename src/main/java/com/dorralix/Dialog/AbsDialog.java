package com.dorralix.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

/**
 * Older dialog base. The one-argument constructor shows the dialog immediately; the two-argument
 * one leaves show() to the caller.
 */
public class AbsDialog extends Dialog {


    protected MySharedPreferences mPreferences;

    public AbsDialog(Context context) {
        super(context, R.style.Theme_Holo_Light_Dialog_MinWidth);
        this.getWindow().addFlags(4);
        this.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        mPreferences = new MySharedPreferences(context);
        this.show();
    }

    public AbsDialog(Context context, boolean noTitle) {
        super(context, R.style.Theme_Holo_Light_Dialog_MinWidth);
        // requestWindowFeature must run before any content is set, so this stays in the
        // constructor ahead of subclass setup.
        if (noTitle)
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(4);
        this.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        mPreferences = new MySharedPreferences(context);

    }


    public static AlertDialog.Builder getBuilder(Context context) {
        // Any nonzero stored "themeStyle" selects theme 4, zero selects theme 5.
        int themeStyle = new MySharedPreferences(context).getInt("themeStyle") != 0 ? 4 : 5;
        return new AlertDialog.Builder(context, themeStyle);
    }

    public void showMessage(String msg) {
        Utils.showToast(getContext(), msg);
    }
}
