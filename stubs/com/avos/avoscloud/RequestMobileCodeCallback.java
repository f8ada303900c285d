// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    /** e is null on success. */
    public abstract void done(AVException e);
}
