/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart view: draws its data (no animation), the legend and the description, selects the
 * value under a tap and reports taps and long presses.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int maxVisibleValueCount = 100;
    /** x index of the selected value, or -1. */
    protected int highlightIndex = -1;
    private String noDataText = "No chart data available.";
    /**
     * The description starts empty, so nothing is drawn until one is set; MPAndroidChart 2.x
     * starts with the text "Description" in the bottom right corner.
     */
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private float descriptionTextSize = 8f;
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private final GestureDetector gestures;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select(indexAt(e.getX(), e.getY()));
                if (gestureListener != null) gestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only the listener is told of a double tap; MPAndroidChart zooms in on a double
                // tap by default, which this stub never does.
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (gestureListener != null) gestureListener.onChartFling(e1, e2, vx, vy);
                return true;
            }
        });
    }

    public void setData(T data) {
        mData = data;
        highlightIndex = -1;
        invalidate();
    }

    public T getData() { return mData; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setDescription(String text) { description = text; }

    public void setDescriptionColor(int color) { descriptionColor = color; }

    public void setDescriptionTextSize(float size) { descriptionTextSize = size; }

    /** Values are written only while the data has at most this many entries. */
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }

    public Legend getLegend() { return legend; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }

    /** The stand-in draws at once; the animation length is not used. */
    public void animateX(int durationMillis) { invalidate(); }

    /**
     * Like animateX this only redraws at once, while MPAndroidChart animates the values along y
     * over the given milliseconds.
     */
    public void animateY(int durationMillis) { invalidate(); }

    /** Selects the value at x index (or nothing for -1) and tells the listener. */
    public void select(int xIndex) {
        Entry entry = null;
        int setIndex = 0;
        if (mData != null && xIndex >= 0) {
            for (int s = 0; s < mData.getDataSets().size() && entry == null; s++) {
                for (Entry e : mData.getDataSets().get(s).getEntries()) {
                    if (e.getXIndex() == xIndex) {
                        entry = e;
                        setIndex = s;
                        break;
                    }
                }
            }
        }
        highlightIndex = entry == null ? -1 : xIndex;
        invalidate();
        if (selectionListener == null) return;
        if (entry == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(entry, setIndex, new Highlight(xIndex, setIndex));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The gesture passed to onChartGestureStart and onChartGestureEnd is always NONE in
            // this stub, whereas MPAndroidChart passes the gesture it recognised, such as a drag
            // or a single tap.
            gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
        }
        boolean handled = gestures.onTouchEvent(event);
        if (gestureListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.NONE);
        }
        return handled || super.onTouchEvent(event);
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected void text(int color, float sizeDp) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(dp(sizeDp));
    }

    protected String format(IDataSet<? extends Entry> set, int setIndex, float value, Entry e) {
        ValueFormatter f = set.getValueFormatter();
        // The fourth argument is null here, where MPAndroidChart passes the chart's
        // ViewPortHandler, so a formatter that reads it fails in this stub.
        return f != null ? f.getFormattedValue(value, e, setIndex, null) : new DecimalFormat("###,###,##0.#").format(value);
    }

    protected boolean valuesShown() {
        return mData.getEntryCount() <= maxVisibleValueCount;
    }

    /** Legend rows: label and colour, from the data sets (stack labels for stacked bars). */
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            String[] stack = set instanceof IBarDataSet ? ((IBarDataSet) set).getStackLabels() : null;
            if (stack != null && stack.length > 0) {
                for (int i = 0; i < stack.length; i++) {
                    labels.add(stack[i]);
                    colors.add(set.getColor(i));
                }
            } else if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    /** Draws the data inside the given area. */
    protected abstract void drawData(Canvas c, float left, float top, float right, float bottom);

    /** x index of the value at a touch point, or -1. */
    protected abstract int indexAt(float x, float y);

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth() - getPaddingRight(), h = getHeight() - getPaddingBottom();
        float l = getPaddingLeft(), t = getPaddingTop();
        if (mData == null || mData.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                text(Color.rgb(247, 189, 51), 12f);
                paint.setTextAlign(Paint.Align.CENTER);
                c.drawText(noDataText, (l + w) / 2, (t + h) / 2, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            return;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (legend.isEnabled()) legendEntries(labels, colors);
        text(legend.getTextColor(), legend.getTextSize());
        float form = dp(legend.getFormSize()), gap = dp(legend.getXEntrySpace());
        float lineH = Math.max(paint.getTextSize(), form) * 1.4f;
        if (!labels.isEmpty() && legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER) {
            float widest = 0;
            for (String s : labels) widest = Math.max(widest, paint.measureText(s));
            float x = w - widest - form - gap, y = (t + h) / 2 - lineH * labels.size() / 2 + lineH * 0.7f;
            for (int i = 0; i < labels.size(); i++, y += lineH) drawLegendEntry(c, x, y, form, labels.get(i), colors.get(i));
            w = x - gap;
        } else if (!labels.isEmpty()) {
            float x = l, y = h - lineH * 0.3f;
            for (int i = 0; i < labels.size(); i++) {
                drawLegendEntry(c, x, y, form, labels.get(i), colors.get(i));
                x += form + gap / 2 + paint.measureText(labels.get(i)) + gap * 2;
            }
            h -= lineH;
        }
        if (description != null && !description.isEmpty()) {
            text(descriptionColor, descriptionTextSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(description, w, h - dp(2), paint);
            paint.setTextAlign(Paint.Align.LEFT);
            h -= paint.getTextSize() * 1.3f;
        }
        drawData(c, l, t, w, h);
    }

    private void drawLegendEntry(Canvas c, float x, float baseline, float form, String label, int color) {
        int textColor = paint.getColor();
        paint.setColor(color);
        if (legend.getForm() == Legend.LegendForm.LINE) {
            paint.setStrokeWidth(dp(2));
            c.drawLine(x, baseline - form / 2, x + form, baseline - form / 2, paint);
        } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
            c.drawCircle(x + form / 2, baseline - form / 2, form / 2, paint);
        } else {
            c.drawRect(x, baseline - form, x + form, baseline, paint);
        }
        paint.setColor(textColor);
        c.drawText(label, x + form + dp(legend.getXEntrySpace()) / 2, baseline, paint);
    }
}
