/*
 * Carries one immutable summary row for a shift type: a color, a name, a count, three extra values
 * both as caller-formatted strings and as float totals, and a preformatted total time. Every field
 * is final and set once in the constructor, so changing a row means building a new one.
 */
package com.dorralix.model;

public class ModelReportShift {
    private final String extra0;
    private final String extra1;
    private final String extra2;
    private final int shiftColor;
    private final int shiftCount;
    private final String shiftName;
    private final String shiftTotalTime;
    private final float totalExtra0;
    private final float totalExtra1;
    private final float totalExtra2;

    public String getExtra0() {
        return this.extra0;
    }

    public String getExtra1() {
        return this.extra1;
    }

    public String getExtra2() {
        return this.extra2;
    }

    public int getShiftColor() {
        return this.shiftColor;
    }

    public int getShiftCount() {
        return this.shiftCount;
    }

    public String getShiftName() {
        return this.shiftName;
    }

    public String getShiftTotalTime() {
        return this.shiftTotalTime;
    }

    public float getTotalExtra0() {
        return this.totalExtra0;
    }

    public float getTotalExtra1() {
        return this.totalExtra1;
    }

    public float getTotalExtra2() {
        return this.totalExtra2;
    }

    /**
     * Nothing ties each extra string to its matching totalExtra float; the caller must format both
     * from the same value, and the strings come before the floats in argument order.
     */
    public ModelReportShift(int shiftColor, String shiftName, int shiftCount, String extra0, String extra1, String extra2, float totalExtra0, float totalExtra1, float totalExtra2, String shiftTotalTime) {
        this.shiftColor = shiftColor;
        this.shiftName = shiftName;
        this.shiftCount = shiftCount;
        this.extra0 = extra0;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.totalExtra0 = totalExtra0;
        this.totalExtra1 = totalExtra1;
        this.totalExtra2 = totalExtra2;
        this.shiftTotalTime = shiftTotalTime;
    }
}
