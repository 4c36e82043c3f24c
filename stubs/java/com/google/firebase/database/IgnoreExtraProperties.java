/*
 * Stand-in for the Firebase Realtime Database (not served): one in-memory tree per process with
 * only the members this app calls. The drivers' side is played by whoever writes its nodes.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
