/* STAND-IN for MPAndroidChart 2.x (not served): a small own implementation of only the members this app calls. */
package com.github.mikephil.charting.components;

/** The axis of the x labels (the category axis). */
public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private int spaceBetweenLabels = 4;
    private int labelsToSkip = -1;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public XAxisPosition getPosition() { return position; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    /** Free space between labels, in characters, when the labels to skip are worked out. */
    public void setSpaceBetweenLabels(int characters) { spaceBetweenLabels = characters; }

    public int getSpaceBetweenLabels() { return spaceBetweenLabels; }

    /** Draw every (count+1)-th label; 0 draws all. Negative: worked out from the room there is. */
    public void setLabelsToSkip(int count) { labelsToSkip = count; }

    public int getLabelsToSkip() { return labelsToSkip; }
}
