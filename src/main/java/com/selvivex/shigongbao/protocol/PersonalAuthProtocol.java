package com.selvivex.shigongbao.protocol;

/**
 * Result of the real-name check /member/idCardCheck; msg explains a failure.
 */
public class PersonalAuthProtocol {

    public boolean isStatus;

    public String msg;
}
