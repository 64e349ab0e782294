package com.selvivex.shigongbao.protocol;

/**
 * The default bank card from /wallet/bankCard/default/get; bankCardId is empty when none is bound.
 */
public class DefaultCardProtocol {

    public String bankCardId;

    public String bankName;

    public String bankNo;

    public String phone;
}
