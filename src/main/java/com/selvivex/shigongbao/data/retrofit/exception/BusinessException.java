/*
 * Unchecked exception that carries an integer code alongside the message.
 */
package com.selvivex.shigongbao.data.retrofit.exception;

/**
 * 描述：与后台定义好的公共异常信息
 */

public class BusinessException extends RuntimeException {
    public int code;

    /**
     * With no code given, the code is set to -1.
     */
    public BusinessException(String message){
        this(-1, message);
    }

    public BusinessException(int code, String message) {
        super(message);
        this.code = code;
    }
}
