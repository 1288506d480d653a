/*
 * Lists .mp4 and .mp3 files from a FacebookVideos folder on external storage, newest first, in a
 * swipe-to-refresh RecyclerView. The list reloads on creation, on each swipe and whenever the tab
 * becomes visible. Tapping a row opens a dialog that plays the file in LocalVideoPlayActivity or
 * deletes it. The dialog can also show a promoted app read as JSON from preferences, with its icon
 * downloaded in the background. After a successful delete a Facebook interstitial is tried, with
 * an AdMob one if it errors. onViewCreated sets up the preferences, analytics and the AdMob ad
 * object, and every other flow uses them.
 */
package com.selrelin.videodownloaderforfacebook.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelin.videodownloaderforfacebook.adapter.ItemClickListener;
import com.selrelin.videodownloaderforfacebook.adapter.VideoListAdapter;
import com.selrelin.videodownloaderforfacebook.model.VideoInfo;
import com.selrelin.videodownloaderforfacebook.preferences.PrefKeys;
import com.selrelin.videodownloaderforfacebook.preferences.PrefsHelper;
import com.selrelin.videodownloaderforfacebook.ui.LocalVideoPlayActivity;
import com.rapleypinoapp.videodownloaderforfacebook.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadedVideosFragment extends Fragment {
    /**
     * The adapter holds this same list object. LoadVideosTask refills it in place, and the click
     * handler indexes it by row position.
     */
    List<VideoInfo> videos = new ArrayList<>();
    RecyclerView recyclerView;
    VideoListAdapter videoAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    PrefsHelper prefs;
    FirebaseAnalytics analytics;
    TextView emptyText;
    com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Gates the promo block in the dialog. Once the promo JSON parses, it is replaced by the
     * refereActiveKey preference.
     */
    Boolean adsEnabled = true;
    /**
     * These promo fields stay empty strings until fetchPromoConfig fills them. showVideoDialog
     * treats any empty one as "no promo".
     */
    String appName = "";
    String appDesc = "";
    String appPackageId = "";
    String appImageUrl = "";
    /**
     * Set by ThumbnailLoadTask when the icon download ends. It stays null before that or if
     * decoding failed, and null hides the promo block.
     */
    Bitmap appBitmap = null;

    private void loadAdMobInterstitial() {
        boolean npa = prefs.getBoolean(PrefKeys.npaKey);
        Bundle extras = new Bundle();

        //eğer non-personalized ads açık ise
        if (npa) {


            //npa parametresi gerekli. non-personalized ads için
            extras.putString("npa", "1");


        }
        com.google.android.gms.ads.AdRequest.Builder requestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        // The extras bundle is attached for the AdMob adapter even when it is empty.
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        // admobInterstitial already has its ad unit id from onViewCreated, and the same object is
        // reloaded on every fallback.
        admobInterstitial.loadAd(requestBuilder.build());

        // Shows the ad from the onAdLoaded() callback, only when isLoaded() is true. This method is only called
        // when the Facebook ad fails.
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (admobInterstitial.isLoaded())
                    admobInterstitial.show();
            }
        });
    }

    /**
     * Reads the service through getActivity(), so the fragment must be attached. It returns false
     * when there is no active network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A stored empty string means no promo, and every field keeps its default. A JSON error
     * partway through keeps the fields already assigned. The icon download starts only after all
     * four keys parse.
     */
    private void fetchPromoConfig() {
        String selectedRefereAppsJson = prefs.getString(PrefKeys.selectedRefereAppKey);
        if (!selectedRefereAppsJson.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(selectedRefereAppsJson);
                adsEnabled = prefs.getBoolean(PrefKeys.refereActiveKey);
                appName = jsonObject.getString("appName");
                appDesc = jsonObject.getString("appDesc");
                appImageUrl = jsonObject.getString("appImageURL");
                appPackageId = jsonObject.getString("appPackageID");
                // The icon loads asynchronously, so a dialog opened before it finishes shows no
                // promo block.
                new ThumbnailLoadTask().execute(appImageUrl);
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * this method shows facebook interstitial ad
     */
    private void showFacebookInterstitial() {
        //eğer network yoksa reklam gösterme
        if (!isNetworkAvailable())
            return;

        //reklamlar kapalı ise direk kapa.
        if (!prefs.getBoolean(PrefKeys.isAdsActiveKey, true)) {
            // A missing isAdsActiveKey defaults to true, so ads stay on unless false was stored.
            return;
        }

        //facebook interstitial konfigüre et
        final InterstitialAd interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.facebook_tamekran));
        //reklam yükleme methodu. bir listener implement etmemiz gerekiyor.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown straight from the load callback only when it is loaded and not
                // invalidated. Otherwise nothing is shown and no fallback runs.
                if (interstitialAd.isAdLoaded()) {
                    if (!interstitialAd.isAdInvalidated()) {
                        interstitialAd.show(); //eğer reklamı indirmişsek göster
                    }
                }
            }


            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdMobInterstitial(); // eğer fb reklamı indiremezsek admob reklamını indir
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        //facebook reklamı yükle
        interstitialAd.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    /**
     * this method extracts file size information from given file object
     *
     * @param file file object
     * @return size of file
     */
    public String formatFileSize(File file) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        double result = 0;
        // Directories and missing paths throw here. Inside listDownloadedVideos the exception ends
        // the scan through its catch-all, and the entries gathered so far are returned.
        if (file.isFile()) {
            result = file.length();
        } else {
            throw new IllegalArgumentException("Expected a file");
        }
        // The checks are strictly greater, so exactly 1024 bytes prints as "1024 B" and 1048576 as
        // "1024 KB". For example, 1572864 bytes gives "1.5 MB", with at most two decimals.
        if (result > 1024 * 1024) {
            return decimalFormat.format(result / (1024 * 1024)) + " MB";
        } else if (result > 1024) {
            return decimalFormat.format(result / 1024) + " KB";
        }
        return decimalFormat.format(result) + " B";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        // PrefsHelper wraps the private pref_app store. It must exist before fetchPromoConfig and
        // the ad methods read it.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        prefs = new PrefsHelper(sharedPref);
        // The AdMob interstitial object is created once here and reused by every fallback load in
        // loadAdMobInterstitial.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_id));
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(getActivity());
        admobInterstitial.setAdUnitId(getResources().getString(R.string.admob_tamekran));


        // Runs before the list loads, so the promo icon download starts as early as possible.
        fetchPromoConfig();

        // The adapter receives the same videos list object that LoadVideosTask later clears and
        // refills.
        videoAdapter = new VideoListAdapter(videos, getActivity());
        videoAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // Both arguments get the file path; pos indexes videos.
                showVideoDialog(videos.get(pos).getPath(), videos.get(pos).getPath(), pos);

            }


        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        emptyText = view.findViewById(R.id.tv_visible);
        recyclerView = view.findViewById(R.id.historyRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(videoAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner showing until LoadVideosTask's onPostExecute turns it off.
                swipeRefreshLayout.setRefreshing(true);
                new LoadVideosTask().execute();

            }
        });

        // Loads the list once on creation; setUserVisibleHint(boolean) reloads it each time the tab becomes
        // visible.
        new LoadVideosTask().execute();
    }

    /**
     * Builds a new dialog on every tap. url goes to the player, filePath is what delete removes,
     * and position is the adapter row dropped after a delete.
     */
    public void showVideoDialog(final String url, final String filePath, final int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.custom_dialog_izle_);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button watchButton = dialog.findViewById(R.id.watch);
        Button deleteButton = dialog.findViewById(R.id.delete);
        TextView tv_app_desc = dialog.findViewById(R.id.tv_app_desc);
        TextView tv_app_name = dialog.findViewById(R.id.tv_app_name);
        ImageView img_app_logo = dialog.findViewById(R.id.img_app_logo);
        LinearLayout linear_ads = dialog.findViewById(R.id.linear_ads);

        // The promo block appears only when the icon has downloaded, all four text fields are
        // non-empty and adsEnabled is true. Otherwise linear_ads keeps the visibility set in its
        // layout.
        if (appBitmap != null && !appDesc.equals("") && !appImageUrl.equals("") && !appName.equals("") && !appPackageId.equals("") && adsEnabled) {
            linear_ads.setVisibility(View.VISIBLE);
            //show referral ads
            tv_app_name.setText(Html.fromHtml(appName));
            tv_app_desc.setText(Html.fromHtml(appDesc));
            img_app_logo.setImageBitmap(appBitmap);
            linear_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the click with the promoted app's name and the device language before
                    // opening the store.
                    String lang = Locale.getDefault().getLanguage();
                    Bundle bundle = new Bundle();
                    bundle.putString("appName", appName);
                    bundle.putString("lang", lang);
                    analytics.logEvent("ACTION_REFERE_ADS_CLICK", bundle);

                    // Tries the store app's market scheme first. If no activity can handle it, the
                    // web store page opens instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageId)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageId)));
                    }
                }
            });

        }
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The player receives the file path under the "url" extra.
                Intent intent = new Intent(getActivity(), LocalVideoPlayActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The row is removed only if the file existed when clicked and was deleted. Any
                    // exception here is dropped and the dialog stays closed.
                    File file = new File(filePath);
                    if (file.exists() && file.delete()) {
                        // position was captured when the dialog opened. Because the adapter shares
                        // the videos list, removeItem also removes the entry from the fragment's
                        // list.
                        videoAdapter.removeItem(position);
                        // An ad attempt follows only a delete that succeeded.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFacebookInterstitial();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });


        // Centers the dialog at full width and content height. The attributes are set before
        // show().
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;

        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Runs on LoadVideosTask's background thread and returns a new list, not the shared field. Any
     * exception returns whatever was collected before it, which can be empty.
     */
    public List<VideoInfo> listDownloadedVideos() {
        List<VideoInfo> videos = new ArrayList<>();
        try {
            String dir = Environment.getExternalStorageDirectory() + File.separator + "FacebookVideos" + File.separator;
            if (!new File(dir).exists()) {
                // If the folder still can't be listed, listFiles returns null. Iterating it then
                // throws, and the catch turns that into an empty result.
                new File(dir).mkdir();
            }
            File[] listFile = new File(dir).listFiles();
            // Sorting is skipped for zero or one file, where the order can't change.
            if (listFile != null && listFile.length > 1) {
                // Sorts newest modification time first. Files with equal times keep their listed
                // order, since Arrays.sort on objects is stable.
                Arrays.sort(listFile, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        if (object1.lastModified() > object2.lastModified()) {
                            return -1;
                        } else if (object1.lastModified() < object2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            for (File file : listFile) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                // Files with any other extension, including other video formats, are left out of
                // the list.
                if (extension.equals("mp4") || extension.equals("mp3")) {
                    VideoInfo video = new VideoInfo();
                    // The date is the modified time in ms.
                    video.setSize(formatFileSize(file));
                    video.setDate(file.lastModified());
                    video.setName(file.getName());
                    video.setPath(file.getPath());
                    videos.add(video);

                }
            }


        } catch (Exception e) {

        }
        return videos;
    }

    /**
     * Each switch to this tab starts a new LoadVideosTask, whose result replaces the list when it
     * finishes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("durums", "GÖRÜNDÜ");
            new LoadVideosTask().execute();
        }
    }

    /**
     * Downloads the promo icon off the main thread and stores it in appBitmap. A network error or
     * data that can't be decoded leaves appBitmap null.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Bitmap, Bitmap> {

        public Bitmap downloadBitmap(String url) {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream returns null for data it can't decode, and onPostExecute stores
                    // that null.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closes the stream and disconnects even when decoding throws.
                    in.close();
                    connection.disconnect();
                }

            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap downloadedBitmap) {
            if (downloadedBitmap != null)
                appBitmap = downloadedBitmap;
            else
                appBitmap = null;
            super.onPostExecute(downloadedBitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Scans the folder in the background, then swaps the result into the shared list on the main
     * thread. Each run replaces the whole list, so the last one to finish wins.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, List<VideoInfo>> {

        @Override
        protected List<VideoInfo> doInBackground(Void... params) {
            List<VideoInfo> found = listDownloadedVideos();
            listDownloadedVideos();
            return found;
        }

        @Override
        protected void onPostExecute(List<VideoInfo> found) {
            super.onPostExecute(found);
            // Refills the shared list in place, on the main thread, so the adapter keeps the same
            // reference.
            videos.clear();
            videos.addAll(found);

            // An empty result hides the swipe container so the empty text shows instead. Swiping
            // to refresh is then unavailable until another load finds files, for example after a
            // tab switch.
            if (videos.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            videoAdapter.notifyDataSetChanged();
            // Turns off the spinner set in onRefresh. This also runs for loads that were not
            // started by a swipe.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
