/*
 * Replacement for the SuperCalendar library's IDayRenderer: draws one day cell of a Calendar.
 * drawDay is called with the canvas moved to the cell; copy() gives another renderer for the
 * next calendar page.
 */
package com.ldf.calendar.interf;

import android.graphics.Canvas;

import com.ldf.calendar.view.Day;

public interface IDayRenderer {
    void refreshContent();

    void drawDay(Canvas canvas, Day day);

    IDayRenderer copy();
}
