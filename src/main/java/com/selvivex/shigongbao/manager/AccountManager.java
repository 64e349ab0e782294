/*
 * Keeps the signed-in user's session and settings in shared preferences, through
 * SharePreferenceUtils and the application context, with one fixed key per value. Getters return
 * an empty string, 0 or false when nothing has been stored. Login code writes the token, user id,
 * mobile, chat credentials and auth state here, and isLogin reads back only the token. Nothing is
 * cached in memory, so every getter reads the stored value, and the next getter from any caller
 * sees what a setter wrote.
 */
package com.selvivex.shigongbao.manager;

import android.text.TextUtils;

import com.selvivex.library.utils.SharePreferenceUtils;
import com.selvivex.shigongbao.App;

public class AccountManager {

    /**
     * volatile makes the double-checked locking in getDefault publish a fully constructed instance
     * to other threads.
     */
    private volatile static AccountManager instance;

    /**
     * 单例初始化
     */
    private AccountManager() {

    }

    /**
     * The first null check skips locking once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static AccountManager getDefault() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置chatId
     */
    public void setChatId(String chatId) {
        // The chat id is stored under the key "imId", not under its method name, and getChatId
        // must read the same key.
        SharePreferenceUtils.putString(App.getAppContext(), "imId", chatId);
    }

    /**
     * 获取chatId
     */
    public String getChatId() {
        return SharePreferenceUtils.getString(App.getAppContext(), "imId", "");
    }

    /**
     * 设置chat密码
     */
    public void setChatPassword(String chatPassword) {
        SharePreferenceUtils.putString(App.getAppContext(), "imPassword", chatPassword);
    }

    /**
     * 获取chat密码
     */
    public String getChatPassword() {
        return SharePreferenceUtils.getString(App.getAppContext(), "imPassword", "");
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        SharePreferenceUtils.putString(App.getAppContext(), "token", token);
    }

    /**
     * 获取token
     */
    public String getToken() {
        return SharePreferenceUtils.getString(App.getAppContext(), "token", "");
    }

    /**
     * 设置userId
     */
    public void setUserId(String userId) {
        // The user id is kept under the key "user", and getUserId reads that same key.
        SharePreferenceUtils.putString(App.getAppContext(), "user", userId);
    }

    /**
     * 获取userId
     */
    public String getUserId() {
        return SharePreferenceUtils.getString(App.getAppContext(), "user", "");
    }

    /**
     * 设置手机
     */
    public void setMobile(String mobile) {
        // The mobile number is stored under the key "loginAccount".
        SharePreferenceUtils.putString(App.getAppContext(), "loginAccount", mobile);
    }

    /**
     * 获取手机
     */
    public String getMobile() {
        return SharePreferenceUtils.getString(App.getAppContext(), "loginAccount", "");
    }

    /**
     * 设置实名认证状态
     */
    public void setPersonalAuthState(int authStatus) {
        SharePreferenceUtils.putInt(App.getAppContext(), "personalAuthState", authStatus);
    }

    /**
     * 获取实名认证状态
     */
    public int getPersonalAuthState() {
        // Returns 0 when no state was ever stored, and also after removeUserInfo has removed it.
        return SharePreferenceUtils.getInt(App.getAppContext(), "personalAuthState", 0);
    }

    /**
     * 设置实名认证真实姓名
     */
    public void setRealName(String realName) {
        SharePreferenceUtils.putString(App.getAppContext(), "personalRealName", realName);
    }

    /**
     * 获取实名认证真实姓名
     */
    public String getRealName() {
        return SharePreferenceUtils.getString(App.getAppContext(), "personalRealName", "");
    }

    /**
     * 设置头像
     */
    public void setAvatar(String avatar) {
        SharePreferenceUtils.putString(App.getAppContext(), "avatar", avatar);
    }

    /**
     * 获取头像
     */
    public String getAvatar() {
        return SharePreferenceUtils.getString(App.getAppContext(), "avatar", "");
    }

    /**
     * Login state depends only on the token: a missing token reads back as "" and means logged
     * out, and any non-empty string means logged in, whatever the other keys hold.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(getToken())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置身份证号
     */
    public void setIdCard(String idCard) {
        SharePreferenceUtils.putString(App.getAppContext(), "personalIdCard", idCard);
    }

    /**
     * 获取身份证号
     */
    public String getIdCard() {
        return SharePreferenceUtils.getString(App.getAppContext(), "personalIdCard", "");
    }

    /**
     * 去除用户信息
     */
    public void removeUserInfo() {
        // Only the token, id card and auth state are removed; mobile, user id, chat credentials,
        // avatar, real name and the push and agreement flags stay stored. Removing the token is
        // what makes isLogin return false afterwards.
        SharePreferenceUtils.remove(App.getAppContext(), "token");
        SharePreferenceUtils.remove(App.getAppContext(), "personalIdCard");
        SharePreferenceUtils.remove(App.getAppContext(), "personalAuthState");
    }

    /**
     * 设置个推clientId
     */
    public void setGtClientId(String clientId) {
        SharePreferenceUtils.putString(App.getAppContext(), "gtId", clientId);
    }

    /**
     * 获取个推clientId
     */
    public String getGtClientId() {
        return SharePreferenceUtils.getString(App.getAppContext(), "gtId", "");
    }

    /**
     * 设置个推clientId上传了标识
     */
    public void setGtClientIdUploadFlag(boolean flag) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "isGtIdUploaded", flag);
    }

    /**
     * 判断个推clientId是否上传成功
     */
    public boolean isGtIdUploaded() {
        // Returns false until setGtClientIdUploadFlag(true) has been called, so a fresh install
        // reports the id as not uploaded.
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "isGtIdUploaded", false);
    }

    /**
     * 获取用户协议是否被阅读
     */
    public boolean isReadUserAgreement() {
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "userAgreementIsRead", false);
    }

    /**
     * 设置用户协议是否被阅读
     */
    public void setReadUserAgreement(boolean isRead) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "userAgreementIsRead", isRead);
    }

    /**
     * 设置推送所有通知
     *
     * @param isNotify true开启
     */
    public void setAllNotify(boolean isNotify) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "push_all_notify", isNotify);
    }

    /**
     * 是否开启了推送所有通知
     */
    public boolean allNotify() {
        // Both notification switches default to false, so they read as off until a setter stores
        // true.
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "push_all_notify", false);
    }

    /**
     * 设置推送信息通知提醒
     *
     * @param isNotify true开启
     */
    public void setInfoNotify(boolean isNotify) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "push_info_notify", isNotify);
    }

    /**
     * 是否开启了推送信息通知提醒
     */
    public boolean infoNotify() {
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "push_info_notify", false);
    }

    /**
     * Getters of the same values under the names Kotlin reads as the properties isAllNotify / isInfoNotify.
     */
    public boolean isAllNotify() {
        // Returns the same stored value as allNotify, under the key "push_all_notify".
        return allNotify();
    }

    public boolean isInfoNotify() {
        return infoNotify();
    }
}
