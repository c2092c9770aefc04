/*
 * Stand-in for the Crashlytics kit, which is not served: the app only hands it to Fabric.with.
 */
package com.crashlytics.android;

/**
 * Has no members, unlike the real kit.
 */
public class Crashlytics {
}
