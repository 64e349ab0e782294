/** Stand-in for the Easemob (Hyphenate) chat SDK, not served here: result callback of login, logout and sending. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
