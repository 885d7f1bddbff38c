/*
 * Binds a spinner to the work names from AppHelper and keeps the choice in shared preferences. The
 * constructor runs init, which builds the adapter, restores the saved position and registers the
 * selection handler. Each selection saves the name and position, flags an application refresh when
 * that work's stored base color differs from the current style, refreshes the action-bar spinner
 * and then notifies the optional listener.
 */
package com.dorralix.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.ui_helper.AppHelper;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

public class SpinnerWorkNameManager {

    private final Context mContext;
    private final MySharedPreferences mySharedPreferences;
    private final Spinner mSpinner;
    private String[] worksArray;
    private ArrayAdapter<String> adapterSpinner;
    private onSelectedWorkName mListener;

    public SpinnerWorkNameManager(Context context, Spinner spinner) {
        mContext = context;
        mSpinner = spinner;
        mySharedPreferences = new MySharedPreferences(mContext);
        init();
    }

    public void init() {

        worksArray = AppHelper.getWorkerArray(mContext);
        adapterSpinner = new ArrayAdapter<>(mContext, R.layout.row_spinner_tx, worksArray);
        adapterSpinner.setDropDownViewResource(R.layout.row_spinner_tx);
        mSpinner.setAdapter(adapterSpinner);


        int spCurrentPositionSelected = mySharedPreferences.getInt("spCurrentPosition");
        // A negative saved position, or one past the current array (such as 5 when only 3 works
        // exist), falls back to the first entry.
        mSpinner.setSelection((spCurrentPositionSelected < 0 || spCurrentPositionSelected >= worksArray.length) ? 0 : spCurrentPositionSelected);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes worksArray directly, so it relies on the adapter still
                // holding that same array.
                String currentSelected = worksArray[position];
                mySharedPreferences.putString("workName", currentSelected);
                mySharedPreferences.putInt("spCurrentPosition", position);

                // If the color lookup or Color.parseColor throws, the exception is dropped and the
                // refresh flag keeps its value.
                try {
                    String baseColor = mySharedPreferences.getBaseColor(currentSelected);
                    int colorInt = Color.parseColor(baseColor);
                    if (colorInt != MyStyle.baseColor) {
                        //selected work uses a different color than the current style
                        Utils.NEED_TO_REFRESH_APPLICATION = true;
                    }
                } catch (Exception ignored) {

                }
                MainActivity.refreshActionBarSpinner(mContext);
                if (mListener != null) {
                    mListener.onSelectedWorkName(position, currentSelected);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public void setOnItemSelectedWorkName(onSelectedWorkName listener) {
        mListener = listener;
    }

    public interface onSelectedWorkName {
        void onSelectedWorkName(int position, String workName);
    }
}
