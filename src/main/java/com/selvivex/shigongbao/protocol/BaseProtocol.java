/*
 * Generic response envelope whose success() is true only when code is 0.
 */
package com.selvivex.shigongbao.protocol;

/**
 * 服务器返回的基本协议
 */
public class BaseProtocol<T> {

    public int code;

    public String message;

    public T data;

    public boolean success() {
        return code == 0;
    }
    
}
