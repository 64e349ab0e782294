/** Stand-in for Android-PickerView (com.bigkoo.pickerview), not served here: told of every wheel change before confirming. */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
