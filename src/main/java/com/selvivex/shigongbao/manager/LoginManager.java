/*
 * Finishes a login: it stores the returned session in AccountManager, optionally signs in to the
 * chat service, then replaces the activity stack with a fresh MainActivity. The chat sign-in runs
 * on ThreadPool while GlobalLoading is shown. Its success and error callbacks both lead to
 * openMainActivity, which switches to the UI thread to dismiss the loading and reopen
 * MainActivity.
 */
package com.selvivex.shigongbao.manager;

import com.hyphenate.EMCallBack;
import com.selvivex.library.manager.ActivityStackManager;
import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.utils.ThreadPool;
import com.selvivex.library.utils.ToastUtils;
import com.selvivex.library.widget.WeakRefHandler;
import com.selvivex.shigongbao.App;
import com.selvivex.shigongbao.module.login.BindMobileActivity;
import com.selvivex.shigongbao.module.login.InputCaptchaActivity;
import com.selvivex.shigongbao.module.login.LoginActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.protocol.LoginProtocol;
import com.selvivex.shigongbao.utils.ChatUtils;
import com.selvivex.shigongbao.widget.loading.GlobalLoading;

public class LoginManager {

    private volatile static LoginManager instance;

    /**
     * 单例初始化
     */
    private LoginManager() {

    }

    /**
     * 单例模式
     */
    public static LoginManager getDefault() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * saveUser runs first, so the token and ids are stored before any chat sign-in or MainActivity
     * start. With no easeMobDto, or with a null or empty userName, the chat step is skipped and
     * MainActivity opens directly without the loading dialog.
     */
    public void loginEaseMob(LoginProtocol protocol, String mobile) {
        saveUser(protocol, mobile);
        if (protocol.easeMobDto == null || protocol.easeMobDto.userName == null || protocol.easeMobDto.userName.isEmpty()) {

            //IM账号不存在
            openMainActivity();
        } else {
            GlobalLoading.getInstances().show();
            ThreadPool.submit(() -> ChatUtils.getInstance().login(protocol.easeMobDto.userName, protocol.easeMobDto.password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    openMainActivity();
                }

                // A failed chat login does not block entry; the user reaches MainActivity either
                // way.
                @Override
                public void onError(int i, String s) {
                    //环信IM登录失败也进入主页
                    openMainActivity();
                }

                @Override
                public void onProgress(int i, String s) {

                }
            }));
        }
    }

    /**
     * The chat id and password are written only when easeMobDto is present; otherwise the values
     * from an earlier login stay stored.
     */
    private void saveUser(LoginProtocol loginProtocol, String mobile) {
        AccountManager.getDefault().setMobile(mobile);
        AccountManager.getDefault().setToken(loginProtocol.token);
        AccountManager.getDefault().setUserId(loginProtocol.userId);
        if (loginProtocol.easeMobDto != null) {
            AccountManager.getDefault().setChatId(loginProtocol.easeMobDto.userName);
            AccountManager.getDefault().setChatPassword(loginProtocol.easeMobDto.password);
        }
        AccountManager.getDefault().setPersonalAuthState(loginProtocol.authStatus);
    }

    final void openMainActivity() {
        // The chat callbacks may arrive on a background thread, so the UI work is posted to the
        // current activity's UI thread; this requires App.getCurrentActivity() to be non-null.
        App.getCurrentActivity().runOnUiThread(() -> {
            GlobalLoading.getInstances().dismiss();
            ToastUtils.showShortToast(App.getCurrentActivity(), "登录成功");
            //清除原有的Fragment
            FragmentFactory.getDefault().clear();
            ActivityStackManager.getAppManager().finishActivity(MainActivity.class);
            // The new MainActivity starts 800 ms later, and then the login screens are finished.
            // The WeakRefHandler callback returns false and does nothing with messages, so only
            // the posted runnable matters. App.getCurrentActivity() is read again at that later
            // time.
            new WeakRefHandler(message -> false).postDelayed(() -> {
                ActivityUtils.Companion.startActivity(App.getCurrentActivity(), MainActivity.class);
                ActivityStackManager.getAppManager().finishActivity(InputCaptchaActivity.class);
                ActivityStackManager.getAppManager().finishActivity(BindMobileActivity.class);
                ActivityStackManager.getAppManager().finishActivity(LoginActivity.class);
            }, 800);
        });
    }
}
