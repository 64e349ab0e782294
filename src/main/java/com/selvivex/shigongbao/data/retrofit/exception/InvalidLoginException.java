/*
 * Unchecked exception for a login that is no longer valid; it carries a message and no code.
 */
package com.selvivex.shigongbao.data.retrofit.exception;

/**
 * 描述：账号失效，包括退出、各种原因导致的登陆失效
 */

public class InvalidLoginException extends RuntimeException {

    public InvalidLoginException(String message) {
        super(message);
    }

}
