/*
 * Wraps one private SharedPreferences file for the player settings: each getter returns the stored
 * value or the caller's default, and each setter writes one key through its own editor.
 */
package com.obdedex.flechliv.Provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (player brightness, volume, speed, quality, gestures), kept in one
 * SharedPreferences file.
 */
public class PrefManager {
    private static final String PREF_NAME = "flechliv_prefs";

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        // ModernPlayerActivityTest opens this same "flechliv_prefs" file to check the gesture
        // switch.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setFloat(String key, float value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putFloat(key, value).apply();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
