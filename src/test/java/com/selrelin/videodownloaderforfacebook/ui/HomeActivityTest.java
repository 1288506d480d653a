/*
 * Tests HomeActivity's two tabs with real files placed in the FacebookVideos folder on
 * Robolectric's external storage. The helpers start the activity, find a fragment by type, read
 * rendered History rows as "name|size" text, make files of a given size and date, and click dialog
 * buttons. Every wait goes through Wait.until, so background listing tasks and looper work both
 * finish before anything is checked.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rapleypinoapp.videodownloaderforfacebook.R;
import com.selrelin.videodownloaderforfacebook.Served;
import com.selrelin.videodownloaderforfacebook.Wait;
import com.selrelin.videodownloaderforfacebook.fragment.DownloadedVideosFragment;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "FacebookVideos");

    private static HomeActivity startHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One looper pass so that start-up posts, such as the guide dialog, have run.
        Wait.until(() -> true);
        return home;
    }

    /**
     * Searches the attached fragments, because their order in the fragment manager is not fixed
     * here.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The History list's rows once it shows the given number: "name|size" each. */
    private static String rows(HomeActivity home, int count) throws Exception {
        final RecyclerView list = home.findViewById(R.id.historyRV);
        // Waits for the adapter count and the laid-out rows to agree, since the adapter changes
        // before the RecyclerView lays out.
        Wait.until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.title)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.size)).getText()).append(' ');
        }
        return rows.toString().trim();
    }

    /**
     * setLength makes a file of exactly the given size without writing any content. The modified
     * time fixes the order in which the History tab sorts it.
     */
    private File video(String name, long size, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(modified);
        return file;
    }

    private static Dialog latestDialog() throws Exception {
        // Waits until any dialog has been shown. The returned dialog may be one from earlier
        // unless ShadowDialog was reset.
        return Wait.until(() -> ShadowDialog.getLatestDialog());
    }

    private static void click(int button) throws Exception {
        final AlertDialog guide = (AlertDialog) latestDialog();
        guide.getButton(button).performClick();
        // The guide counts as answered once it stops showing.
        Wait.until(() -> !guide.isShowing());
    }

    @Test
    public void homeShowsTwoTabsTheGuideUntilDismissedForGoodAndBackReturnsToTheFirstTab() throws Exception {
        HomeActivity home = startHome();
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Facebook", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        // The positive button only closes the guide, so it appears again on the next start.
        click(DialogInterface.BUTTON_POSITIVE);

        // Forgets earlier dialogs, so the null check below sees only what this start shows.
        ShadowDialog.reset();
        startHome();
        // The negative button closes the guide for good, and the third start shows no dialog.
        click(DialogInterface.BUTTON_NEGATIVE);
        ShadowDialog.reset();
        home = startHome();
        assertNull(ShadowDialog.getLatestDialog());

        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // Back on the History tab goes to the Facebook tab instead of leaving. A second Back
        // finishes the activity.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void historyListsMp4AndMp3FilesNewestFirstWithTheirSizes() throws Exception {
        // The dates are epoch milliseconds, so the order newest first is new.mp3, mid.mp4 and then
        // old.mp4.
        video("old.mp4", 1536, 1000000000000L);
        video("new.mp3", 1500000, 1600000000000L);
        video("mid.mp4", 1024, 1300000000000L);
        // notes.txt is excluded by its extension and upper.MP4 by its upper-case one, so only
        // three rows appear.
        video("notes.txt", 10, 1700000000000L);
        video("upper.MP4", 10, 1700000000000L);
        // 1500000 / 1048576 ≈ 1.43 gives "1.43 MB", and 1536 / 1024 = 1.5 gives "1.5 KB". 1024
        // stays "1024 B", so a file moves up to KB only above 1024 bytes.
        assertEquals("new.mp3|1.43 MB mid.mp4|1024 B old.mp4|1.5 KB", rows(startHome(), 3));
    }

    @Test
    public void historyShowsTheEmptyTextAndReloadsOnSwipeAndWhenItsTabIsShown() throws Exception {
        HomeActivity home = startHome();
        // With an empty folder the empty-state text shows and the list container is hidden.
        Wait.until(() -> home.findViewById(R.id.tv_visible).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.swipe_container).getVisibility());

        video("a.mp4", 2048, 1000000000000L);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        // The listing task's background work now runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Calls the refresh listener directly, the way a swipe gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The files are listed, but the adapter's list changes only on the main thread.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.historyRV)).getAdapter().getItemCount());
        Wait.until(() -> swipe.getVisibility() == View.VISIBLE);
        // 2048 / 1024 gives "2 KB", with no decimals for a whole number.
        assertEquals("a.mp4|2 KB", rows(home, 1));
        assertEquals(View.GONE, home.findViewById(R.id.tv_visible).getVisibility());

        video("b.mp4", 100, 1100000000000L);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("b.mp4|100 B a.mp4|2 KB", rows(home, 2));
    }

    @Test
    public void rowDialogWatchesTheFileAndDeletesFileAndRow() throws Exception {
        File first = video("first.mp4", 100, 1000000000000L);
        File second = video("second.mp4", 100, 1100000000000L);
        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.historyRV);
        rows(home, 2);

        // Row 1 is first.mp4, because second.mp4 is newer and sorts to the top.
        list.getChildAt(1).performClick();
        Dialog dialog = latestDialog();
        // The promo area stays hidden when no referral app is set.
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_ads).getVisibility());
        dialog.findViewById(R.id.watch).performClick();
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalVideoPlayActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(first.getPath(), watch.getStringExtra("url"));

        // Cleared so that the first AdMob log read below comes from the delete.
        ShadowLog.clear();
        list.getChildAt(0).performClick();
        latestDialog().findViewById(R.id.delete).performClick();
        assertFalse(second.exists());
        assertEquals("first.mp4|100 B", rows(home, 1));
        // Deleting a row is followed by an interstitial ad request, logged under the AdMob tag.
        Wait.until(() -> !ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AdMob").get(0).msg.startsWith("interstitial request"));

        // The file is removed behind the list's back, so the next delete fails and the row stays.
        first.delete();
        list.getChildAt(0).performClick();
        latestDialog().findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void promoRowShowsTheReferralAppOnceItsLogoHasLoaded() throws Exception {
        video("clip.mp4", 100, 1000000000000L);
        try (Served served = new Served(Served.png())) {
            // Stored under the preference keys the app reads to pick a referral app. The logo URL
            // points at the local PNG.
            app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putBoolean("refere_active", true)
                    .putString("selectedRefereApp", "{\"appName\":\"Two\",\"appDesc\":\"Second\",\"appImageURL\":\""
                            + served.url("/file") + "\",\"appPackageID\":\"com.example.two\"}").commit();
            HomeActivity home = startHome();
            DownloadedVideosFragment history = fragment(home, DownloadedVideosFragment.class);
            // Waits for the logo bitmap, since the promo row shows only once it has loaded.
            Wait.until(() -> ReflectionHelpers.getField(history, "appBitmap"));
            rows(home, 1);
            ((RecyclerView) home.findViewById(R.id.historyRV)).getChildAt(0).performClick();
            Dialog dialog = latestDialog();
            View promo = dialog.findViewById(R.id.linear_ads);
            assertEquals(View.VISIBLE, promo.getVisibility());
            assertEquals("Two", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());

            promo.performClick();
            // The click logs an analytics event with the app name and language, then opens the
            // store page.
            assertEquals("ACTION_REFERE_ADS_CLICK Bundle[{appName=Two, lang=en}]",
                    ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
            assertEquals(Uri.parse("market://details?id=com.example.two"), shadowOf(home).getNextStartedActivity().getData());
        }
    }
}
