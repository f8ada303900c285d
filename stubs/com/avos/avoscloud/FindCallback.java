// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    /** e is null on success. */
    public abstract void done(List<T> list, AVException e);
}
