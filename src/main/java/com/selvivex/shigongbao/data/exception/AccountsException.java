/*
 * Checked IOException subtype for account errors that carries only a message.
 */
package com.selvivex.shigongbao.data.exception;

import java.io.IOException;

public class AccountsException extends IOException {
    public AccountsException(String msg) {
        super(msg);
    }

}
