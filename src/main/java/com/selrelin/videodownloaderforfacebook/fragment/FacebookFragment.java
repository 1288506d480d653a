/*
 * Turns a tapped link in the WebView into a choice between playing the video and downloading it.
 * shouldOverrideUrlLoading pulls the src query parameter out of the link and hands it to
 * showVideoDialog. The Watch button starts VideoPlayActivity with the URL in the "url" extra. The
 * Download button runs DownloadVideoTask, which streams the URL into a timestamped .mp4 on a
 * background thread and reports the result in a toast on the main thread.
 */
package com.selrelin.videodownloaderforfacebook.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selrelin.videodownloaderforfacebook.ui.VideoPlayActivity;
import com.rapleypinoapp.videodownloaderforfacebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Browses Facebook's mobile site. A link whose src query parameter holds a video URL (the site's
 * video_redirect/?src=... links) opens a dialog to watch the video or download it into the
 * FacebookVideos folder that DownloadedVideosFragment lists; other links stay in the WebView.
 */
public class FacebookFragment extends Fragment {
    /**
     * Package-private, so tests in the same package can read the WebView's shadow, its last loaded
     * URL and its client.
     */
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_facebook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.webview);
        // The mobile site needs scripts to work inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Opaque links such as mailto: have no query to read.
                String videoUrl = uri.isHierarchical() ? uri.getQueryParameter("src") : null;
                if (videoUrl == null) {
                    return false;
                }
                showVideoDialog(videoUrl);
                return true;
            }
        });
        // The start page comes from the facebook_url string resource, which tests compare against
        // the last loaded URL.
        webView.loadUrl(getResources().getString(R.string.facebook_url));
    }

    /**
     * The dialog has no neutral button. Dismissing it by any other means does nothing with the
     * URL.
     */
    public void showVideoDialog(final String videoUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getText(R.string.video_dialog_title));
        builder.setPositiveButton(getResources().getText(R.string.dialog_watch), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("url", videoUrl);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.dialog_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The task keeps the application context rather than the activity, so the toast in
                // onPostExecute does not depend on this activity still being alive.
                new DownloadVideoTask(getActivity().getApplicationContext()).execute(videoUrl);
            }
        });
        builder.show();
    }

    /**
     * Takes exactly one URL in params[0] and returns true only when the whole body has been copied
     * to disk.
     */
    class DownloadVideoTask extends AsyncTask<String, Void, Boolean> {
        Context context;

        DownloadVideoTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The same folder listDownloadedVideos reads, created on first use.
            String dir = Environment.getExternalStorageDirectory() + File.separator + "FacebookVideos" + File.separator;
            if (!new File(dir).exists()) {
                new File(dir).mkdir();
            }
            // The name is the current time in milliseconds, e.g. 1600000000000.mp4. The .mp4
            // suffix is what makes the History tab list the file.
            File file = new File(dir + System.currentTimeMillis() + ".mp4");
            try {
                // getInputStream throws an IOException on an HTTP error status such as 404.
                // Because it runs before the FileOutputStream is opened, an error response never
                // creates the file.
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                InputStream in = connection.getInputStream();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The finally block closes the network stream even when writing fails, and the
                    // exception still reaches the catch below.
                    in.close();
                }
                return true;
            } catch (IOException e) {
                // A failed download leaves no partial file for the History tab to list.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread after doInBackground, choosing the toast text from the
            // result.
            Toast.makeText(context, done ? R.string.toast_download_done : R.string.toast_download_failed, Toast.LENGTH_LONG).show();
        }
    }
}
