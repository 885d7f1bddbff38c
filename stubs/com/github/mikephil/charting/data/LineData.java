/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Collections;
import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<String> xVals, ILineDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
