/*
 * Supplies the work-name spinner with rows, inflating a fresh row_workname layout for each name. A
 * null array gives a count of 0, so getView is never asked for a row.
 */
package com.dorralix.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorralix.worksclocks.R;

/*
* this file is formatt the work names that will appear in the spinner
*/
public class AdapterWorkName extends BaseAdapter {

    Activity context;
    String spinnerData[];

    public AdapterWorkName(String spinnerData[], Activity context) {
        this.spinnerData = spinnerData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return spinnerData != null ? spinnerData.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return spinnerData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = context.getLayoutInflater().inflate(R.layout.row_workname, parent, false);

        TextView txWorkName = row.findViewById(R.id.row_Spinner_workName);
        txWorkName.setText(spinnerData[position]);

        return row;
    }
}
