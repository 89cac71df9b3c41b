/*
 * Replacement for the SuperCalendar library's CalendarViewAdapter: the pages of a MonthPager.
 * Three Calendar views (the given renderer and two copies) are reused by position % 3; the page at
 * position shows the month (position - MonthPager.CURRENT_DAY_INDEX) months from today's. It keeps
 * the selected day (today at first) and redraws the pages when it or the mark data change.
 */
package com.ldf.calendar.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    public interface OnCalendarTypeChanged {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }

    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final CalendarDate thisMonth = new CalendarDate().modifyMonth(0);
    private CalendarDate selected = new CalendarDate();

    /**
     * This stub ignores calendarType and weekArrayType, so every page is a whole month with weeks
     * starting on Monday. SuperCalendar's adapter uses them to choose between week and month
     * paging and to set the first weekday.
     */
    public CalendarViewAdapter(Context context, final OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendarType calendarType, CalendarAttr.WeekArrayType weekArrayType,
                               IDayRenderer dayView) {
        OnSelectDateListener pages = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                notifyDataChanged(date);
                onSelectDateListener.onSelectDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                onSelectDateListener.onSelectOtherMonth(offset);
            }
        };
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, i == 0 ? dayView : dayView.copy(), pages));
        }
    }

    public void setOnCalendarTypeChangedListener(OnCalendarTypeChanged listener) {
        // Only month pages are shown, so the type never changes.
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.setMarkData(markData);
        notifyDataChanged();
    }

    public void notifyDataChanged(CalendarDate date) {
        selected = date;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        for (Calendar calendar : calendars) {
            if (calendar.getSeedDate() != null) {
                calendar.showMonth(calendar.getSeedDate(), selected);
            }
        }
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    private CalendarDate seedDate(int position) {
        return thisMonth.modifyMonth(position - MonthPager.CURRENT_DAY_INDEX);
    }

    @Override
    public int getCount() {
        return MonthPager.CURRENT_DAY_INDEX * 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        calendar.showMonth(seedDate(position), selected);
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Calendar calendar = (Calendar) object;
        if (seedDate(position).equals(calendar.getSeedDate())) {
            container.removeView(calendar);
        }
    }
}
