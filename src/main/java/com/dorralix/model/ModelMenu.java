/*
 * Describes one menu row: a title plus either an image value or a subject flag, with an optional
 * subtitle and dot color set together through setStatus.
 */
package com.dorralix.model;

public class ModelMenu {
    public static final int DOT_GRAY = -6381922;
    public static final int DOT_GREEN = -13326253;
    public static final int DOT_NONE = 0;
    public static final int DOT_RED = -1754827;
    private String subtitle;
    boolean subject = false;
    /**
     * Starts at 0, the same value as DOT_NONE, and subtitle starts null until setStatus replaces
     * both at once.
     */
    private int dotColor = 0;
    public String title;
    int pic;

    public int getDotColor() {
        return this.dotColor;
    }

    public int getPic() {
        return this.pic;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSubject() {
        return this.subject;
    }

    public void setStatus(String subtitle, int dotColor) {
        this.subtitle = subtitle;
        this.dotColor = dotColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves subject false; the other constructor leaves pic 0.
     */
    public ModelMenu(String title, int pic) {
        this.title = title;
        this.pic = pic;
    }

    public ModelMenu(String title, boolean subject) {
        this.title = title;
        this.subject = subject;
    }
}
