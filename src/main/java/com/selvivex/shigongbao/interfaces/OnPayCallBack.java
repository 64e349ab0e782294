/*
 * Callback that starts payment for the order number passed in.
 */
package com.selvivex.shigongbao.interfaces;

public interface OnPayCallBack {
    void onStartPay(String orderNo);
}
