/*
 * Reads and writes the private "tracking" preferences file, so every instance, in any component,
 * sees the same stored values. Missing keys read as "" or false, which is why IPTracker always
 * gets a string to encode.
 */
package com.ralsanix.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    private final SharedPreferences preferences;

    public SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously.
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

}
