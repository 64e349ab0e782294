/**
 * Stand-in for the calendar library com.sunyuan.calendarlibrary, not served here: a vertical list of the
 * months in the date range, each a title and a Sunday-first grid of day cells. Tapping a day inside the range
 * selects it (SINGLE: that day; RANGE: the first tap sets the first day, the next tap on or after it the last
 * day, a tap before it or after a finished range starts again) and calls the listener.
 */
package com.sunyuan.calendarlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.sunyuan.calendarlibrary.model.CalendarSelectDay;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends FrameLayout {
    private static final int SELECTED = 0xFF05A7E8;
    private static final int IN_RANGE = 0x3305A7E8;

    private final RecyclerView list;
    private final LinearLayoutManager layoutManager;
    private final FrameLayout stickyTitle;
    private CalendarViewWrapper settings;
    private CalendarDay first;
    private CalendarDay last;
    private int months;
    private int stickyPosition = -1;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(layoutManager);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickyTitle = new FrameLayout(context);
        addView(stickyTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateStickyTitle();
            }
        });
    }

    void display(CalendarViewWrapper settings) {
        this.settings = settings;
        CalendarSelectDay<CalendarDay> selected = settings.selectDay;
        first = selected == null ? null : selected.getFirstSelectDay();
        last = selected == null || settings.mode == SelectionMode.SINGLE ? null : selected.getLastSelectDay();
        Calendar start = calendar(settings.start);
        Calendar end = calendar(settings.end);
        months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH) + 1;
        list.setAdapter(new MonthAdapter());
        if (first != null) {
            layoutManager.scrollToPosition(Math.max(0, (first.getYear() - start.get(Calendar.YEAR)) * 12
                    + first.getMonth() - start.get(Calendar.MONTH)));
        }
        stickyPosition = -1;
        updateStickyTitle();
    }

    private void updateStickyTitle() {
        if (settings == null || !settings.stick || !settings.showMonthTitleView) {
            stickyTitle.setVisibility(GONE);
            return;
        }
        int position = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
        if (position == stickyPosition || position >= months) return;
        stickyPosition = position;
        stickyTitle.removeAllViews();
        stickyTitle.addView(titleView(position));
        stickyTitle.setVisibility(VISIBLE);
    }

    private View titleView(int position) {
        Calendar month = monthStart(position);
        if (settings.monthTitleViewCallBack != null) {
            return settings.monthTitleViewCallBack.getMonthTitleView(position, month.getTime());
        }
        TextView title = cell(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        title.setBackgroundColor(Color.WHITE);
        return title;
    }

    private Calendar monthStart(int position) {
        Calendar month = calendar(settings.start);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, position);
        return month;
    }

    private void select(CalendarDay day) {
        if (settings.mode == SelectionMode.SINGLE || first == null || last != null || day.compareTo(first) < 0) {
            first = day;
            last = null;
        } else {
            last = day;
        }
        list.getAdapter().notifyDataSetChanged();
        if (settings.listener != null) {
            CalendarSelectDay<CalendarDay> selected = new CalendarSelectDay<>();
            selected.setFirstSelectDay(first);
            selected.setLastSelectDay(last);
            settings.listener.onCalendarSelectDay(selected);
        }
    }

    private void bindMonth(LinearLayout monthView, int position) {
        monthView.removeAllViews();
        if (settings.showMonthTitleView) monthView.addView(titleView(position));
        Calendar day = monthStart(position);
        CalendarDay min = day(calendar(settings.start));
        CalendarDay max = day(calendar(settings.end));
        int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cellIndex = 0; cellIndex < blanks + count; cellIndex++) {
            if (cellIndex % 7 == 0) {
                row = new LinearLayout(getContext());
                monthView.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
            }
            TextView cell = cell(null);
            row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            if (cellIndex < blanks) continue;
            final CalendarDay date = new CalendarDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), cellIndex - blanks + 1);
            cell.setText(String.valueOf(date.getDay()));
            boolean enabled = date.compareTo(min) >= 0 && date.compareTo(max) <= 0;
            boolean isEnd = date.equals(first) || date.equals(last);
            boolean between = first != null && last != null && date.compareTo(first) > 0 && date.compareTo(last) < 0;
            cell.setEnabled(enabled);
            cell.setTextColor(isEnd ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            if (isEnd) cell.setBackgroundColor(SELECTED);
            else if (between) cell.setBackgroundColor(IN_RANGE);
            if (enabled) cell.setOnClickListener(v -> select(date));
        }
        while (row != null && row.getChildCount() < 7) {
            row.addView(cell(null), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setMinHeight(dp(40));
        view.setText(text);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static CalendarDay day(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout monthView = new LinearLayout(parent.getContext());
            monthView.setOrientation(LinearLayout.VERTICAL);
            monthView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(monthView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindMonth((LinearLayout) holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return months;
        }
    }
}
