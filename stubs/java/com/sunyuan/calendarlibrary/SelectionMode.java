/** Stand-in for the calendar library com.sunyuan.calendarlibrary, not served here: pick one day, or a first and a last day. */
package com.sunyuan.calendarlibrary;

public enum SelectionMode {
    SINGLE, RANGE
}
