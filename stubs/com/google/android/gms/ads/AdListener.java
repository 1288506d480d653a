package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (no ad server here).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
