/*
 * Wraps one SharedPreferences instance: writes go through apply, so they reach disk asynchronously
 * but later reads see them at once, and reads fall back to false or an empty string when the
 * wrapped instance is null.
 */
package com.selrelin.videodownloaderforfacebook.preferences;

import android.content.SharedPreferences;

public class PrefsHelper {

    SharedPreferences prefs;

    public PrefsHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Writes have no null check, so they need a non-null prefs.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        if (prefs == null)
            return false;
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (prefs == null)
            return false;
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        if (prefs == null)
            return "";
        return prefs.getString(key, "");

    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
