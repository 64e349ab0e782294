/** Stand-in for the calendar library com.sunyuan.calendarlibrary, not served here: makes the title shown above a month. */
package com.sunyuan.calendarlibrary;

import android.view.View;

import java.util.Date;

public interface MonthTitleViewCallBack {
    /** position counts months from the start of the range; firstDate is the month's first day. */
    View getMonthTitleView(int position, Date firstDate);
}
