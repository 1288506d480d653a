/*
 * Robolectric tests for the two video players. The local player gets a file path in its url extra
 * and is checked through VideoView's shadow, across a recreation and its back button. The online
 * player streams from a local Served server and is checked through its player field across pause,
 * resume and destroy. A last case checks that a missing url closes the player.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.rapleypinoapp.videodownloaderforfacebook.R;
import com.selrelin.videodownloaderforfacebook.Served;
import com.selrelin.videodownloaderforfacebook.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Test
    public void localPlayerPlaysThePathAndRestoresPathAndPositionAfterRecreation() throws Exception {
        // The url extra carries a plain file path, and the assertion below expects the activity to
        // pass it to the VideoView unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayActivity.class).putExtra("url", "/sdcard/FacebookVideos/1.mp4");
        ActivityController<LocalVideoPlayActivity> controller = Robolectric.buildActivity(LocalVideoPlayActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.local_videoview);
        assertEquals("/sdcard/FacebookVideos/1.mp4", shadowOf(video).getVideoPath());
        // START in the shadow means start() was called, so playback begins without a tap.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Seeking before recreation sets the position that the saved state must carry over.
        video.seekTo(4200);

        // recreate() builds a new activity from saved instance state, so the view must be looked
        // up again.
        controller.recreate();
        video = controller.get().findViewById(R.id.local_videoview);
        assertEquals("/sdcard/FacebookVideos/1.mp4", shadowOf(video).getVideoPath());
        // 4200 comes back only if the activity saves the position and seeks back to it after
        // recreation.
        assertEquals(4200, video.getCurrentPosition());

        controller.get().findViewById(R.id.btn_back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onlinePlayerStreamsTheUrlWithItsUserAgentPausesWhileAwayAndReleasesAtDestroy() throws Exception {
        // Served serves a 1024-byte body and records each request's User-Agent; try-with-resources
        // closes it before the no-url case.
        try (Served served = new Served(new byte[1024])) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("url", served.url("/file"));
            ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
            VideoPlayActivity player = controller.get();
            assertTrue(player.player.getPlayWhenReady());
            // The banner comes from code, not layout: it must be the first child of banner_ads.
            assertTrue(((ViewGroup) player.findViewById(R.id.banner_ads)).getChildAt(0) instanceof com.facebook.ads.AdView);
            // Loading runs off the test thread, so this waits until the server has logged a
            // request; the first one must carry the player's own User-Agent.
            assertEquals("exoplayer_video", Wait.until(() -> served.userAgents.isEmpty() ? null : served.userAgents.get(0)));
            // Pausing must stop playback without releasing the player, so resume can restart the
            // same instance.
            controller.pause();
            assertFalse(player.player.getPlayWhenReady());
            controller.resume();
            assertTrue(player.player.getPlayWhenReady());
            controller.pause().stop().destroy();
            // Destroy must release the player and clear the field.
            assertNull(player.player);
        }

        // With no url extra there is nothing to play, so the activity finishes itself during
        // setup.
        VideoPlayActivity withoutUrl = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        assertTrue(withoutUrl.isFinishing());
    }
}
