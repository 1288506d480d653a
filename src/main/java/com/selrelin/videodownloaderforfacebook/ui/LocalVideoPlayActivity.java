/*
 * Plays a video file whose path arrives in the "url" intent extra, in a VideoView with a media
 * controller, under a Facebook banner that falls back to AdMob on error. A fresh start sets up
 * playback and the banner in onCreate. After recreation, onSaveInstanceState has stored the path
 * and position, onCreate only re-reads the extra, and onRestoreInstanceState rebuilds playback and
 * seeks back. Playback pauses in onPause.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selrelin.videodownloaderforfacebook.preferences.PrefKeys;
import com.selrelin.videodownloaderforfacebook.preferences.PrefsHelper;
import com.rapleypinoapp.videodownloaderforfacebook.R;

public class LocalVideoPlayActivity extends AppCompatActivity {
    AdView adMobBanner;
    PrefsHelper prefsHelper;
    com.facebook.ads.AdView facebookBanner;
    private RelativeLayout bannerContainer;
    VideoView videoView;
    ImageButton backButton;
    /**
     * Taken from the "url" extra and saved under "path" for recreation.
     */
    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_play);

        // Same pref_app file HomeActivity uses, so the npa setting is shared.
        SharedPreferences prefs = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        prefsHelper =new PrefsHelper(prefs);
        videoView = findViewById(R.id.local_videoview);
        backButton = findViewById(R.id.btn_back);
        bannerContainer = findViewById(R.id.facebook_banner_container);
        adMobBanner = findViewById(R.id.adView);
        // Fresh starts only; after recreation onRestoreInstanceState sets up playback, so doing it
        // here as well would do it twice.
        if (savedInstanceState == null) {
            // Without the extra nothing plays and no banner loads, but the back button below is
            // still wired.
            if (getIntent().getStringExtra("url") != null) {
                loadFacebookBanner();

                videoUrl = getIntent().getStringExtra("url");
                MediaController controller = new MediaController(this);
                videoView.setVideoPath(videoUrl);
                // Anchoring places the controller's bar over the video view.
                controller.setAnchorView(videoView);
                videoView.setMediaController(controller);
                videoView.requestFocus();
                // Hides the bar if already showing, so playback begins with the video uncovered.
                if (controller.isShowing()) {
                    controller.hide();
                }
                videoView.start();
            }
        } else {
            // Re-read so that a later onSaveInstanceState stores the path again rather than null.
            videoUrl = getIntent().getStringExtra("url");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void loadFacebookBanner() {

        if (!isNetworkAvailable()) {
            return;
        }
        facebookBanner = new com.facebook.ads.AdView(this, getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(facebookBanner);
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Any Facebook error hides its container and hands the slot to AdMob, which checks
                // the network again.
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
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
    private void loadAdMobBanner() {
        if (!isNetworkAvailable()) {
            return;
        }

        // Missing key reads as false; when true, npa=1 in the AdMobAdapter extras asks AdMob for
        // non-personalized ads.
        boolean npa = prefsHelper.getBoolean(PrefKeys.npaKey);
        Bundle extras = new Bundle();
        if (npa) {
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
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Null active network info counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        videoView.pause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this only when there is saved state. Without a saved path (started
        // without the "url" extra) nothing is loaded, as in onCreate. It loads the banner because
        // onCreate skips it when savedInstanceState is set.
        if (savedInstanceState != null && savedInstanceState.getString("path") != null) {
            loadFacebookBanner();
            String path = savedInstanceState.getString("path");
            // Milliseconds; defaults to 0 when missing, so playback restarts from the beginning.
            int pos = savedInstanceState.getInt("currentposition");
            MediaController controller = new MediaController(this);
            videoView.setVideoPath(path);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.requestFocus();
            if (controller.isShowing()) {
                controller.hide();
            }
            videoView.start();
            // Playback starts, then jumps: a saved 42000 resumes 42 seconds in.
            videoView.seekTo(pos);
        }
        // Called last, so the base class restores view state after playback is rebuilt.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // videoUrl is null if the activity started without the extra; the restore check then skips
        // playback.
        savedInstanceState.putString("path", videoUrl);
        // Position in milliseconds, read back by onRestoreInstanceState.
        savedInstanceState.putInt("currentposition", videoView.getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }
}
