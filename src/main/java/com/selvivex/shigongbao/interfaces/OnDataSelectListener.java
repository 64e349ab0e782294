/*
 * Callback that receives the selected item as an untyped Object.
 */
package com.selvivex.shigongbao.interfaces;

public interface OnDataSelectListener {
    void onSelected(Object object);
}
