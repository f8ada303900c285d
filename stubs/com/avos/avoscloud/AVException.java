// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

/** A failed back end call: a code and a message. */
public class AVException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_MISSING = 200;
    public static final int PASSWORD_MISSING = 201;
    public static final int USERNAME_TAKEN = 202;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    public static final int INVALID_SMS_CODE = 603;
    public static final int FILE_UPLOAD_FAILURE = 602;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }
}
