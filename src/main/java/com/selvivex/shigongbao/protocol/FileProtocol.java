package com.selvivex.shigongbao.protocol;

/**
 * An uploaded file from /attachment/upload: attachmentId is what later requests send, msg the
 * file's address.
 */
public class FileProtocol {

    public String attachmentId;

    public String msg;
}
