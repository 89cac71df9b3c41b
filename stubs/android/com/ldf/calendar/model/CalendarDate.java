/*
 * Replacement for the SuperCalendar library's CalendarDate: a day (month 1..12); toString gives
 * "y-M-d" without padding, the form the mark keys use.
 */
package com.ldf.calendar.model;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarDate implements Serializable {
    public final int year;
    public final int month;
    public final int day;

    /** Today. */
    public CalendarDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The first day of the month offset months away. */
    public CalendarDate modifyMonth(int offset) {
        int months = year * 12 + month - 1 + offset;
        return new CalendarDate(Math.floorDiv(months, 12), Math.floorMod(months, 12) + 1, 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && ((CalendarDate) o).year == year
                && ((CalendarDate) o).month == month && ((CalendarDate) o).day == day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
