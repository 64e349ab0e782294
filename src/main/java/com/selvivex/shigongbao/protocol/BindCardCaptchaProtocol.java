package com.selvivex.shigongbao.protocol;

/**
 * Parsed from the JSON string that /wallet/bankCard/add returns; cardType is a numeric string and
 * tranceNum is sent back with the captcha on confirm.
 */
public class BindCardCaptchaProtocol {

    public String bankName;

    public String cardType;

    public String tranceNum;
}
