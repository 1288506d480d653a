package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (no crash-report service here): a plain kit that Fabric.with
 * accepts.
 */
public class Crashlytics {
}
