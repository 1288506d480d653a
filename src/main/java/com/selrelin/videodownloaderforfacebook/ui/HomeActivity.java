/*
 * Main screen: a tabbed ViewPager filled by MainPagerAdapter, a guide dialog until the user opts
 * out, and a banner ad. The banner tries Facebook Audience Network first and requests an AdMob
 * banner only after that load reports an error. Both loads are skipped when offline, and the
 * Facebook one, which starts the chain, is also skipped when isAdsActive is stored false.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selrelin.videodownloaderforfacebook.adapter.MainPagerAdapter;
import com.selrelin.videodownloaderforfacebook.preferences.PrefKeys;
import com.selrelin.videodownloaderforfacebook.preferences.PrefsHelper;
import com.rapleypinoapp.videodownloaderforfacebook.R;

public class HomeActivity extends AppCompatActivity {
    /**
     * Comes from the layout; it is made visible and loaded only after the Facebook banner reports
     * an error.
     */
    AdView adMobBanner;
    ViewPager viewPager;
    com.facebook.ads.AdView facebookBanner;
    private RelativeLayout facebookBannerContainer;
    /**
     * Backed by the pref_app file, the same one LocalVideoPlayActivity opens, so the ad settings
     * apply to both.
     */
    PrefsHelper prefsHelper;

    @Override
    public void onBackPressed() {
        // On the first tab back closes the activity; from any other tab it jumps to tab 0, so
        // leaving takes two presses.
        if (viewPager.getCurrentItem() == 0) {
            finish();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        SharedPreferences prefs = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        prefsHelper = new PrefsHelper(prefs);
        facebookBannerContainer = findViewById(R.id.facebook_banner_container);
        adMobBanner = findViewById(R.id.adView);
        // Runs before the pager is set up and needs only prefsHelper and the two banner views, so
        // the lines above must come first.
        loadFacebookBanner();
        viewPager = findViewById(R.id.viewpager);
        MainPagerAdapter adapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        showGuideDialog();
    }

    private void loadAdMobBanner() {
        if (!isNetworkAvailable()) {
            return;
        }
        // A missing key reads as false, so non-personalized ads are requested only when npa was
        // stored true.
        boolean npa = prefsHelper.getBoolean(PrefKeys.npaKey);
        Bundle extras = new Bundle();
        if (npa) {
            // With npa set to 1 in the AdMobAdapter extras, AdMob serves non-personalized ads;
            // otherwise the bundle goes out empty.
            extras.putString("npa", "1");
        }
        if (adMobBanner != null) {
            adMobBanner.setVisibility(View.VISIBLE);
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = builder.build();
        if (adMobBanner != null) {
            adMobBanner.loadAd(adRequest);
        }
    }

    private void loadFacebookBanner() {
        if (!isNetworkAvailable()) {
            return;
        }
        // Defaults to true, so the banner loads unless isAdsActive was stored false.
        boolean aktif = prefsHelper.getBoolean(PrefKeys.isAdsActiveKey,true);
        if (!aktif) {
            return;
        }
        facebookBanner = new com.facebook.ads.AdView(this, getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
        facebookBannerContainer.addView(facebookBanner);
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Any Facebook error hides the whole container and hands the slot to AdMob;
                // loadAdMobBanner checks the network again.
                if (facebookBannerContainer != null) {
                    facebookBannerContainer.setVisibility(View.GONE);
                }
                if (adMobBanner != null) {
                    adMobBanner.setVisibility(View.VISIBLE);
                }
                loadAdMobBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookBanner.loadAd();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showGuideDialog() {
        // getPreferences opens a file private to this activity, apart from pref_app, so this flag
        // is not reachable through PrefsHelper.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Stored as an int: 1 suppresses the dialog for good, while a missing key reads as 0 and
        // the dialog shows on every onCreate.
        int tekrargostermebool = prefs.getInt("tekrar_gosterme", 0);
        if (tekrargostermebool == 1) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.guide_dialog_title));
        // The resource text is turned into a plain string and parsed as HTML so its markup renders
        // in the message.
        builder.setMessage(Html.fromHtml(getResources().getText(R.string.guide_dialog_message) + ""));
        builder.setPositiveButton(getResources().getText(R.string.guide_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves the flag unset, so the dialog appears again next time.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.guide_do_not_show_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //DO NOT SHOW AGAIN TURNED ON
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("tekrar_gosterme", 1); // value to store
                // commit writes synchronously, so the flag is on disk before the dialog closes.
                editor.commit();
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
