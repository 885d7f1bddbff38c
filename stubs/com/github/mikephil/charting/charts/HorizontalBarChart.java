/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bars drawn sideways: x index 0 at the bottom, the x labels on the left, the left value axis
 * along the top and the right one along the bottom. Stacked entries are drawn part by part.
 */
public class HorizontalBarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private float cLeft, cTop, cRight, cBottom, slot;

    public HorizontalBarChart(Context context) { super(context); }

    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }

    /** true: values after the bar's end; false: inside the bar. */
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; invalidate(); }

    private int slots() {
        int n = mData.getXVals().size();
        for (IBarDataSet set : mData.getDataSets()) for (BarEntry e : set.getEntries()) n = Math.max(n, e.getXIndex() + 1);
        return n;
    }

    @Override
    protected void drawData(Canvas c, float l, float t, float r, float b) {
        List<String> xVals = mData.getXVals();
        float[] range = axisLeft.range(Math.min(0, mData.getYMin()), mData.getYMax());
        text(xAxis.getTextColor(), xAxis.getTextSize());
        float labelH = paint.getTextSize();
        float labelW = 0;
        if (xAxis.isEnabled()) for (String s : xVals) labelW = Math.max(labelW, paint.measureText(s));
        cLeft = l + labelW + dp(6);
        cTop = t + (axisLeft.isEnabled() ? dp(axisLeft.getTextSize()) + dp(6) : dp(2));
        cBottom = b - (axisRight.isEnabled() ? dp(axisRight.getTextSize()) + dp(6) : dp(2));
        text(axisLeft.getTextColor(), axisLeft.getTextSize());
        cRight = r - Math.max(dp(8), axisLabelWidth(axisLeft, range) / 2 + dp(2));
        slot = (cBottom - cTop) / Math.max(1, slots());
        drawGridBackground(c, cLeft, cTop, cRight, cBottom);

        drawValueAxis(c, axisLeft, range, cTop - dp(4));
        drawValueAxis(c, axisRight, range, cBottom + dp(axisRight.getTextSize()) + dp(3));

        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IBarDataSet set = mData.getDataSets().get(s);
            List<BarEntry> entries = set.getEntries();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry e = entries.get(j);
                // Each data set's bar at an x index fills the same 85% of that index's slot, so
                // several sets are drawn over one another, whereas MPAndroidChart draws them side
                // by side as a group.
                float bottom = cBottom - e.getXIndex() * slot - slot * 0.075f, top = bottom - slot * 0.85f;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    c.drawRect(cLeft, top, cRight, bottom, paint);
                }
                float[] parts = e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
                float start = 0;
                for (int k = 0; k < parts.length; k++) {
                    paint.setColor(e.getVals() != null ? set.getColor(k) : set.getColor(j));
                    c.drawRect(x(range, start), top, x(range, start + parts[k]), bottom, paint);
                    start += parts[k];
                }
                if (e.getXIndex() == highlightIndex) {
                    paint.setColor(Color.argb(90, 0, 0, 0));
                    c.drawRect(x(range, 0), top, x(range, start), bottom, paint);
                }
                if (set.isDrawValuesEnabled() && valuesShown()) drawValues(c, set, s, e, parts, range, (top + bottom) / 2);
            }
        }

        if (xAxis.isEnabled()) {
            text(xAxis.getTextColor(), xAxis.getTextSize());
            paint.setTextAlign(Paint.Align.RIGHT);
            int step = labelsToSkip(labelH * 1.2f, slot) + 1;
            for (int i = 0; i < xVals.size(); i += step) {
                c.drawText(xVals.get(i), cLeft - dp(4), cBottom - i * slot - slot / 2 + labelH / 3, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawValues(Canvas c, IBarDataSet set, int setIndex, BarEntry e, float[] parts, float[] range, float y) {
        text(set.getValueTextColor(), set.getValueTextSize());
        float baseline = y + paint.getTextSize() / 3;
        if (e.getVals() != null && !drawValueAboveBar) {
            float start = 0;
            paint.setTextAlign(Paint.Align.CENTER);
            for (float part : parts) {
                c.drawText(format(set, setIndex, part, e), (x(range, start) + x(range, start + part)) / 2, baseline, paint);
                start += part;
            }
        } else {
            String label = format(set, setIndex, e.getVal(), e);
            float end = x(range, e.getVal());
            if (drawValueAboveBar) {
                c.drawText(label, end + dp(4), baseline, paint);
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(label, end - dp(4), baseline, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawValueAxis(Canvas c, YAxis axis, float[] range, float baseline) {
        if (!axis.isEnabled()) return;
        for (int k = 0; k < axis.getLabelCount(); k++) {
            float v = axisValue(axis, range, k), px = x(range, v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.rgb(200, 200, 200));
                paint.setStrokeWidth(1);
                c.drawLine(px, cTop, px, cBottom, paint);
            }
            text(axis.getTextColor(), axis.getTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(axis.getFormattedLabel(v), px, baseline, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private float x(float[] range, float v) {
        return cLeft + (v - range[0]) / (range[1] - range[0]) * (cRight - cLeft);
    }

    @Override
    protected int indexAt(float x, float y) {
        if (mData == null || slot <= 0 || x < cLeft || x > cRight || y < cTop || y > cBottom) return -1;
        return (int) ((cBottom - y) / slot);
    }
}
