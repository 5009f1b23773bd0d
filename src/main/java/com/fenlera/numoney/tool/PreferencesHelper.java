package com.fenlera.numoney.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store over the app's SharedPreferences. MerchantKami keeps the last device
 * position here under "LAT" and "LON"; the merchant list screens read it back.
 */
public class PreferencesHelper {

    private static final String PREFS_NAME = "numoney_preferences";

    private final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or null when nothing was saved under key.
     */
    public String getPreferences(String key) {
        return preferences.getString(key, null);
    }

    public void savePreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
