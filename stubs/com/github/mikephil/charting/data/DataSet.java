/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** Entries, a label and how their values are coloured and written. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;

    /**
     * A null list stays null here; MPAndroidChart puts an empty one in its place.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() { return entries; }

    public String getLabel() { return label; }

    public void setColors(int[] colors) { this.colors = colors; }

    public void setColor(int color) { this.colors = new int[]{color}; }

    public int[] getColors() { return colors; }

    public int getColor(int index) { return colors[index % colors.length]; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }

    /**
     * Returns null when none was set, unlike MPAndroidChart, which then returns a default
     * formatter.
     */
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public int getValueTextColor() { return valueTextColor; }

    /** Size in dp. */
    public void setValueTextSize(float size) { valueTextSize = size; }

    public float getValueTextSize() { return valueTextSize; }
}
