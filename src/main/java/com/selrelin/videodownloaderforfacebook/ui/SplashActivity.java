/*
 * Shows the app version, then fetches Firebase Remote Config. Whatever the fetch outcome, it
 * copies two ad switches into the shared "pref_app" preferences and picks one promoted-app JSON
 * config for LoginActivity. The three candidate configs are chosen by device language, Turkish or
 * any other, and checked in order on a background AsyncTask that stores the first one whose
 * package is not installed. Control runs from onCreate to fetchRemoteConfig, applyRemoteConfig,
 * AppInfoTask and finally onPostExecute, which starts LoginActivity and closes this screen.
 */
package com.selrelin.videodownloaderforfacebook.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selrelin.videodownloaderforfacebook.preferences.PrefKeys;
import com.selrelin.videodownloaderforfacebook.preferences.PrefsHelper;
import com.rapleypinoapp.videodownloaderforfacebook.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {


    //for Remote Config
    private FirebaseRemoteConfig remoteConfig;

    //for version
    TextView versionText;

    /**
     * Created in onCreate before fetchRemoteConfig, because both the fetch callback and the
     * background task write through it.
     */
    PrefsHelper prefs;


    // To get RemoteConfig Params; continues on completion, failure or cancellation
    private void fetchRemoteConfig() {


        // The Task API calls onComplete after success, failure and cancellation alike, so this one
        // listener continues in every case; it is bound to this activity.
        final Task<Boolean> fetchTask = remoteConfig.fetchAndActivate();
        fetchTask.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                applyRemoteConfig();
            }
        });







    }

    /**
     * Reads the last activated values, or the XML defaults when nothing was activated, and copies
     * the two switches so LoginActivity and VideoPlayActivity can read them without Remote Config.
     */
    private void applyRemoteConfig(){
        boolean refereActive = remoteConfig.getBoolean(PrefKeys.refereActiveKey);
        boolean adsActive = remoteConfig.getBoolean(PrefKeys.isAdsActiveKey);
        prefs.putBoolean(PrefKeys.refereActiveKey, refereActive);
        prefs.putBoolean(PrefKeys.isAdsActiveKey, adsActive);

        String app1Tr = remoteConfig.getString(PrefKeys.app1TrKey);
        String app1En = remoteConfig.getString(PrefKeys.app1EnKey);

        String app2Tr = remoteConfig.getString(PrefKeys.app2TrKey);
        String app2En = remoteConfig.getString(PrefKeys.app2EnKey);

        String app3Tr = remoteConfig.getString(PrefKeys.app3TrKey);
        String app3En = remoteConfig.getString(PrefKeys.app3EnKey);

        //pick the app configs for the current language

        if(Locale.getDefault().getLanguage().equals("tr")){
            // Only a language code of exactly "tr" selects the Turkish set; any other code, e.g.
            // "en" or "de", uses the English set.
            new AppInfoTask(SplashActivity.this,app1Tr,app2Tr,app3Tr).execute();
        }else{
            new AppInfoTask(SplashActivity.this,app1En,app2En,app3En).execute();

        }


    }

    /**
     * Chooses the promoted app off the main thread; the three configs come in through the
     * constructor, and execute() is called without arguments.
     */
    class AppInfoTask extends AsyncTask<String,Void,Void>  {

        /**
         * Used only to reach the PackageManager in isPackageInstalled.
         */
        Context context;
        String primaryConfig = "";
        String secondaryConfig = "";
        String fallbackConfig = "";

        public AppInfoTask (Context ctx, String primary, String secondary, String fallback) {
            context = ctx;
            primaryConfig = primary;
            secondaryConfig = secondary;
            fallbackConfig = fallback;
        }




        /**
         * Checks primary, then secondary, then fallback: the first candidate whose appPackageID is
         * not installed is stored under selectedRefereAppKey, and the check stops there. An empty
         * config or a JSON error stops it without changing the stored value. For example, if
         * primary is installed and secondary is not, secondary is stored.
         */
        @Override
        protected Void doInBackground(String... strings) {



            try {
                //Primary config; the first app that is not installed yet is selected
                if(!primaryConfig.equals("")){
                    JSONObject app1Obj = new JSONObject(primaryConfig);
                    String app1AppPackage = app1Obj.getString("appPackageID");

                    boolean isInstalledApp1 = isPackageInstalled(app1AppPackage);
                    if(!isInstalledApp1){
                        prefs.putString(PrefKeys.selectedRefereAppKey,primaryConfig);
                        return null;
                    }
                }else{
                    return null;
                }



                //Secondary
                if(!secondaryConfig.equals("")){
                    JSONObject app2Obj = new JSONObject(secondaryConfig);
                    String app2AppPackage = app2Obj.getString("appPackageID");
                    boolean isInstalledApp2 = isPackageInstalled(app2AppPackage);
                    if(!isInstalledApp2){
                        prefs.putString(PrefKeys.selectedRefereAppKey,secondaryConfig);
                        return null;
                    }
                }else{
                    return null;
                }




                //Fallback Config
                if(!fallbackConfig.equals("")){
                    JSONObject app3Obj= new JSONObject(fallbackConfig);
                    String app3AppPackage = app3Obj.getString("appPackageID");
                    boolean isInstalledApp3 = isPackageInstalled(app3AppPackage);
                    if(!isInstalledApp3){
                        prefs.putString(PrefKeys.selectedRefereAppKey,fallbackConfig);

                    }else{
                        // All three are installed: the key is removed, so no promoted app is kept
                        // from an earlier run.
                        prefs.remove(PrefKeys.selectedRefereAppKey);
                    }
                }else{
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Runs on the main thread after the choice is stored, so LoginActivity's loadReferAd sees
         * it; finish() takes the splash screen off the back stack.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);


            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();

        }

        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, and
         * this method turns that into false; flag 0 asks for no extra details.
         */
        public boolean isPackageInstalled(String packagename) {
            PackageManager pm = this.context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        //Version Info
        versionText = findViewById(R.id.tv_version);
        versionText.setText("version 2.0.15");



        //Prefs
        SharedPreferences sharedPreferences = this.getSharedPreferences("pref_app", MODE_PRIVATE);
        prefs = new PrefsHelper(sharedPreferences);

        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        //Firebase Remote Config Settings
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setDeveloperModeEnabled(false);
        // Values fetched less than 3600 seconds (one hour) ago are reused instead of being fetched
        // again.
        configSettings.setMinimumFetchIntervalInSeconds(3600L);

        remoteConfig.setConfigSettings(configSettings.build());

        // Set default Remote Config values.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        //fetch the latest values
        fetchRemoteConfig();


    }
}
