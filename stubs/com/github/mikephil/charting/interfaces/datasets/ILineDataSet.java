/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    boolean isDrawFilledEnabled();
    int getFillColor();
    int getFillAlpha();
}
