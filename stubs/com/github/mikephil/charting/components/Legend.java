/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.components;

/** Where the legend goes and how its colour marks look. */
public class Legend extends ComponentBase {
    public enum LegendPosition { BELOW_CHART_LEFT, RIGHT_OF_CHART_CENTER }

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float xEntrySpace = 6f;

    public void setPosition(LegendPosition position) { this.position = position; }

    public LegendPosition getPosition() { return position; }

    public void setForm(LegendForm form) { this.form = form; }

    public LegendForm getForm() { return form; }

    /** Size of the colour mark in dp. */
    public void setFormSize(float size) { formSize = size; }

    public float getFormSize() { return formSize; }

    /** Space between entries in dp. */
    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public float getXEntrySpace() { return xEntrySpace; }
}
