/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line through the values, optionally filled below, the left value axis on the left. */
public class LineChart extends BarLineChartBase<LineData> {

    private float cLeft, cRight, step;

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas c, float l, float t, float r, float b) {
        List<String> xVals = mData.getXVals();
        float[] range = axisLeft.range(Math.min(0, mData.getYMin()), mData.getYMax());
        text(axisLeft.getTextColor(), axisLeft.getTextSize());
        float leftW = axisLeft.isEnabled() ? axisLabelWidth(axisLeft, range) + dp(6) : dp(4);
        text(axisRight.getTextColor(), axisRight.getTextSize());
        float rightW = axisRight.isEnabled() ? axisLabelWidth(axisRight, range) + dp(6) : dp(8);
        text(xAxis.getTextColor(), xAxis.getTextSize());
        float xLabelH = paint.getTextSize() + dp(6);
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        cLeft = l + leftW;
        cRight = r - rightW;
        float top = t + dp(axisLeft.getTextSize()) / 2 + (xAtBottom ? 0 : xLabelH);
        float bottom = b - (xAtBottom ? xLabelH : dp(4));
        step = (cRight - cLeft) / Math.max(1, xVals.size() - 1);
        drawGridBackground(c, cLeft, top, cRight, bottom);

        for (int k = 0; k < axisLeft.getLabelCount(); k++) {
            float v = axisValue(axisLeft, range, k), py = y(range, v, top, bottom);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.rgb(200, 200, 200));
                c.drawLine(cLeft, py, cRight, py, paint);
            }
            if (axisLeft.isEnabled()) {
                text(axisLeft.getTextColor(), axisLeft.getTextSize());
                paint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(axisLeft.getFormattedLabel(v), cLeft - dp(4), py + paint.getTextSize() / 3, paint);
            }
            if (axisRight.isEnabled()) {
                text(axisRight.getTextColor(), axisRight.getTextSize());
                paint.setTextAlign(Paint.Align.LEFT);
                c.drawText(axisRight.getFormattedLabel(v), cRight + dp(4), py + paint.getTextSize() / 3, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);

        for (int s = 0; s < mData.getDataSets().size(); s++) {
            ILineDataSet set = mData.getDataSets().get(s);
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float px = cLeft + e.getXIndex() * step, py = y(range, e.getVal(), top, bottom);
                if (j == 0) line.moveTo(px, py); else line.lineTo(px, py);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(cLeft + entries.get(entries.size() - 1).getXIndex() * step, y(range, range[0], top, bottom));
                fill.lineTo(cLeft + entries.get(0).getXIndex() * step, y(range, range[0], top, bottom));
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            c.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float px = cLeft + e.getXIndex() * step, py = y(range, e.getVal(), top, bottom);
                if (set.isDrawCirclesEnabled() || e.getXIndex() == highlightIndex) {
                    // The dot takes the set's value colour for entry j, not the set's circle
                    // colour that MPAndroidChart uses.
                    paint.setColor(set.getColor(j));
                    // The dot has a fixed radius of 3 dp whatever the set's circle radius, and a
                    // selected value shows as a 5 dp dot; MPAndroidChart marks a selected value
                    // with highlight lines instead.
                    c.drawCircle(px, py, dp(e.getXIndex() == highlightIndex ? 5 : 3), paint);
                }
                if (set.isDrawValuesEnabled() && valuesShown()) {
                    text(set.getValueTextColor(), set.getValueTextSize());
                    paint.setTextAlign(Paint.Align.CENTER);
                    c.drawText(format(set, s, e.getVal(), e), px, py - dp(5), paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }

        if (xAxis.isEnabled() && !xVals.isEmpty()) {
            text(xAxis.getTextColor(), xAxis.getTextSize());
            float widest = 0;
            for (String s : xVals) widest = Math.max(widest, paint.measureText(s));
            float space = paint.measureText("m") * xAxis.getSpaceBetweenLabels();
            int every = labelsToSkip(widest + space, step) + 1;
            paint.setTextAlign(Paint.Align.CENTER);
            float baseline = xAtBottom ? bottom + paint.getTextSize() + dp(3) : top - dp(4);
            for (int i = 0; i < xVals.size(); i += every) c.drawText(xVals.get(i), cLeft + i * step, baseline, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private static float y(float[] range, float v, float top, float bottom) {
        return bottom - (v - range[0]) / (range[1] - range[0]) * (bottom - top);
    }

    @Override
    protected int indexAt(float x, float y) {
        if (mData == null || x < cLeft - step / 2 || x > cRight + step / 2) return -1;
        if (step <= 0) return 0;
        return Math.round((x - cLeft) / step);
    }
}
