/*
 * Replacement for the SuperCalendar library's MonthPager: an androidx ViewPager of month pages
 * (CalendarViewAdapter); page CURRENT_DAY_INDEX is the current month. Page changes, by swipe or by
 * selectOtherMonth, reach the ViewPager.OnPageChangeListener it inherits.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class MonthPager extends ViewPager {
    public static final int CURRENT_DAY_INDEX = 1000;

    public MonthPager(Context context) {
        super(context);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Turns to the month offset months from the one shown. */
    public void selectOtherMonth(int offset) {
        setCurrentItem(getCurrentItem() + offset);
    }
}
