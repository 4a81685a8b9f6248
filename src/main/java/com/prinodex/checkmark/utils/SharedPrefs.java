/*
 * Reads and writes boolean flags in the app's default shared preferences, looking the preferences
 * up again on every call.
 */
package com.prinodex.checkmark.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default shared preferences.
 */
public class SharedPrefs {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() saves in the background, but the new value is readable through getBoolean as
        // soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
