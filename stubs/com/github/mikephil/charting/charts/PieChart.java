/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** Slices from the top, clockwise; an optional hole with a centre text; the x labels in the legend. */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float cx, cy, radius;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** Values are written as their percent of the whole. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) { holeRadius = percent; }

    /** In percent of the radius: a light ring from the hole out to here. */
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

    public void setCenterText(CharSequence text) { centerText = text; }

    public void setCenterTextColor(int color) { centerTextColor = color; }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        IPieDataSet set = mData.getDataSets().get(0);
        for (int i = 0; i < set.getEntries().size() && i < mData.getXVals().size(); i++) {
            labels.add(mData.getXVals().get(set.getEntries().get(i).getXIndex()));
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawData(Canvas c, float l, float t, float r, float b) {
        IPieDataSet set = mData.getDataSets().get(0);
        List<Entry> entries = set.getEntries();
        float total = mData.getYValueSum();
        cx = (l + r) / 2;
        cy = (t + b) / 2;
        radius = Math.max(0, Math.min(r - l, b - t) / 2 - dp(4));
        float inner = drawHole ? radius * holeRadius / 100f : 0;
        RectF outerBox = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF innerBox = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
        float gap = radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < entries.size(); j++) {
            float sweep = total > 0 ? entries.get(j).getVal() / total * 360f : 0;
            float drawn = entries.size() > 1 ? Math.max(0, sweep - gap) : sweep;
            float start = angle + (sweep - drawn) / 2;
            Path p = new Path();
            if (inner > 0) {
                p.arcTo(outerBox, start, drawn);
                p.arcTo(innerBox, start + drawn, -drawn);
            } else {
                p.moveTo(cx, cy);
                p.arcTo(outerBox, start, drawn);
            }
            p.close();
            paint.setColor(set.getColor(j));
            // A highlighted slice is only drawn with alpha 170 in this stub, unlike
            // MPAndroidChart, which draws it pushed outward by its selection shift.
            if (entries.get(j).getXIndex() == highlightIndex) paint.setAlpha(170);
            c.drawPath(p, paint);
            angle += sweep;
        }
        if (drawHole) {
            if (Color.alpha(holeColor) > 0) {
                paint.setColor(holeColor);
                c.drawCircle(cx, cy, inner, paint);
            }
            float ring = radius * transparentCircleRadius / 100f - inner;
            if (ring > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ring);
                paint.setColor(Color.argb(100, 255, 255, 255));
                c.drawCircle(cx, cy, inner + ring / 2, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
        // Only the values are written on the slices in this stub; MPAndroidChart by default also
        // writes each slice's x label there, while here the x labels go only to the legend.
        if (set.isDrawValuesEnabled() && valuesShown()) {
            text(set.getValueTextColor(), set.getValueTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            float mid = (radius + inner) / 2;
            angle = 270f;
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float sweep = total > 0 ? e.getVal() / total * 360f : 0;
                double a = Math.toRadians(angle + sweep / 2);
                float value = usePercentValues && total > 0 ? e.getVal() / total * 100f : e.getVal();
                c.drawText(format(set, 0, value, e), cx + (float) Math.cos(a) * mid,
                        cy + (float) Math.sin(a) * mid + paint.getTextSize() / 3, paint);
                angle += sweep;
            }
        }
        if (drawHole && drawCenterText && centerText != null && centerText.length() > 0) {
            text(centerTextColor, 12f);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected int indexAt(float x, float y) {
        if (mData == null) return -1;
        double d = Math.hypot(x - cx, y - cy);
        if (d > radius || (drawHole && d < radius * holeRadius / 100f)) return -1;
        float a = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        float fromTop = ((a - 270f) % 360f + 360f) % 360f;
        List<Entry> entries = mData.getDataSets().get(0).getEntries();
        float total = mData.getYValueSum(), acc = 0;
        for (Entry e : entries) {
            acc += total > 0 ? e.getVal() / total * 360f : 0;
            if (fromTop < acc) return e.getXIndex();
        }
        return -1;
    }
}
