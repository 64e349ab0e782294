/** Stand-in for the calendar library com.sunyuan.calendarlibrary, not served here: sets up a CalendarView; display() applies the settings. */
package com.sunyuan.calendarlibrary;

import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.sunyuan.calendarlibrary.model.CalendarSelectDay;

import java.util.Date;

public class CalendarViewWrapper {
    private final CalendarView view;
    Date start = new Date();
    Date end = new Date();
    CalendarSelectDay<CalendarDay> selectDay;
    SelectionMode mode = SelectionMode.SINGLE;
    OnCalendarSelectDayListener<CalendarDay> listener;
    boolean stick;
    boolean showMonthTitleView = true;
    MonthTitleViewCallBack monthTitleViewCallBack;

    private CalendarViewWrapper(CalendarView view) {
        this.view = view;
    }

    public static CalendarViewWrapper wrap(CalendarView view) {
        return new CalendarViewWrapper(view);
    }

    /** The first and last selectable day; the months between them are shown. */
    public CalendarViewWrapper setDateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /** The days shown as selected at first; null for none. */
    public CalendarViewWrapper setCalendarSelectDay(CalendarSelectDay<CalendarDay> selectDay) {
        this.selectDay = selectDay;
        return this;
    }

    public CalendarViewWrapper setSelectionMode(SelectionMode mode) {
        this.mode = mode;
        return this;
    }

    public CalendarViewWrapper setOnCalendarSelectDayListener(OnCalendarSelectDayListener<CalendarDay> listener) {
        this.listener = listener;
        return this;
    }

    /** Keep the title of the month at the top pinned while it scrolls. */
    public CalendarViewWrapper setStick(boolean stick) {
        this.stick = stick;
        return this;
    }

    public CalendarViewWrapper setShowMonthTitleView(boolean show) {
        this.showMonthTitleView = show;
        return this;
    }

    public CalendarViewWrapper setMonthTitleViewCallBack(MonthTitleViewCallBack callBack) {
        this.monthTitleViewCallBack = callBack;
        return this;
    }

    public void display() {
        view.display(this);
    }
}
