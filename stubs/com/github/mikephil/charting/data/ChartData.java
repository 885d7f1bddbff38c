/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** The x labels and the data sets of one chart. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() { return xVals; }

    public List<T> getDataSets() { return dataSets; }

    public int getEntryCount() {
        int n = 0;
        for (T set : dataSets) n += set.getEntries().size();
        return n;
    }

    public float getYMax() {
        float max = 0;
        boolean first = true;
        for (T set : dataSets) for (Entry e : set.getEntries()) {
            if (first || e.getVal() > max) max = e.getVal();
            first = false;
        }
        return max;
    }

    public float getYMin() {
        float min = 0;
        boolean first = true;
        for (T set : dataSets) for (Entry e : set.getEntries()) {
            if (first || e.getVal() < min) min = e.getVal();
            first = false;
        }
        return min;
    }
}
