/*
 * Generic callback that passes back any number of strings.
 */
package com.selvivex.shigongbao.interfaces;

public interface OnStringCallBack {
    void onCallBack(String... args);
}
