/*
 * Checked exception that exposes message, code and type as public fields; the shorter constructors
 * chain to the three-argument one and fill in default strings.
 */
package com.selvivex.shigongbao.data.exception;

public class DefaultErrorException extends Exception{
    public String message;
    public String code;
    public String type;

    /**
     * With only a message, the code defaults to "404" and the type then defaults to "-1".
     */
    public DefaultErrorException(String message){
        this("404",message);
    }

    public DefaultErrorException(String code,String message) {
       this(code,message,"-1");
    }

    public DefaultErrorException(String code,String message,String type) {
        super(message);
        this.message = message;
        this.code = code;
        this.type=type;
    }


}
