package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's initializer (no ad server here): starts nothing.
 */
public class MobileAds {

    /**
     * Empty, unlike AdMob's initialization.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
