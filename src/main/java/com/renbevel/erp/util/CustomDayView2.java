package com.renbevel.erp.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.ldf.calendar.interf.IDayRenderer;

/**
 * Day cell of the attendance calendar (MySchedulingActivity). Like CustomDayView, but the mark
 * is the day's schedulingStatus: a marked day gets a dot under its number, one colour per status
 * value.
 */
public class CustomDayView2 extends CustomDayView {
    private static final int[] STATUS_COLORS = {
            Color.rgb(0, 150, 100), Color.rgb(255, 136, 0), Color.rgb(229, 57, 53),
            Color.rgb(142, 36, 170), Color.rgb(3, 123, 255), Color.rgb(96, 125, 139)
    };

    public CustomDayView2(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    protected void appendMark(SpannableStringBuilder text, String mark) {
        int index;
        try {
            index = Integer.parseInt(mark.trim());
        } catch (NumberFormatException e) {
            index = mark.hashCode();
        }
        appendLine(text, "●", STATUS_COLORS[Math.abs(index % STATUS_COLORS.length)]);
    }

    @Override
    public IDayRenderer copy() {
        return new CustomDayView2(getContext(), getLayoutResource());
    }
}
