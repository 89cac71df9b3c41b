package com.renbevel.erp.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;
import com.renbevel.erp.R;

/**
 * Day cell of the scheduling calendar (SchedulingEditActivity). Shows the day number; a day of
 * the month whose mark (the scheduling type) is "0" gets "休" (rest) under it, any other mark
 * "班" (work). Days of the months around are grey, today is blue and the selected day is shaded.
 */
public class CustomDayView extends DayView {
    private static final int COLOR_TEXT = Color.rgb(51, 51, 51);
    private static final int COLOR_OTHER_MONTH = Color.rgb(187, 187, 187);
    private static final int COLOR_TODAY = Color.rgb(3, 123, 255);
    private static final int COLOR_SELECTED = Color.rgb(214, 233, 255);
    private final int layoutResource;
    private final TextView dateTv;
    private final CalendarDate today = new CalendarDate();

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.layoutResource = layoutResource;
        dateTv = findViewById(R.id.date);
        dateTv.setGravity(Gravity.CENTER);
    }

    @Override
    public void refreshContent() {
        CalendarDate date = day.getDate();
        State state = day.getState();
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(date.day));
        if (state == State.PAST_MONTH || state == State.NEXT_MONTH) {
            dateTv.setTextColor(COLOR_OTHER_MONTH);
        } else {
            dateTv.setTextColor(date.equals(today) ? COLOR_TODAY : COLOR_TEXT);
            String mark = Utils.loadMarkData().get(date.toString());
            if (mark != null && !mark.equals("")) {
                appendMark(text, mark);
            }
        }
        setBackgroundColor(state == State.SELECT ? COLOR_SELECTED : Color.TRANSPARENT);
        dateTv.setText(text);
        super.refreshContent();
    }

    /**
     * Adds the line under the day number for a marked day.
     */
    protected void appendMark(SpannableStringBuilder text, String mark) {
        if ("0".equals(mark)) {
            appendLine(text, "休", Color.rgb(255, 136, 0));
        } else {
            appendLine(text, "班", Color.rgb(0, 150, 100));
        }
    }

    protected static void appendLine(SpannableStringBuilder text, String line, int color) {
        text.append('\n');
        int start = text.length();
        text.append(line);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.75f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected int getLayoutResource() {
        return layoutResource;
    }

    @Override
    public IDayRenderer copy() {
        return new CustomDayView(getContext(), layoutResource);
    }
}
