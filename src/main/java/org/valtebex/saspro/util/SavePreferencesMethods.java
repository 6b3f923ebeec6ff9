/*
 * Each method opens an editor on the default preferences, puts one value under the given key and
 * applies it.
 */
package org.valtebex.saspro.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes single values to the default SharedPreferences, the file every reader of these keys
 * opens with PreferenceManager.getDefaultSharedPreferences.
 */
public class SavePreferencesMethods {

    public void SavePreferencesBoolean(String key, boolean value, Context context) {
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure; a key read back with a getter of another type throws
        // ClassCastException.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public void SavePreferencesString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public void SavePreferencesInteger(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public void SavePreferencesFloat(String key, float value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }
}
