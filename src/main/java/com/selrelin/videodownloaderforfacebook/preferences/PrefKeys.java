/*
 * Names of the SharedPreferences entries; the activities read npaKey and isAdsActiveKey through
 * PrefsHelper from the pref_app file.
 */
package com.selrelin.videodownloaderforfacebook.preferences;

public class PrefKeys {

    /**
     * Boolean; when true, AdMob banner requests carry npa=1.
     */
    public static String npaKey = "npa";
    public static String isAdsActiveKey = "isAdsActive";
    public static String refereActiveKey = "refere_active";
    public static String app1TrKey = "app1TR";
    public static String app2TrKey = "app2TR";
    public static String app3TrKey = "app3TR";
    public static String app1EnKey = "app1EN";
    public static String app2EnKey = "app2EN";
    public static String app3EnKey = "app3EN";
    public static String selectedRefereAppKey = "selectedRefereApp";

}
