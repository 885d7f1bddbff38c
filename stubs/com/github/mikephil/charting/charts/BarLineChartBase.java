/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart with an x axis and two value axes. The stand-in has no zoom: the whole data is always
 * in view, so the zoom settings are kept but change nothing.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean pinchZoom = false;
    private boolean scaleYEnabled = true;

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    /** Back to the whole data in view (it always is here). */
    public void fitScreen() { invalidate(); }

    protected void drawGridBackground(Canvas c, float l, float t, float r, float b) {
        if (!drawGridBackground) return;
        paint.setColor(Color.rgb(240, 240, 240));
        c.drawRect(l, t, r, b, paint);
    }

    /** How many labels to pass over between two drawn ones, so labels of the given size fit the step. */
    protected int labelsToSkip(float labelSize, float step) {
        if (xAxis.getLabelsToSkip() >= 0) return xAxis.getLabelsToSkip();
        if (step <= 0) return 0;
        return Math.max(0, (int) Math.ceil(labelSize / step) - 1);
    }

    /** Widest label of a value axis over the range. */
    protected float axisLabelWidth(YAxis axis, float[] range) {
        float widest = 0;
        for (int k = 0; k < axis.getLabelCount(); k++) {
            widest = Math.max(widest, paint.measureText(axis.getFormattedLabel(axisValue(axis, range, k))));
        }
        return widest;
    }

    protected float axisValue(YAxis axis, float[] range, int k) {
        return range[0] + (range[1] - range[0]) * k / (axis.getLabelCount() - 1);
    }
}
