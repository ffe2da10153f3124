/*
 * Stand-in for the DPreference library (me.dozen.dpreference.DPreference), which no package
 * registry reachable here serves. It keeps the library's names and behaviour for the members the
 * app calls: typed get/set of one named preference file. The library shares values between
 * processes through a content provider; this replacement keeps them in the app's
 * SharedPreferences of the same name, which is all a single-process app needs.
 */
package me.dozen.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class DPreference {

    private final SharedPreferences preferences;

    public DPreference(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Like SharedPreferences, a key stored with another type throws ClassCastException.
     */
    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getPrefInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getPrefLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
