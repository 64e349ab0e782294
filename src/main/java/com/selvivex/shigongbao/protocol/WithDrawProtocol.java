package com.selvivex.shigongbao.protocol;

/**
 * Withdrawal order from /wallet/withdraw/add; bizOrderNo and tradeNo are confirmed by /pay/confirm.
 */
public class WithDrawProtocol {

    public String bizOrderNo;

    public String tradeNo;
}
