/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/** A value axis: its range, label count and label text. */
public class YAxis extends ComponentBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private int labelCount = 6;
    private YAxisValueFormatter valueFormatter;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;
    private Float axisMinValue = null;
    private boolean drawGridLines = true;

    /**
     * The force flag is ignored in this stub and no upper bound is set, unlike MPAndroidChart,
     * which caps the count at 25 and with force draws exactly that many labels.
     */
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, count); }

    public int getLabelCount() { return labelCount; }

    public void setValueFormatter(YAxisValueFormatter f) { valueFormatter = f; }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return new DecimalFormat("###,###,##0.#").format(value);
    }

    public void setPosition(YAxisLabelPosition position) { this.position = position; }

    public YAxisLabelPosition getLabelPosition() { return position; }

    /** Room above the largest value, in percent of the range. */
    public void setSpaceTop(float percent) { spaceTop = percent; }

    public void setAxisMinValue(float min) { axisMinValue = min; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    /** The axis range for data from dataMin to dataMax: {min, max}. */
    public float[] range(float dataMin, float dataMax) {
        float min = axisMinValue != null ? axisMinValue : Math.min(0f, dataMin);
        float max = Math.max(dataMax, min);
        max += (max - min) * spaceTop / 100f;
        if (max <= min) max = min + 1f;
        return new float[]{min, max};
    }
}
