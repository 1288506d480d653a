/*
 * Loads a Facebook Audience Network banner into a caller's layout. It finds the banner_ads
 * container in the given root view, builds a 50dp-high banner from the facebook_banner placement
 * string, adds it and requests an ad, keeping both views in static fields.
 */
package com.selrelin.videodownloaderforfacebook.preferences;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.rapleypinoapp.videodownloaderforfacebook.R;

public class AdBanner {
    /**
     * Static, so each loadBanner call replaces the references kept from the previous call.
     */
    public static AdView adView;
    public static RelativeLayout bannerContainer;

    public static void loadBanner(Activity activity, View rootView) {
        // rootView must contain a banner_ads view; otherwise this is null and addView below
        // throws.
        bannerContainer = rootView.findViewById(R.id.banner_ads);
        adView = new AdView(activity, activity.getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("REKLAM DURUMU","FACEBOOK BANNER YUKLEND\u0130");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }
}
