/*
 * Receives events from the push SDK service and turns them into app actions. A new client id is
 * compared with the stored one on an IO thread, and saved with its upload flag cleared only when
 * it differs. Transparent messages are dropped until the user is logged in. Otherwise the JSON
 * payload is parsed once to read the voice URL and the type code, then parsed again with a
 * type-specific shape to open the order detail screen with an order id, or to post an EventBus
 * event. Every notification that arrives forwards its title on the "orderStatus" EventBus tag.
 */
package com.selvivex.shigongbao.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.selvivex.library.utils.GsonUtils;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.module.order.NewOrderDetailActivity;
import com.selvivex.shigongbao.protocol.gtpush.GTMessageEntity;
import com.selvivex.shigongbao.protocol.gtpush.GTOrderMessageEntity;
import com.selvivex.shigongbao.utils.PlayerManager;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.simple.eventbus.EventBus;

public class GTPushService extends GTIntentService {
    /**
     * The process id, online state and command result callbacks are left as no-ops.
     */
    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, final String cid) {
        // The comparison and write run on the IO scheduler through Observable.create. The single
        // empty emission only drives completion, and the observer ignores every signal, including
        // errors.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                // Only a changed id is saved and marked as not uploaded, so a repeated delivery of
                // the same id leaves the stored upload flag untouched.
                if (!TextUtils.equals(AccountManager.getDefault().getGtClientId(), cid)) {
                    AccountManager.getDefault().setGtClientId(cid);
                    AccountManager.getDefault().setGtClientIdUploadFlag(false);
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // Messages that arrive while logged out are dropped before parsing, so no voice plays and
        // no screen opens.
        if (!AccountManager.getDefault().isLogin()) {
            return;
        }
        Log.i("GTInfo", new String(gtTransmitMessage.getPayload()));
        // This first parse uses the raw type and only reads the voice URL and the type code. The
        // payload's shape depends on the type, so it is read later with a typed Gson parse.
        GTMessageEntity entity = GsonUtils.getDefault().fromJson(new String(gtTransmitMessage.getPayload()), GTMessageEntity.class);
        // Voice plays for any type, including types the switch ignores, whenever the URL is
        // non-null and non-empty.
        if (entity.getVoiceUrl() != null && !entity.getVoiceUrl().isEmpty()) {
            PlayerManager.Companion.getDefault().play(entity.getVoiceUrl());
        }
        // Types 0, 4, 5, 6, 7, 8, 9 and 15 carry the order id directly as the payload string. Type
        // 1 carries an object whose order id is read through a getter. Type 16 opens nothing and
        // posts an event. Any other type does nothing beyond the voice.
        switch (entity.getType()) {
            case 0:
                // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson
                // fills the payload as a String instead of a generic structure.
                GTMessageEntity<String> onePayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent workIntent = new Intent(this, NewOrderDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, which has no task of its own; Android rejects such a start without the
                // flag.
                workIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                workIntent.putExtra("order_id", onePayloadEntity.getPayload().toString());
                startActivity(workIntent);
                break;
            case 1:
                // Here the payload is an object, so the order id comes from its getter instead of
                // the payload's string form.
                GTMessageEntity<GTOrderMessageEntity> payloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<GTOrderMessageEntity>>() {
                }.getType());
                Intent intent = new Intent(this, NewOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("order_id", payloadEntity.getPayload().getOrderId());
                startActivity(intent);
                break;
            case 4:
                GTMessageEntity<String> oneStringPayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent intent4 = new Intent(this, NewOrderDetailActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent4.putExtra("order_id", oneStringPayloadEntity.getPayload().toString());
                startActivity(intent4);
                break;
            case 5:
                GTMessageEntity<String> candyPayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent intent5 = new Intent(this, NewOrderDetailActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent5.putExtra("order_id", candyPayloadEntity.getPayload().toString());
                startActivity(intent5);
                break;
            case 6:
                GTMessageEntity<String> mouthPayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent intent6 = new Intent(this, NewOrderDetailActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent6.putExtra("order_id", mouthPayloadEntity.getPayload().toString());
                startActivity(intent6);
                break;
            case 7:
                GTMessageEntity<String> gzPayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent gzIntent = new Intent(this, NewOrderDetailActivity.class);
                gzIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gzIntent.putExtra("order_id", gzPayloadEntity.getPayload().toString());
                startActivity(gzIntent);
                break;
            case 8:
                GTMessageEntity<String> orderSuccessPayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent orderSuccessIntent = new Intent(this, NewOrderDetailActivity.class);
                orderSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                orderSuccessIntent.putExtra("order_id", orderSuccessPayloadEntity.getPayload().toString());
                startActivity(orderSuccessIntent);
                break;
            case 9:
                GTMessageEntity<String> finishOrderPayloadEntity = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent finishOrderIntent = new Intent(this, NewOrderDetailActivity.class);
                finishOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finishOrderIntent.putExtra("order_id", finishOrderPayloadEntity.getPayload().toString());
                startActivity(finishOrderIntent);
                break;
            case 15:
                GTMessageEntity<String> payloadEntity15 = new Gson().fromJson(new String(gtTransmitMessage.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent intent15 = new Intent(this, NewOrderDetailActivity.class);
                intent15.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent15.putExtra("order_id", payloadEntity15.getPayload().toString());
                startActivity(intent15);
                break;
            case 16:
                // The body is an empty string, so the tag is the only information sent.
                EventBus.getDefault().post("", "deviceRelevanceConfirm");
                break;
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.i("GTInfoByTitle", new String(gtNotificationMessage.getTitle()));
        // The notification title is posted as the event body under the "orderStatus" tag for every
        // arrived notification, whether or not the user is logged in.
        EventBus.getDefault().post(gtNotificationMessage.getTitle(), "orderStatus");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only logs the click; no screen is opened from here.
        Logger.d("用户点击了推送消息");
    }
}
