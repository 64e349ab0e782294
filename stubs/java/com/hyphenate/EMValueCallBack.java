/** Stand-in for the Easemob (Hyphenate) chat SDK, not served here: callback that carries a result value. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
