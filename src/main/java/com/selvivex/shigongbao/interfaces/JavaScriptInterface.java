/*
 * Bridge whose two annotated methods can be called from JavaScript in a web page. The held
 * Activity is used to start screens and show toasts. start() moves on to the main screen only when
 * a stored token exists. finish() closes the signing and wallet-auth screens through the app's
 * activity stack manager.
 */
package com.selvivex.shigongbao.interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.selvivex.library.manager.ActivityStackManager;
import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.utils.ToastUtils;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.module.auth.WalletAuthActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.wallet.SignActivity;

public class JavaScriptInterface {

    private Activity context;

    public JavaScriptInterface(Activity context) {
        this.context = context;
    }

    /***
     *  开始使用由Js发起
     */
    @JavascriptInterface
    public void start(){

        // Proceeds only when the stored token string is non-empty; otherwise the else branch only
        // shows a toast asking the user to log in again.
        if (!AccountManager.getDefault().getToken().isEmpty()){
            AccountManager.getDefault().setToken(AccountManager.getDefault().getToken());
            AccountManager.getDefault().setPersonalAuthState(1);
            ActivityUtils.Companion.startActivity(context, MainActivity.class);
            // MainActivity is started first, then SignActivity is closed through the stack
            // manager.
            ActivityStackManager.getAppManager().finishActivity(SignActivity.class);
        }else {
            ToastUtils.showShortToast(context,"登录信息获取失败，请重新登陆");
        }


    }

    /***
     * 返回上一个页面由js发起
     */
    @JavascriptInterface
    public void finish(){
        // Closes SignActivity first, then WalletAuthActivity.
        ActivityStackManager.getAppManager().finishActivity(SignActivity.class);
        ActivityStackManager.getAppManager().finishActivity(WalletAuthActivity.class);
    }
}
