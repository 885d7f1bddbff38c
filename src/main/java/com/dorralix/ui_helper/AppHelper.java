/*
 * Holds shared request codes, intent keys and screen-mode values, plus a helper that builds the
 * spinner list of work names. getWorkerArray reads every work record from the database and keeps
 * each name only at its first appearance, in database order. It then copies the names into an
 * array, and returns an empty array instead of null when the read fails.
 */
package com.dorralix.ui_helper;

import android.content.Context;

import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;

import java.util.ArrayList;
import java.util.List;

public class AppHelper {
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.dorralix.worksclocks";
    public static final int REQ_BACKUP_FILE = 230;


    public static final String REQ_OPEN_APP_SETTING = "settingAppFragment";
    public static final String REQ_OPEN_WORK_SETTING = "settingWorkFragment";
    public static final String REQ_OPEN_EXCEL_SETTING = "exelSettingFragment";
    public static final String EXTRA_OPEN_EXCEL_SETTING_FROM_APP_SETTING = "openExelSettingFromAppSetting";

    public static final String K_OPEN_FRAGMENT = "openFragment";

    public static final String K_EXPORT_FORMAT = "exportFormat";
    public static final String K_EXCEL_MODE = "excelScreenMode";
    public static final String K_SELECTED_DAY_IDS = "selectedDayIds";

    public static final int EXCEL_MODE_STRUCTURE = 0;
    public static final int EXCEL_MODE_SEND = 1;

    public static String[] getWorkerArray(Context context) {
        String[] worksListToSpinner = null;
        try {
            List<String> tempWorkList = new ArrayList<>();


            ArrayList<ClockMath> worksListToDb = new DbHandler(context).getAllWorkNames();
            for (int i = 0; i < worksListToDb.size(); i++) {
                // List.contains is a linear scan, so removing duplicates costs time proportional
                // to the square of the record count.
                if (!tempWorkList.contains(worksListToDb.get(i).getWorkName())) {
                    tempWorkList.add(worksListToDb.get(i).getWorkName()); // make the work no repeat in the list
                }
            }

            worksListToSpinner = new String[tempWorkList.size()];
            for (int i = 0; i < tempWorkList.size(); i++) {
                worksListToSpinner[i] = tempWorkList.get(i);
            }

        } catch (Exception e) {

        }
        // The array is still null when the database read throws before it is created. The empty
        // array spares callers a null check.
        if (worksListToSpinner != null) {
            return worksListToSpinner;
        } else {
            return new String[]{};
        }
    }


}
