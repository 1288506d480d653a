/*
 * Tests LoginActivity through its saved preferences, dialogs, ads, referral card and buttons.
 * Robolectric shadows stand in for the connectivity manager, permissions and the package manager.
 * Results are read from shadow logs, toasts and started intents, and each test sets the
 * preferences it needs before calling start().
 */
package com.selrelin.videodownloaderforfacebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rapleypinoapp.videodownloaderforfacebook.R;
import com.selrelin.videodownloaderforfacebook.Served;
import com.selrelin.videodownloaderforfacebook.Wait;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads for its consent, ads and referral flags.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pref_app", Context.MODE_PRIVATE);

    private LoginActivity start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.until(() -> true);
        return login;
    }

    /** Lets only the https store page open, as on a device without the store app. */
    private static void onlyWebPagesOpen(Application app, String packageId) {
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The market: intent therefore fails and only the https page
        // registered below can open.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)), browser);
    }

    private static List<ShadowLog.LogItem> adMobLogs() {
        return ShadowLog.getLogsForTag("AdMob");
    }

    /** Starts Login with consent UNKNOWN and chooses the form's item: 0 personalized, 1 not. */
    private void chooseConsent(int item) throws Exception {
        start();
        // Waits for the consent form, which is only shown while consent is unknown.
        AlertDialog form = Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(form.isShowing());
        shadowOf(form).clickOnItem(item);
    }

    /** The form's choice gives the npa flag, and the next start's consent answer gives it again. */
    private void consentChosenInTheFormIsStoredAndAnsweredOnTheNextStart(boolean npa) throws Exception {
        chooseConsent(npa ? 1 : 0);
        // The default is the opposite value, so the check fails if the choice was not stored.
        assertEquals(npa, prefs.getBoolean("npa", !npa));

        // Stores the wrong value, so only the next start's consent answer can put the right one
        // back.
        prefs.edit().putBoolean("npa", !npa).commit();
        ShadowAlertDialog.reset();
        start();
        assertEquals(npa, prefs.getBoolean("npa", !npa));
        // Once consent is known, no form is shown again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nonPersonalizedConsentSetsTheNpaFlag() throws Exception {
        consentChosenInTheFormIsStoredAndAnsweredOnTheNextStart(true);
    }

    @Test
    public void personalizedConsentClearsTheNpaFlag() throws Exception {
        consentChosenInTheFormIsStoredAndAnsweredOnTheNextStart(false);
    }

    @Test
    public void facebookBannerErrorFallsBackToAdMobWithNpaExtras() throws Exception {
        // Item 1 is non-personalized, which sets npa.
        chooseConsent(1);
        ShadowLog.clear();
        LoginActivity login = start();
        ViewGroup container = login.findViewById(R.id.facebook_banner_container);
        // The Facebook banner view is added but its container is hidden after its error, and the
        // AdMob banner shows instead.
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.adView).getVisibility());
        // The AdMob request carries npa=1 in the AdMobAdapter extras.
        assertEquals("banner request {AdMobAdapter=Bundle[{npa=1}]}", adMobLogs().get(0).msg);
    }

    @Test
    public void noAdIsRequestedOfflineOrWhenAdsAreOff() throws Exception {
        // With ads switched off, no Facebook banner is added.
        prefs.edit().putBoolean("isAdsActive", false).commit();
        LoginActivity login = start();
        assertEquals(0, ((ViewGroup) login.findViewById(R.id.facebook_banner_container)).getChildCount());

        prefs.edit().putBoolean("isAdsActive", true).commit();
        // A null active network means offline, and then no ad of either kind is requested.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login = start();
        assertEquals(0, ((ViewGroup) login.findViewById(R.id.facebook_banner_container)).getChildCount());
        assertEquals(View.GONE, login.findViewById(R.id.adView).getVisibility());
        assertTrue(adMobLogs().isEmpty());
    }

    @Test
    public void referralCardShowsTheChosenAppAndOpensItsStorePage() throws Exception {
        try (Served served = new Served(Served.png())) {
            prefs.edit().putBoolean("refere_active", true).putString("selectedRefereApp",
                    "{\"appName\":\"<b>Two</b>\",\"appDesc\":\"Second <i>app</i>\",\"appImageURL\":\""
                            + served.url("/file") + "\",\"appPackageID\":\"com.example.two\"}").commit();
            final LoginActivity login = start();
            View card = login.findViewById(R.id.card_refere_ads_area);
            // Gives the card's entry animation time to start before it is counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(1, shadowOf(card).getAnimations().size());
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals("Two", ((TextView) login.findViewById(R.id.tv_app_name)).getText().toString());
            assertEquals("Second app", ((TextView) login.findViewById(R.id.tv_app_desc)).getText().toString());
            // Waits until the logo fetched from the local server has been set.
            Wait.until(() -> ((ImageView) login.findViewById(R.id.img_app_logo)).getDrawable());

            login.findViewById(R.id.relative_refere_ads_area).performClick();
            ShadowLog.LogItem event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0);
            // The analytics event keeps the raw name, markup included.
            assertEquals("ACTION_REFERE_ADS_CLICK Bundle[{appName=<b>Two</b>, lang=en}]", event.msg);
            // With nothing stopping it, the market: store link opens first.
            assertEquals(Uri.parse("market://details?id=com.example.two"), shadowOf(login).getNextStartedActivity().getData());

            onlyWebPagesOpen(app, "com.example.two");
            // With the market: link unable to open, the same click falls back to the https store
            // page.
            login.findViewById(R.id.relative_refere_ads_area).performClick();
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.two"),
                    shadowOf(login).getNextStartedActivity().getData());
        }
    }

    @Test
    public void referralCardHiddenWhenSwitchedOffOrMalformed() throws Exception {
        String app = "{\"appName\":\"a\",\"appDesc\":\"d\",\"appImageURL\":\"http://127.0.0.1:9/x\",\"appPackageID\":\"p\"}";
        // With the switch off, the card stays hidden even when the app data is valid.
        prefs.edit().putBoolean("refere_active", false).putString("selectedRefereApp", app).commit();
        assertEquals(View.GONE, start().findViewById(R.id.card_refere_ads_area).getVisibility());

        // Truncated JSON that cannot be parsed hides the card and sets no click listener.
        prefs.edit().putBoolean("refere_active", true).putString("selectedRefereApp", "{\"appName\":").commit();
        LoginActivity login = start();
        assertEquals(View.GONE, login.findViewById(R.id.card_refere_ads_area).getVisibility());
        assertFalse(login.findViewById(R.id.relative_refere_ads_area).hasOnClickListeners());
    }

    @Test
    public void enterOpensHomeWhenStoragePermissionIsGranted() throws Exception {
        // Already granted, so Enter goes straight to Home without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = start();
        login.findViewById(R.id.relative_login).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterAsksForStoragePermissionAndFollowsTheAnswer() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.relative_login).performClick();
        // The permission request shows up as a started activity carrying this action, with request
        // code 2020.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(2020, shadowOf(login).getLastRequestedPermission().requestCode);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial shows the toast and does not open Home.
        login.onRequestPermissionsResult(2020, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getText(R.string.toast_permission_needed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A later grant with the same request code opens Home.
        login.onRequestPermissionsResult(2020, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensThisAppsStorePageAndShareSendsTheLink() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.btn_google_play).performClick();
        // Rate opens this app's own store page through market:.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(login).getNextStartedActivity().getData());

        login.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the app name, a blank-looking line and then the https store link.
        assertEquals("Video Downloader for Facebook\n \nhttps://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Once market: cannot open, Rate falls back to the https page.
        onlyWebPagesOpen(app, app.getPackageName());
        login.findViewById(R.id.btn_google_play).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()),
                shadowOf(login).getNextStartedActivity().getData());
    }
}
