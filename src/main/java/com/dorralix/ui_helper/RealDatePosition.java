/*
 * Maps years to positions in a fixed 2020–2040 list. Stores the current month, year and year
 * position for each work in preferences.
 */
package com.dorralix.ui_helper;

import android.content.Context;

import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.FragList;

import java.util.Calendar;

public class RealDatePosition {


    public static String[] arrayYears = new String[]{"2020", "2021",
            "2022", "2023",
            "2024", "2025", "2026", "2027",
            "2028", "2029", "2030", "2031",
            "2032", "2033", "2034", "2035",
            "2036", "2037", "2038", "2039", "2040"};
    MySharedPreferences pref;
    Context context;

    public RealDatePosition(Context context) {
        pref = new MySharedPreferences(context);
        this.context = context;
    }

    /**
     * Linear search over the list. A year outside it, such as 2019 or 2041, returns 0, the same
     * position as 2020, so callers cannot tell a miss from a match.
     */
    public static int getCurrentYearPosition(int currentYear) {

        for (int i = 0; i < arrayYears.length; i++) {
            if (currentYear == Integer.parseInt(arrayYears[i])) {
                return i;
            }

        }
        return 0;
    }

    public boolean refreshed(String workName) {
        try {
            Calendar now = Calendar.getInstance();
            // Stored 1-based, so March is saved as 3.
            int nowMonth = now.get(Calendar.MONTH) + 1; // we see the 0 as 1
            int nowYear = now.get(Calendar.YEAR);
            int nowYearPosition = getCurrentYearPosition(nowYear);

            // Keys are prefixed with workName, so each work keeps its own month, year and position.
            pref.putInt(workName + "month", nowMonth);
            pref.putInt(workName + "year", nowYear);
            pref.putInt(workName + "yearPosition", nowYearPosition);

            // Keep the shared header selection in step with the current period.
            return FragList.syncHeaderSelection();

        } catch (Exception e) {
        }
        // Reached only when a step in the try throws. Any values already written to preferences
        // before the failure stay there.
        return false;
    }


}
