/*
 * Drives the Facebook tab in HomeActivity against a local Served server. openFacebookTab starts
 * the activity and returns the WebView's client, and choose feeds that client a video_redirect
 * link and clicks one dialog button. The download path is then followed through the toast, the
 * file on external storage and the History list.
 */
package com.selrelin.videodownloaderforfacebook.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebViewClient;

import com.selrelin.videodownloaderforfacebook.Served;
import com.selrelin.videodownloaderforfacebook.Wait;
import com.selrelin.videodownloaderforfacebook.ui.HomeActivity;
import com.selrelin.videodownloaderforfacebook.ui.VideoPlayActivity;
import com.rapleypinoapp.videodownloaderforfacebook.R;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookFragmentTest {
    /**
     * Known bytes, so the test can check that the saved file matches the download byte for byte.
     */
    private final byte[] video = "not really a video, but its exact bytes".getBytes();
    /**
     * The same folder the download task writes to and the History tab reads.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "FacebookVideos");
    private HomeActivity home;
    private FacebookFragment facebook;

    private WebViewClient openFacebookTab() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the looper run once so the pager attaches its fragments before they are read.
        Wait.until(() -> true);
        // Takes fragment 0 to be the Facebook tab and fails with a ClassCastException if it is
        // not.
        facebook = (FacebookFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals(home.getString(R.string.facebook_url), shadowOf(facebook.webView).getLastLoadedUrl());
        return shadowOf(facebook.webView).getWebViewClient();
    }

    private void choose(WebViewClient client, String videoUrl, int button) throws Exception {
        // Encoded so that the colon, slashes and port survive as one src value. getQueryParameter
        // decodes it back to the served URL.
        String link = "https://m.facebook.com/video_redirect/?src=" + URLEncoder.encode(videoUrl, "UTF-8");
        // True shows that the client handled the link itself and opened the dialog rather than
        // navigating.
        assertTrue(client.shouldOverrideUrlLoading(facebook.webView, link));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Both buttons dismiss the dialog, so waiting for that shows the click handler has run.
        Wait.until(() -> !dialog.isShowing());
    }

    @Test
    public void videoLinkOffersWatchAndDownloadIntoTheHistoryFolder() throws Exception {
        try (Served served = new Served(video)) {
            WebViewClient client = openFacebookTab();
            // The positive button is Watch, and it should pass the same URL on to the player.
            choose(client, served.url("/file"), DialogInterface.BUTTON_POSITIVE);
            Intent watch = shadowOf(home).getNextStartedActivity();
            assertEquals(VideoPlayActivity.class.getName(), watch.getComponent().getClassName());
            assertEquals(served.url("/file"), watch.getStringExtra("url"));

            // The negative button is Download. The task runs in the background and is done when
            // the success toast appears.
            choose(client, served.url("/file"), DialogInterface.BUTTON_NEGATIVE);
            Wait.until(() -> home.getString(R.string.toast_download_done).equals(ShadowToast.getTextOfLatestToast()));
            File[] saved = folder.listFiles();
            // Exactly one file, so the folder has to be empty when the test starts.
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName().endsWith(".mp4"));
            assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));

            ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
            // Moving to the History tab should list the new file.
            Wait.until(() -> ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.historyRV)).getAdapter().getItemCount() == 1);

            // A link without src, and an opaque mailto: link, are both left for the WebView to
            // load.
            assertFalse(client.shouldOverrideUrlLoading(facebook.webView, "https://m.facebook.com/home.php"));
            assertFalse(client.shouldOverrideUrlLoading(facebook.webView, "mailto:someone@example.com"));
        }
    }

    @Test
    public void failedDownloadShowsTheFailureAndLeavesNoFile() throws Exception {
        try (Served served = new Served(video)) {
            // Any path other than /file gets a 404, which the task treats as a failed download.
            choose(openFacebookTab(), served.url("/missing.mp4"), DialogInterface.BUTTON_NEGATIVE);
            Wait.until(() -> home.getString(R.string.toast_download_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The folder itself exists, since the task creates it first, but holds no file.
            assertEquals(0, folder.listFiles().length);
        }
    }
}
