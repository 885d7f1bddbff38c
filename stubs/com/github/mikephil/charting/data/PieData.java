/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<IPieDataSet> {
    public PieData(List<String> xVals, IPieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    /** Sum of all slice values. */
    public float getYValueSum() {
        float s = 0;
        for (Entry e : getDataSets().get(0).getEntries()) s += e.getVal();
        return s;
    }
}
