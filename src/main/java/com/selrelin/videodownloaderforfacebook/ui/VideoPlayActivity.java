/*
 * Creates one SimpleExoPlayer per activity instance in onCreate and ties it to the lifecycle:
 * onPause and onResume switch playWhenReady off and on, and onDestroy releases the player. Whether
 * the banner shows depends on the isAdsActiveKey flag that SplashActivity copies from Remote
 * Config.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.selrelin.videodownloaderforfacebook.preferences.AdBanner;
import com.selrelin.videodownloaderforfacebook.preferences.PrefKeys;
import com.selrelin.videodownloaderforfacebook.preferences.PrefsHelper;
import com.rapleypinoapp.videodownloaderforfacebook.R;

/**
 * Plays the URL passed in the "url" extra with ExoPlayer over HTTP. Shows a banner when ads are
 * enabled, pauses the player in onPause and releases it in onDestroy.
 */
public class VideoPlayActivity extends AppCompatActivity {

    String videoUrl;
    PlayerView playerView;
    SimpleExoPlayer player;
    PrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        if(getIntent().getStringExtra("url") == null){
            finish();
        }

        //Prefs
        SharedPreferences sharedPreferences = this.getSharedPreferences("pref_app", MODE_PRIVATE);
        prefs = new PrefsHelper(sharedPreferences);


        //Banner Area
        boolean facebookBannerSate = prefs.getBoolean(PrefKeys.isAdsActiveKey,true);
        if(facebookBannerSate){
            AdBanner.loadBanner(this,getWindow().getDecorView().getRootView());
        }


        videoUrl= getIntent().getStringExtra("url");
        playerView =  findViewById(R.id.exo_player_view);



        // Any exception during setup is only logged, and player may stay null, which is why the
        // lifecycle methods below check for null.
        try {

            //TrackSelectior
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // Create the player
            player =
                   new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
           Uri videoURI = Uri.parse(videoUrl);


            // The string is the HTTP user agent sent with each request for the video.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // Treats the URL as a single progressive file; no load events are reported.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(videoURI));


            // Bind the player to the view.
            playerView.setPlayer(player);

            // Prepare the player with the source.
            player.prepare(mediaSource);

            // Playback starts on its own as soon as enough data is buffered.
            player.setPlayWhenReady(true);



        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainAcvtivity"," exoplayer error "+ e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a player never created because setup threw.
        if (player != null) {
            player.release();
            player = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing through playWhenReady keeps the position and buffer, so onResume continues
            // from the same point.
            player.setPlayWhenReady(false);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }



}
