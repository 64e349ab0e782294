/*
 * Callback that receives the entered captcha input as varargs strings.
 */
package com.selvivex.shigongbao.interfaces;

public interface OnInputCaptchaCallBack {
    void onCallBack(String... args);
}
