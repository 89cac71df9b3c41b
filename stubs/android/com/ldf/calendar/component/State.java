/*
 * Replacement for the SuperCalendar library's State: how a day cell stands in the month shown.
 */
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
