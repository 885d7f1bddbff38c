/*
 * Formats chart Y-axis labels as the title text followed by the grouped value. The shekel title
 * sits directly against the number, and any other title is followed by a space.
 */
package com.dorralix.ui_helper;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat mFormat;
    private final String titleType;
    boolean decimalPointValue;

    public MyYAxisValueFormatter(String titleType, boolean decimalPointValue) {
        this.titleType = titleType;
        this.decimalPointValue = decimalPointValue;

        if (decimalPointValue) {
            // Up to two decimals with trailing zeros dropped. For example, 1234.567 gives
            // "1,234.57" and 5.0 gives "5".
            mFormat = new DecimalFormat("###,###,###,##0.##");
        } else {
            mFormat = new DecimalFormat("###,###,###,##0");
        }
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        if (CurrencyText.isShekel(titleType)) {
            return titleType + mFormat.format(value);
        } else {
            return titleType + " " + mFormat.format(value);
        }
    }
    public boolean isDecimalPointValue(){
        return decimalPointValue;
    }
}
