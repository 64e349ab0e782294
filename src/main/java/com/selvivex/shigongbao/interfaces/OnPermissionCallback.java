/*
 * Callback that reports whether a permission request was granted.
 */
package com.selvivex.shigongbao.interfaces;

public interface OnPermissionCallback {
    void onCallback(boolean isGranted);
}
