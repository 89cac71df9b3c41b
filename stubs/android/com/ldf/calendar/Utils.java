/*
 * Replacement for the SuperCalendar library's Utils: dp to px, and the mark data (day "y-M-d" to
 * a value) that CalendarViewAdapter.setMarkData stores and the day renderers read.
 */
package com.ldf.calendar;

import android.content.Context;

import java.util.HashMap;

public final class Utils {
    private static HashMap<String, String> markData = new HashMap<>();

    private Utils() {
    }

    public static int dpi2px(Context context, float dpi) {
        return (int) (dpi * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static HashMap<String, String> loadMarkData() {
        return markData;
    }

    public static void setMarkData(HashMap<String, String> data) {
        markData = data == null ? new HashMap<String, String>() : data;
    }
}
