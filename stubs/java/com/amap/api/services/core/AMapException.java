/** Stand-in for the AMap search SDK (com.amap.api.services), not served here (remote web services): the result codes searches report. */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The platform geocoder failed (no service, no network). */
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1802;
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;

    public AMapException(String message) {
        super(message);
    }
}
