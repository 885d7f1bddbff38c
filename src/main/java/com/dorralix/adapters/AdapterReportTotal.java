/*
 * Shows one report card per ModelReportShift in a RecyclerView. onCreateViewHolder inflates
 * row_shift_report and the ViewHolder caches its views. onBindViewHolder fills the card with the
 * shift's color strip, name, count, three extra lines and total time. The list passed in is kept
 * as-is, so changes to it appear only after the adapter is notified.
 */
package com.dorralix.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.math.ClockMath;
import com.dorralix.model.ModelReportShift;
import com.dorralix.worksclocks.R;

import java.util.ArrayList;

public class AdapterReportTotal extends RecyclerView.Adapter<AdapterReportTotal.ViewHolder> {

    private final ArrayList<ModelReportShift> mData;
    private final Activity mContext;

    public AdapterReportTotal(Activity activity, ArrayList<ModelReportShift> modelReportShiftList) {
        this.mContext = activity;
        this.mData = modelReportShiftList;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mShiftName;
        TextView mShiftCount;
        TextView mShiftExtra0;
        TextView mShiftExtra1;
        TextView mShiftExtra2;
        TextView mShiftTotal;
        ViewGroup mContainerColor;

        public ViewHolder(View view) {
            super(view);
            mContainerColor = view.findViewById(R.id.row_report_shift_header_color);
            mShiftName = view.findViewById(R.id.row_report_shift_name);
            mShiftCount = view.findViewById(R.id.row_report_shifts_count);
            mShiftExtra0 = view.findViewById(R.id.row_report_shift_extra0);
            mShiftExtra1 = view.findViewById(R.id.row_report_shift_extra1);
            mShiftExtra2 = view.findViewById(R.id.row_report_shift_extra2);
            mShiftTotal = view.findViewById(R.id.row_report_shift_total_extras);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModelReportShift modelReportShift = mData.get(position);

        holder.mContainerColor.setBackgroundColor(modelReportShift.getShiftColor());
        holder.mShiftName.setText(modelReportShift.getShiftName());
        holder.mShiftCount.setText(String.valueOf(modelReportShift.getShiftCount()));

        // Each extra line bolds only the formatted total, then shows its percentage. For example,
        // if getExtra0() is 25, the text reads "<bold total> - 25%". The name is set as plain
        // text, but these lines go through HTML parsing.
        holder.mShiftExtra0.setText(Html.fromHtml("<b>" + ClockMath.formatNumber(modelReportShift.getTotalExtra0()) + "</b> - " + modelReportShift.getExtra0() + "%"));

        holder.mShiftExtra1.setText(Html.fromHtml("<b>" + ClockMath.formatNumber(modelReportShift.getTotalExtra1()) + "</b> - " + modelReportShift.getExtra1() + "%"));

        holder.mShiftExtra2.setText(Html.fromHtml("<b>" + ClockMath.formatNumber(modelReportShift.getTotalExtra2()) + "</b> - " + modelReportShift.getExtra2() + "%"));

        // The total time is shown through String.valueOf, without ClockMath.formatNumber, unlike
        // the extra totals.
        holder.mShiftTotal.setText(String.valueOf(modelReportShift.getShiftTotalTime()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_shift_report, parent, false));
    }

}
