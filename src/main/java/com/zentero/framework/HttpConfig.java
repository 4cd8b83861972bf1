/*
 * Status codes sent with each HTTP result to the callback: -1 marks a cancelled request, 1 marks
 * success, and the rest name the kind of failure.
 */
package com.zentero.framework;

public class HttpConfig {
    /**
     * 上传联网返回状态
     * 
     */
    public static final int REQUEST_CANCEL = -1;
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_IOEX = 2;
    public static final int REQUEST_TIMEOUT = 3;
    public static final int REQUEST_NULLPOINTER = 4;
    public static final int REQUEST_EX = 5;
    public static final int REQUEST_HANDSHAKEEX = 6;
}
