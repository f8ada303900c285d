// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    /** e is null on success; object is null when nothing matched. */
    public abstract void done(T object, AVException e);
}
