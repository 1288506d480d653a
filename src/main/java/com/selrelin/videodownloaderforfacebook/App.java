/*
 * Subclasses the multidex Application so vector drawables can load from resources, set when the
 * class loads, and starts Crashlytics through Fabric once the process is created.
 */
package com.selrelin.videodownloaderforfacebook;

import android.support.multidex.MultiDexApplication;

import android.support.v7.app.AppCompatDelegate;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;

public class App extends MultiDexApplication {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
