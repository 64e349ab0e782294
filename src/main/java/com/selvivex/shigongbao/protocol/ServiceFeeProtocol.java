package com.selvivex.shigongbao.protocol;

/**
 * Fee rate from /wallet/rate/fee.
 */
public class ServiceFeeProtocol {

    public double rate;
}
