/*
 * Replacement for the SuperCalendar library's Calendar: one month page, a 6 x 7 grid of days
 * (weeks start on Monday) drawn cell by cell through its IDayRenderer. A tap on a day of the month
 * calls onSelectDate; a tap on a greyed day of the month before or after calls
 * onSelectOtherMonth(-1 / +1).
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;

public class Calendar extends View {
    private final IDayRenderer renderer;
    private final OnSelectDateListener listener;
    private final Day[] days = new Day[42];
    private CalendarDate seedDate;

    public Calendar(Context context, IDayRenderer renderer, OnSelectDateListener listener) {
        super(context);
        this.renderer = renderer;
        this.listener = listener;
    }

    /** The first day of the month shown. */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /** Shows the month of seedDate, with selected (if in that month) as the selected day. */
    public void showMonth(CalendarDate seedDate, CalendarDate selected) {
        this.seedDate = seedDate;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(seedDate.year, seedDate.month - 1, 1);
        int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < days.length; i++) {
            CalendarDate date = new CalendarDate(c.get(java.util.Calendar.YEAR),
                    c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            State state = date.month != seedDate.month ? (i < lead ? State.PAST_MONTH : State.NEXT_MONTH)
                    : date.equals(selected) ? State.SELECT : State.CURRENT_MONTH;
            days[i] = new Day(state, date, i / 7, i % 7);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (seedDate == null) {
            return;
        }
        int cellWidth = getWidth() / 7;
        int cellHeight = getHeight() / 6;
        if (renderer instanceof View) {
            View cell = (View) renderer;
            cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            cell.layout(0, 0, cellWidth, cellHeight);
        }
        for (Day day : days) {
            canvas.save();
            canvas.translate(day.getPosCol() * cellWidth, day.getPosRow() * cellHeight);
            renderer.drawDay(canvas, day);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seedDate == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int col = Math.min(6, Math.max(0, (int) (event.getX() * 7 / getWidth())));
            int row = Math.min(5, Math.max(0, (int) (event.getY() * 6 / getHeight())));
            Day day = days[row * 7 + col];
            if (day.getState() == State.PAST_MONTH) {
                listener.onSelectOtherMonth(-1);
            } else if (day.getState() == State.NEXT_MONTH) {
                listener.onSelectOtherMonth(1);
            } else {
                listener.onSelectDate(day.getDate());
            }
            performClick();
        }
        return true;
    }
}
