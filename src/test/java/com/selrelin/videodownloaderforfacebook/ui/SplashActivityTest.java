/*
 * Robolectric tests that start the app from its launcher intent and check what SplashActivity
 * leaves behind: the activity it opens next, and the flags and referral app it writes to pref_app.
 * The remote config is served by writing JSON to a temp file whose URI goes into the
 * remoteconfig.url system property, which the FirebaseRemoteConfig stub reads. Without that
 * property the fetch fails and the defaults apply. install() fakes installed packages so the
 * referral choice skips them, and restore() undoes the property and default locale after each
 * test.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;

import com.rapleypinoapp.videodownloaderforfacebook.R;
import com.selrelin.videodownloaderforfacebook.App;
import com.selrelin.videodownloaderforfacebook.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the app writes; Robolectric gives each test a fresh
     * application, so it starts empty.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
    /**
     * Saved so restore() can undo a test's Locale change.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // System properties outlive a test, so a config URL left set would feed the next test's
        // fetch.
        System.clearProperty("remoteconfig.url");
        Locale.setDefault(locale);
    }

    /** Starts the launcher activity as Android does and returns the activity it opens. */
    private Intent launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This proves the manifest makes SplashActivity the launcher, not only that the class can
        // start.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Tied to the app's version name, so this assertion changes with every release.
        assertEquals("version 2.0.15", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // The next activity is started later, not during setup, so this polls for it.
        Intent next = Wait.until(() -> shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // The sleep and a further wait give a duplicate start time to appear before checking that
        // none did.
        Thread.sleep(200);
        Wait.until(() -> true);
        assertNull("Login is opened once", shadowOf(splash).getNextStartedActivity());
        return next;
    }

    /**
     * Builds one referral app entry as a JSON string. The tests compare the stored
     * selectedRefereApp with it as text, so the field order must match.
     */
    private static String config(String name, String packageId) {
        return "{\"appName\":\"" + name + "\",\"appDesc\":\"d\",\"appImageURL\":\"http://127.0.0.1/x.png\",\"appPackageID\":\"" + packageId + "\"}";
    }

    /**
     * Takes alternating keys and values, so the length must be even: ("isAdsActive", "false")
     * gives {"isAdsActive":"false"}. Every value is stored as a string, and the stub's getBoolean
     * parses it.
     */
    private void serveConfig(String... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The stub opens any URL, so a file: URI avoids running a server.
        File file = File.createTempFile("remote", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        System.setProperty("remoteconfig.url", file.toURI().toString());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow PackageManager then reports this package as installed, which is what the
        // referral choice checks.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void launcherStartsTheAppWithDefaultsAndReachesLoginWithoutConfigServer() throws Exception {
        // The manifest's application class must be App, and it must have enabled vector drawables
        // from resources by the time the app is up.
        assertTrue(app instanceof App);
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
        Intent next = launch();
        // No remoteconfig.url is set, so the fetch fails and the defaults apply: ads and referral
        // on, and no referral app chosen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getBoolean("isAdsActive", false));
        assertTrue(prefs.getBoolean("refere_active", false));
        assertFalse(prefs.contains("selectedRefereApp"));
    }

    @Test
    public void fetchedConfigStoresFlagsAndFirstReferralAppNotInstalled() throws Exception {
        // In the default English locale only the EN keys count. app1EN is installed below, so
        // app2EN, the first entry not installed, must be chosen; app3EN is never reached.
        serveConfig("isAdsActive", "false", "refere_active", "true",
                "app1EN", config("One", "com.example.one"), "app2EN", config("Two", "com.example.two"),
                "app3EN", config("Three", "com.example.three"), "app1TR", config("Bir", "com.example.bir"));
        install("com.example.one");
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The config's false must override the default true.
        assertFalse(prefs.getBoolean("isAdsActive", true));
        assertTrue(prefs.getBoolean("refere_active", false));
        assertEquals(config("Two", "com.example.two"), prefs.getString("selectedRefereApp", null));
    }

    @Test
    public void referralChoiceFollowsLanguageAndIsClearedWhenAllAreInstalled() throws Exception {
        // A Turkish default locale makes the app read the TR keys, so app1TR wins over app1EN.
        Locale.setDefault(new Locale("tr", "TR"));
        serveConfig("app1TR", config("Bir", "com.example.bir"), "app1EN", config("One", "com.example.one"));
        launch();
        assertEquals(config("Bir", "com.example.bir"), prefs.getString("selectedRefereApp", null));

        // Second launch: all three TR apps are installed, so nothing is left to suggest and the
        // first launch's stored choice must be removed.
        serveConfig("app1TR", config("Bir", "com.example.bir"), "app2TR", config("Iki", "com.example.iki"),
                "app3TR", config("Uc", "com.example.uc"));
        install("com.example.bir");
        install("com.example.iki");
        install("com.example.uc");
        launch();
        assertFalse(prefs.contains("selectedRefereApp"));
    }
}
