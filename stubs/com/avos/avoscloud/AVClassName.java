// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the stored class of an AVObject subclass. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVClassName {
    String value();
}
