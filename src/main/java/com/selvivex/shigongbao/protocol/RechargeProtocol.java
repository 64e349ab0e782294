package com.selvivex.shigongbao.protocol;

/**
 * Top-up parameters from /pay/recharge: payInfo is the Alipay URI, bizOrderNo and tradeNo identify the trade for /pay/confirm.
 */
public class RechargeProtocol {

    private String payInfo;

    private String bizOrderNo;

    private String tradeNo;

    public String getPayInfo() {
        return payInfo;
    }

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
