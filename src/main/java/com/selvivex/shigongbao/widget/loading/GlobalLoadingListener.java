/*
 * Callbacks the global loading singleton uses to show and cancel a loading indicator.
 */
package com.selvivex.shigongbao.widget.loading;

public interface GlobalLoadingListener {
    void show();

    void cancel();
}
