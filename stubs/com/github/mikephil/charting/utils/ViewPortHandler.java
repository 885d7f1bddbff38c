/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.utils;

/** The drawing area of a chart (left, top, right, bottom in pixels). */
public class ViewPortHandler {
    public float left, top, right, bottom;

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
