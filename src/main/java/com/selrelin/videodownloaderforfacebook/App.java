package com.selrelin.videodownloaderforfacebook;

import a.b.f.b_2;

import android.support.v7.app.f;

import c.a.a.a.c_2;

import com.crashlytics.android.Crashlytics;

public class App extends b_2 {
    static {
        // Runs once when the class loads, before any onCreate.
        f.a(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new Crashlytics());
    }
}
