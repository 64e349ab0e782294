/*
 * Singleton that forwards show and dismiss requests to a single listener, which the loading
 * service sets to itself; until a listener is set, both calls do nothing.
 */
package com.selvivex.shigongbao.widget.loading;

public class GlobalLoading {

    private static GlobalLoading instances;
    private GlobalLoadingListener mListener;

    private GlobalLoading() {
    }

    void setListener(GlobalLoadingListener listener) {
        mListener = listener;
    }

    /**
     * Checks before and after locking the class so racing first calls build just one instance.
     */
    public static GlobalLoading getInstances() {
        if (instances == null) {
            synchronized (GlobalLoading.class) {
                if (instances == null) {
                    instances = new GlobalLoading();
                }
            }
        }
        return instances;
    }

    public synchronized void show() {
        if (mListener != null) {
            mListener.show();
        }
    }

    public synchronized void dismiss() {
        if (mListener != null) {
            mListener.cancel();
        }
    }
}
