/*
 * Shows the screen between the splash screen and the home screen. It asks the consent SDK for the
 * user's ad-consent status, loads a Facebook interstitial and banner (falling back to an AdMob
 * banner when the Facebook banner fails), and fills a promotional card for another app from JSON
 * that SplashActivity stored earlier. Every step shares the "pref_app" preferences through
 * PrefsHelper: the consent callbacks write the non-personalized-ads flag there, and
 * loadAdMobBanner reads it later. Tapping the login area asks for WRITE_EXTERNAL_STORAGE on
 * Android 6.0+ and opens HomeActivity once it is granted, either right away or from
 * onRequestPermissionsResult.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelin.videodownloaderforfacebook.preferences.PrefKeys;
import com.selrelin.videodownloaderforfacebook.preferences.PrefsHelper;
import com.rapleypinoapp.videodownloaderforfacebook.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and ad objects are wired in onCreate; the loaders and click listeners below share them as
 * fields instead of passing them around.
 */
public class LoginActivity extends AppCompatActivity {


    /**
     * Wraps the "pref_app" file that SplashActivity and VideoPlayActivity also open, so values
     * written there are read here.
     */
    PrefsHelper prefs;

    // For Firebase Analytics
    FirebaseAnalytics firebaseAnalytics;

    //COnsentForm
    ConsentForm consentForm;

    //Ad Networks
    AdView admobBanner;
    com.facebook.ads.AdView facebookBanner;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    ImageView appLogoView;

    /**
     * The refer* strings stay empty until loadReferAd parses a stored config; the card's click
     * listener reads referAppName and referPackageId when it fires.
     */
    String referAppName = "";
    String referAppDesc= "";
    String referPackageId = "";
    String referImageUrl= "";


    //Refere  Apps elements
    Boolean showReferAds = true;
    TextView appNameText;
    TextView appDescText;

    private RelativeLayout facebookBannerContainer;
    private RelativeLayout referAdsArea;
    private CardView referAdsCard;
    private RelativeLayout loginLayout;
    private ImageButton googlePlayButton;
    private ImageButton shareButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

     //Prefs
        SharedPreferences sharedPreferences = this.getSharedPreferences("pref_app", MODE_PRIVATE);
        // Must be built before requestConsent and the ad loaders below, because each of them reads
        // or writes through prefs.
        prefs = new PrefsHelper(sharedPreferences);



        //Request Consent
        requestConsent();

      // Firebase Analytics
       firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Banner Areas
        facebookBannerContainer = findViewById(R.id.facebook_banner_container);
        // Kept hidden as a fallback: loadAdMobBanner is called only from the Facebook banner's
        // onError callback.
        admobBanner = findViewById(R.id.adView);

