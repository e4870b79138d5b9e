/*
 * Static helpers that open the same private SharedPreferences file on each call and read or write
 * a single key.
 */
package com.bratelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the Constants.PREFERENCES_NAME preference file.
 */
public class PreferencesHandler {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        // A key that was never set reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting a failure.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Gives "" when the key was never set.
     */
    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        // Removes every key in this file, so later reads return their defaults.
        getPreferences(context).edit().clear().apply();
    }
}
