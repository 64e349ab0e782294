/*
 * Wraps the chat SDK client for login and logout, and opens a one-to-one chat screen behind a
 * runtime permission check. chat first calls requestPermission. Only when all permissions are
 * granted does it store the current user's name and avatar in shared preferences and, through
 * saveSenderInfo, in the contact database, and then start ChatActivity for the peer. A single
 * instance is created lazily through a holder class.
 */
package com.selvivex.shigongbao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SharedPreferencesUtils;
import com.hyphenate.easeui.dao.EaseContractDBManager;
import com.hyphenate.easeui.dao.EaseContractEntity;
import com.hyphenate.easeui.ui.ChatActivity;
import com.selvivex.library.utils.ToastUtils;
import com.selvivex.shigongbao.App;
import com.selvivex.shigongbao.interfaces.OnPermissionCallback;
import com.selvivex.shigongbao.manager.AccountManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DefaultObserver;

public class ChatUtils {

    public static ChatUtils getInstance() {
        return ChatUtils.ImHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so JVM class initialization
     * creates the instance exactly once and thread-safely, without explicit locking.
     */
    private static class ImHolder {
        static final ChatUtils instance = new ChatUtils();
    }

    public void requestPermission(final OnPermissionCallback permissionCallback) {
        // Permissions are requested against App.getCurrentActivity(), not the activity passed to
        // chat, so a current activity must exist when this runs.
        RxPermissions rxPermissions = new RxPermissions(App.getCurrentActivity());
        // RxPermissions' request emits one true only if all six permissions are granted, and false
        // otherwise.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        // A null callback is allowed, and the result is then discarded. Errors
                        // from the request are ignored.
                        if (permissionCallback != null)
                            permissionCallback.onCallback(aBoolean);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void login(String userId, String password, EMCallBack emCallBack) {
        EMClient.getInstance().login(userId, password, emCallBack);
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    public void chat(final Activity context, final String nickName, final String userId) {
        requestPermission(new OnPermissionCallback() {
            @Override
            public void onCallback(boolean permission) {
                if (permission) {
                    // The logged-in user's own name and avatar are stored before launch, while the
                    // peer's nickname and id travel in the intent.
                    SharedPreferencesUtils.setParam(context, "nickName", AccountManager.getDefault().getRealName());
                    SharedPreferencesUtils.setParam(context, "userAvatar", AccountManager.getDefault().getAvatar());
                    saveSenderInfo(context);
                    Intent intent = new Intent(context, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    // All extras go inside one Bundle under the "conversation" key, with chatType
                    // passed as the fixed value 1.
                    bundle.putInt("chatType", 1);
                    bundle.putString("nickName", nickName);
                    bundle.putString("userId", userId);
                    intent.putExtra("conversation", bundle);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showShortToast(context, "请先允许使用相关权限");
                }
            }
        });
    }

    private void saveSenderInfo(Context context) {
        EaseContractEntity entity = new EaseContractEntity();
        entity.setUserId(AccountManager.getDefault().getUserId());
        entity.setContractId(AccountManager.getDefault().getChatId());
        entity.setNickName(AccountManager.getDefault().getRealName());
        // The record describes the sender: the logged-in account's user id and chat id, with the
        // type fixed at 1.
        entity.setType(1);
        entity.setAvatar(AccountManager.getDefault().getAvatar());
        EaseContractDBManager.getInstance().insertContract(context, entity);
    }
}
