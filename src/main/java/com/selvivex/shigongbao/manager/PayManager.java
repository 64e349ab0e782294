/*
 * Starts payments. weChatPay launches a WeChat mini program with the order details in its path.
 * getRechargeParam and getPayParam request payment info from the wallet or order repository and
 * pass it to openAliPay, which opens it as a URI with ACTION_VIEW. Empty payment info from either
 * request, or a missing order number, ends in the same "支付参数异常" toast. The repository error
 * callbacks cast the given Context to Activity, so callers pass an Activity.
 */
package com.selvivex.shigongbao.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvivex.library.utils.ToastUtils;
import com.selvivex.shigongbao.data.HttpExtensionKt;
import com.selvivex.shigongbao.data.repository.OrderRepository;
import com.selvivex.shigongbao.data.repository.WalletRepository;
import com.selvivex.shigongbao.interfaces.OnPayCallBack;
import com.selvivex.shigongbao.module.wallet.CheckoutActivity;
import com.selvivex.shigongbao.protocol.AliPayProtocol;
import com.selvivex.shigongbao.protocol.BaseProtocol;
import com.selvivex.shigongbao.protocol.RechargeProtocol;
import com.selvivex.shigongbao.utils.AppUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.observers.DefaultObserver;

public class PayManager {

    private volatile static PayManager instance;

    /**
     * 单例初始化
     */
    private PayManager() {

    }

    /**
     * 单例模式
     */
    public static PayManager getDefault() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * android微信跳转小程序
     *
     * @param orderId 订单ID
     */
    public void weChatPay(Context context, int type, double price, String orderId, String workerId, int orderType) {
        // Returns early with a toast when WeChat is not installed, so no request is sent.
        if (!AppUtils.isWeixinAvilible(context)) {
            ToastUtils.showLongToast(context, "请先安装微信");
            return;
        }
        // 拿到AppId
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //小程序的原始ID
        req.userName = "YOUR_MINI_PROGRAM_ID";
        //拉起的小程序的路径
        req.path = "/pages/appPay/index?type=" + type + "&token=" + AccountManager.getDefault().getToken() + "&userId=" + AccountManager.getDefault().getUserId() + "&receiverId=" + workerId + "&orderId=" + orderId + "&amount=" + price + "&orderType=" + orderType;
        //可选打开开发版，体验版和正式版
        req.miniprogramType = 0;
        wxApi.sendReq(req);
    }

    public void getRechargeParam(Context context, Double price, OnPayCallBack onPayCallBack) {
        WalletRepository.Companion.getDefault().recharge(0, price, "")
                .subscribe(new DefaultObserver<BaseProtocol<RechargeProtocol>>() {
                    @Override
                    public void onNext(BaseProtocol<RechargeProtocol> orderBaseProtocol) {
                        // onStartPay receives the business order number before the payment screen
                        // opens, and only when payInfo is non-empty; an empty payInfo only shows
                        // the parameter-error toast. onPayCallBack may be null.
                        if (!TextUtils.isEmpty(orderBaseProtocol.data.getPayInfo())) {
                            if (onPayCallBack != null) {
                                onPayCallBack.onStartPay(orderBaseProtocol.data.getBizOrderNo());
                            }
                            openAliPay(context, orderBaseProtocol.data.getPayInfo());
                        } else {
                            showParamError(context);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast throws ClassCastException if context is not an Activity.
                        HttpExtensionKt.showAPIError((Activity) context, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getPayParam(Context context, String bizOrderNo, int type) {
        // An empty bizOrderNo is accepted only for ALL_INSTALLMENT orders; for any other type the
        // method stops here with the error toast.
        if (CheckoutActivity.OrderType.ALL_INSTALLMENT.getValue() != type && TextUtils.isEmpty(bizOrderNo)) {
            showParamError(context);
            return;
        }
        OrderRepository.Companion.getDefault().getPayInfo(bizOrderNo, 0, type, null)
                .subscribe(new DefaultObserver<BaseProtocol<AliPayProtocol>>() {
                    @Override
                    public void onNext(BaseProtocol<AliPayProtocol> orderBaseProtocol) {
                        // Unlike getRechargeParam, this path notifies no callback, and an empty
                        // payInfo is caught inside openAliPay.
                        openAliPay(context, orderBaseProtocol.data.getPayInfo());
                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpExtensionKt.showAPIError((Activity) context, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void openAliPay(Context context, String payInfo) {
        if (!TextUtils.isEmpty(payInfo)) {
            Uri uri = Uri.parse(payInfo);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity context start the viewer, and CLEAR_TASK clears the
            // task the viewer is launched into before it starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            showParamError(context);
        }
    }

    private void showParamError(Context context) {
        ToastUtils.showShortToast(context, "支付参数异常");
    }
}