        // Retrieving AdMob ID from strings
        MobileAds.initialize(this, getString(R.string.admob_id));

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_tamekran));

        //banner reklamlari
        showInterstitialAd();
        // loadFacebookBanner adds its view to facebookBannerContainer, so that container must be
        // looked up first, as it is above; the card views are found only afterwards because the ad
        // loaders do not touch them.
        loadFacebookBanner();

        //UI
        appLogoView = findViewById(R.id.img_app_logo);
        appNameText = findViewById(R.id.tv_app_name);
        appDescText = findViewById(R.id.tv_app_desc);
        referAdsArea = findViewById(R.id.relative_refere_ads_area);
        referAdsCard = findViewById(R.id.card_refere_ads_area);
        loginLayout = findViewById(R.id.relative_login);
        googlePlayButton = findViewById(R.id.btn_google_play);
        shareButton = findViewById(R.id.btn_share);


        //Refere Ads
        loadReferAd();





        //Refere Ads Shaking Animation
        Handler handler = new Handler();
        // Queues the shake on the main thread 100 ms later instead of starting it inside onCreate;
        // it relies on referAdsCard having been found above.
        handler.postDelayed(new Runnable() {
            public void run() {
                startShakeAnimation(LoginActivity.this);

            }
        }, 100);


        //LoginHome
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks exist only from API 23 (M); on older versions the
                // permission is granted at install, so the tap goes straight to openHome.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 2020 must match the case in onRequestPermissionsResult, which
                    // opens the home screen only when the user grants the permission.
                    if (ContextCompat.checkSelfPermission(LoginActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Permission is not granted; request the permission
                        ActivityCompat.requestPermissions(LoginActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2020);
                    } else {
                        // Permission has already been granted
                        openHome();
                    }
                } else {
                    openHome();
                }
            }
        });




        googlePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                // Tries the Play Store app's market: scheme first; if no activity can handle it,
                // ActivityNotFoundException is caught and the web page for the same package is
                // opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares this app's own store link rather than a promoted app's, using the
                // installed package name.
                String appPackageName = getPackageName();
                String link = "https://play.google.com/store/apps/details?id="+appPackageName;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, ""+getResources().getText(R.string.app_name)+ "\n \n"+link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_button_text)));
            }
        });




    }



    /**
     * Requests an AdMob banner only when online, and asks for non-personalized ads when the stored
     * npa flag is true.
     */
    private void loadAdMobBanner() {
        //Operation not offline
        if(!isNetworkAvailable()){
            return;
        }

        // The flag is written asynchronously by requestConsent's callbacks, so this reads whatever
        // value is stored at the moment the Facebook banner fails.
        Boolean isNPA = prefs.getBoolean(PrefKeys.npaKey);
        Bundle extras = new Bundle();
        // Request non-personalized ads when the user chose them
        if (isNPA) {
            extras.putString("npa", "1");
        }

        if (admobBanner != null) {
            admobBanner.setVisibility(View.VISIBLE);
        }

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The extras bundle is attached even when it is empty; only the "npa" = "1" entry changes
        // the request to non-personalized.
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = adRequestBuilder.build();

        if (admobBanner != null) {
            admobBanner.loadAd(adRequest);
        }
    }

    /**
     * Maps the consent SDK's status to the npa flag: PERSONALIZED stores false, NON_PERSONALIZED
     * stores true, and UNKNOWN stores false, then loads a consent form offering both options. The
     * result arrives in a callback, so the ad loads started later in onCreate can run before it.
     */
    private void requestConsent(){


        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                switch (consentStatus){
                    case PERSONALIZED:
                        prefs.putBoolean(PrefKeys.npaKey,false);
                        break;
                    case NON_PERSONALIZED:
                        prefs.putBoolean(PrefKeys.npaKey,true);
                        break;
                    case UNKNOWN:
                        prefs.putBoolean(PrefKeys.npaKey,false);
                        URL privacyUrl = null;
                        try {
                            privacyUrl = new URL("http://privacy-policy.example/privacy_policy.html");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                         // Stored in the field so the anonymous listener can call show() on it;
                         // load() below starts loading, and the form is shown only from
                         // onConsentFormLoaded.
                         consentForm = new ConsentForm.Builder(LoginActivity.this, privacyUrl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        super.onConsentFormLoaded();

                                        consentForm.show();

                                    }

                                    @Override
                                    public void onConsentFormOpened() {
                                        super.onConsentFormOpened();
                                    }

                                    @Override
                                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        super.onConsentFormClosed(consentStatus, userPrefersAdFree);
                                        // Only the two explicit choices update the flag; any other
                                        // closing status keeps the false written in the UNKNOWN
                                        // case.
                                        switch (consentStatus){
                                            case PERSONALIZED:
                                                prefs.putBoolean(PrefKeys.npaKey,false);
                                                break;
                                            case NON_PERSONALIZED:
                                                prefs.putBoolean(PrefKeys.npaKey,true);
                                                break;
                                        }

                                    }

                                    @Override
                                    public void onConsentFormError(String s) {
                                        super.onConsentFormError(s);
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .build();
                        consentForm.load();
                        break;
                    default:
                        break;
                }
            }

            // On failure nothing is written, so the flag keeps whatever value it had before.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {
            }
        });


    }
    //Facebook Banner Implementation
    private void loadFacebookBanner(){
        //Operation not offline
        if(!isNetworkAvailable()){
            return;
        }


        // SplashActivity copies this switch from Remote Config; it defaults to true when it was
        // never stored, so a fresh install still requests the banner.
        boolean facebookBannerState = prefs.getBoolean(PrefKeys.isAdsActiveKey, true);
        if (!facebookBannerState) {
            return;
        }

        // Instantiate an AdView object

        facebookBanner = new com.facebook.ads.AdView(this, getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        facebookBannerContainer.addView(facebookBanner);



        // Only onError acts: it hides the Facebook container and lets the AdMob banner take its
        // place. The other callbacks do nothing.
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback: fall back to the AdMob banner


                if (facebookBannerContainer != null) {
                    facebookBannerContainer.setVisibility(View.GONE);
                }

                if (admobBanner != null) {
                    admobBanner.setVisibility(View.VISIBLE);
                }

                // loadAdMobBanner repeats the network check, so if the connection dropped after
                // onCreate, no fallback request is made either.
                loadAdMobBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        facebookBanner.loadAd();


    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Fills the promotional card from the JSON that SplashActivity stored under
     * selectedRefereAppKey, which must hold appName, appDesc, appImageURL and appPackageID. An
     * empty string skips all of this and leaves the card as the layout defines it.
     */
    private void loadReferAd(){
        String selectedRefereApp = prefs.getString(PrefKeys.selectedRefereAppKey);
        if(!selectedRefereApp.equals("")){
            try {
                JSONObject refereApp = new JSONObject(selectedRefereApp);
                // The card's visibility follows refereActiveKey, but the data and image are loaded
                // even when that flag is false.
                showReferAds = prefs.getBoolean(PrefKeys.refereActiveKey);
                referAppName = refereApp.getString("appName");
                referAppDesc = refereApp.getString("appDesc");
                referImageUrl = refereApp.getString("appImageURL");
                referPackageId= refereApp.getString("appPackageID");

                // Caches the fetched logo on disk and skips the in-memory cache.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true);

                Glide.with(this)
                        .load(referImageUrl)
                        .apply(options)
                        .into(appLogoView);
                // Name and description are parsed as HTML, so markup in the config text is
                // rendered rather than shown literally.
                appNameText.setText(Html.fromHtml(referAppName));
                appDescText.setText(Html.fromHtml(referAppDesc));
                if(showReferAds){
                    referAdsCard.setVisibility(View.VISIBLE);
                }else{
                    referAdsCard.setVisibility(View.GONE);
                }

                referAdsArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        // Logs the click with the promoted app's name and the device language,
                        // e.g. "en", and then opens its store page with the same market: to web
                        // fallback used by the Play button.
                        String lang = Locale.getDefault().getLanguage();
                        Bundle params = new Bundle();
                        params.putString("appName", referAppName);
                        params.putString("lang",lang);
                        firebaseAnalytics.logEvent("ACTION_REFERE_ADS_CLICK",params);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + referPackageId)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + referPackageId)));
                        }
                    }
                });
            } catch (JSONException e) {
                // A missing key or malformed JSON hides the card; fields read before the failure
                // keep their new values.
                referAdsCard.setVisibility(View.GONE);
                e.printStackTrace();

            }
        }


    }
    /**
     * Loads a Facebook interstitial when online and ads are enabled, and shows it as soon as it
     * loads, so it can appear over this screen at any point after onCreate.
     */
    private void showInterstitialAd(){

        //Operation not offline
        if(!isNetworkAvailable()){
            return;
        }

        // Uses the same isAdsActiveKey as the banner, so one remote switch turns both Facebook ads
        // off.
        boolean facebookTamEkranState = prefs.getBoolean(PrefKeys.isAdsActiveKey, true);
        if(!facebookTamEkranState){
            return;
        }
        // Instantiate the interstitial ad and load the ad.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_tamekran));
        // The ad is a final local so the listener can reach it; onAdLoaded checks again that it is
        // loaded and not invalidated before calling show().
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if(interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()){
                    interstitialAd.show();

                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();

    }




    //Refere Ads Shake Animation
    public void startShakeAnimation(Context context){
        // Plays the shake animation once on the card; it is called only from the delayed runnable
        // in onCreate.
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shakeanimation);
        referAdsCard.startAnimation(shakeAnimation);
    }

    //open home
    void openHome(){
        // Starts HomeActivity without finishing this one, so pressing Back returns here.
        Intent homeIntent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(homeIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // Handles only request code 2020 from the login tap; other codes are ignored. A grant
        // opens the home screen, while a denial or a cancelled request shows a long toast, and the
        // user has to tap again.
        switch (requestCode) {


            case 2020: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openHome();
                } else {
                    Toast.makeText(this, getResources().getText(R.string.toast_permission_needed), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
