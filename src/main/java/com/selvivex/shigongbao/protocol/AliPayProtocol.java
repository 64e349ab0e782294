package com.selvivex.shigongbao.protocol;

/**
 * Payment parameters from /pay/create: payInfo is the Alipay URI, bizOrderNo and tradeNo identify the trade for /pay/confirm.
 */
public class AliPayProtocol {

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
