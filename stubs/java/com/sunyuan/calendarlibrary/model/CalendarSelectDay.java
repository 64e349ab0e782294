/** Stand-in for the calendar library com.sunyuan.calendarlibrary, not served here: the selected day, or first and last day of a range. */
package com.sunyuan.calendarlibrary.model;

public class CalendarSelectDay<T> {
    private T firstSelectDay;
    private T lastSelectDay;

    public T getFirstSelectDay() {
        return firstSelectDay;
    }

    public void setFirstSelectDay(T firstSelectDay) {
        this.firstSelectDay = firstSelectDay;
    }

    public T getLastSelectDay() {
        return lastSelectDay;
    }

    public void setLastSelectDay(T lastSelectDay) {
        this.lastSelectDay = lastSelectDay;
    }
}
