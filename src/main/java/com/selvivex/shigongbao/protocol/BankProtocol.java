/*
 * Holds an account string and an integer type, both fixed at construction.
 */
package com.selvivex.shigongbao.protocol;

public class BankProtocol {
    public String account;

    public int type;

    public BankProtocol(String account, int type) {
        this.account = account;
        this.type = type;
    }
}
