/*
 * Supplies the rows of a spinner from a string array, styling each row by its SpinnerType. Each
 * getView call inflates a fresh row_dates layout and stores the row, its text and its icon in
 * fields. It then sets the font or icon for the type and calls setSelectedColor. Because
 * setSelectedColor works on those fields, it only affects the row that was built last. Callers
 * pick the highlighted position with setSelectedRow; until then, selectedRow is 0, so the first
 * row is highlighted.
 */
package com.dorralix.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.RealDatePosition;
import com.dorralix.ui_helper.SpinnerType;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

import java.util.Calendar;
import java.util.Date;

//this file is connect the xml row_dates to a spinner
public class AdapterDates extends BaseAdapter {

    /**
     * Used both as the layout inflater source and as the context for resolving theme colors.
     */
    private final Activity context;
    private final String[] spinnerData;// -מצביע למערך
    /**
     * Read once, at construction, so the YEAR check compares against the year when the adapter was
     * created.
     */
    private final Calendar cal;// -יוצר מופע של קלסס קלנדר
    private final SpinnerType type;
    private TextView txName;
    private ImageView calender;
    /**
     * These three views are reassigned on every getView, and setSelectedColor reads them.
     */
    private View row;
    private int selectedRow;

    public AdapterDates(SpinnerType type, String[] spinnerData, Activity context) {
        this.spinnerData = spinnerData;
        this.context = context;
        this.type = type;
        cal = Calendar.getInstance();
    }

    //@החלפה של הפונט המרובע כברירת מחדל
    private void setDefaultFont(TextView t) {
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        t.setTypeface(typeface);
    }

    @Override
    public int getCount() {
        return spinnerData.length;
    }//קובע את גודל הנתונים ברשימה.

    @Override
    public Object getItem(int position) {
        return spinnerData[position];
    }// קובע את הנתונים עצמם ברשימה

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // No convertView reuse: each call inflates a new row, so no state from an earlier row
        // carries over.
        row = context.getLayoutInflater().inflate(R.layout.row_dates, parent, false);
        calender = row.findViewById(R.id.spCalender);
        txName = row.findViewById(R.id.spinnertext);
        txName.setText(spinnerData[position]);//  מציב ל-SPINER TEXT VIEW את הנתונים הנמצאים בספינדר דטה
        calender.setColorFilter(Utils.getColorFromThemeAttr(context, R.attr.text_color));

        switch (type) {
            case MONTH:
                calender.setVisibility(View.GONE);
                // Date.getMonth() is zero-based, so the +1 makes the month number line up with the
                // position. For example, in March getMonth() is 2 and position 3 gets the light
                // font, while every other row is bold.
                if (position == new Date().getMonth() + 1)
                    setDefaultFont(txName);
                else
                    txName.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case YEAR:
                calender.setVisibility(View.GONE);
                // Indexes RealDatePosition.arrayYears by this spinner position, not spinnerData,
                // so both arrays must line up index for index.
                if (RealDatePosition.arrayYears[position].equals(cal.get(Calendar.YEAR) + ""))// אם הוא השנה
                    setDefaultFont(txName);
                else
                    txName.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case SORT:
                // Positions 6 and 7 share the paid icon. Any position above 8 keeps whatever icon
                // the layout defines.
                switch (position) {
                    case 0:
                        calender.setImageResource(R.drawable.icon_sorting);
                        break;
                    case 1:
                        calender.setImageResource(android.R.drawable.ic_menu_search);
                        break;
                    case 2:
                        calender.setImageResource(R.drawable.icon_clock);
                        break;
                    case 3:
                        calender.setImageResource(R.drawable.coins_icon);
                        break;
                    case 4:
                        calender.setImageResource(R.drawable.icon_pencil);
                        break;
                    case 5:
                        calender.setImageResource(R.drawable.icn_work_bag);
                        break;
                    case 6:
                    case 7:
                        calender.setImageResource(R.drawable.icn_paid);
                        break;
                    case 8:
                        calender.setImageResource(R.drawable.ic_baseline_home_work_24);
                        break;
                }
                break;
        }
        // Runs after styling, so the selection colors override the text color and icon tint set
        // above.
        setSelectedColor(position);
        return row;
    }

    /**
     * Highlights the row when it is the selected one.
     ******************************************************************************************/
    public void setSelectedColor(int position) {
        if (selectedRow == position) {
            txName.setTextColor(context.getResources().getColor(R.color.white));
            calender.setColorFilter(context.getResources().getColor(R.color.white));
            row.setBackgroundColor(MyStyle.baseColor);
        } else {
            txName.setTextColor(Utils.getColorFromThemeAttr(context, R.attr.text_color));
            calender.setColorFilter(Utils.getColorFromThemeAttr(context, R.attr.text_color));
            row.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }
}
