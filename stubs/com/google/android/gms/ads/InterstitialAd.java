package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdMob's interstitial (no ad server here): loadAd() writes the request's network
 * extras to the Android log under the tag AdMob and loads nothing, so isLoaded() stays false.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "interstitial request " + adUnitId + " " + request.networkExtras);
    }

    /**
     * The listener is dropped, so no callback ever runs, unlike AdMob.
     */
    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
