package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for AdMob's banner (no ad server here): an empty View that layouts can hold; loadAd()
 * writes the request's network extras to the Android log under the tag AdMob and loads nothing.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This only logs, unlike AdMob, which requests a banner.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdMob", "banner request " + request.networkExtras);
    }
}
