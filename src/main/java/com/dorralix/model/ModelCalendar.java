/*
 * Holds one calendar cell: a day, month and year plus a separate shownDay value supplied by the
 * caller, with no check on any of them.
 */
package com.dorralix.model;

public class ModelCalendar {
    int day;
    int month;
    int year;
    int shownDay;

    public ModelCalendar(int day, int month, int year, int shownDay) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.shownDay = shownDay;
    }

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    /**
     * Reads shownDay, which the constructor and setShownDay write, despite the different getter
     * name.
     */
    public int getShownMonthDay() {
        return this.shownDay;
    }

    public int getYear() {
        return this.year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setShownDay(int shownDay) {
        this.shownDay = shownDay;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
