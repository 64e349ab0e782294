/** Stand-in for the Easemob (Hyphenate) chat SDK, not served here: the error codes this stand-in reports. */
package com.hyphenate;

public class EMError {
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int CALL_CONFERENCE_NO_EXIST = 818;
    public static final int CALL_PASSWORD_ERROR = 819;
    public static final int CALL_CONFERENCE_STATE_ERROR = 820;
}
