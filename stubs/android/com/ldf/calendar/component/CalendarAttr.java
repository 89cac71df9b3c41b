/*
 * Replacement for the SuperCalendar library's CalendarAttr. The stand-in shows whole months with
 * weeks starting on Monday, the only type and week start the app uses.
 */
package com.ldf.calendar.component;

public class CalendarAttr {
    public enum CalendarType {
        MONTH
    }

    public enum WeekArrayType {
        Monday
    }
}
