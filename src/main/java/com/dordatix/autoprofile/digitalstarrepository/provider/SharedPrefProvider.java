/*
 * Wraps one private SharedPreferences file behind a single instance tied to the application
 * context. Each read or write fetches the preferences from that context. Each write uses commit,
 * so the call blocks until the value is written and returns whether the write succeeded.
 */
package com.dordatix.autoprofile.digitalstarrepository.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugin's preferences, kept in one private file.
 */
public class SharedPrefProvider {

    private static final String PREF_FILE_NAME = "auto_profile_plugin_prefs";

    private static SharedPrefProvider instance;

    private final Context context;

    private SharedPrefProvider(Context context) {
        this.context = context;
    }

    public static synchronized SharedPrefProvider getInstance(Context context) {
        // The instance is rebuilt when the application context differs by identity, so callers
        // never keep one bound to an older context. Only the application context is stored, never
        // an Activity passed in.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPrefProvider(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes use commit rather than apply, so the boolean reflects the disk write; callers such as
     * updateStatus pass it back to Dart.
     */
    public boolean writeSharedIntValue(String key, int value) {
        return getPreferences().edit().putInt(key, value).commit();
    }

    public int readSharedIntValue(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public boolean writeSharedLongValue(String key, long value) {
        return getPreferences().edit().putLong(key, value).commit();
    }

    public long readSharedLongValue(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public boolean writeSharedBooleanValue(String key, boolean value) {
        return getPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean writeSharedStringValue(String key, String value) {
        return getPreferences().edit().putString(key, value).commit();
    }

    /** Returns null when the key is not stored. */
    public String readSharedStringValue(String key) {
        return getPreferences().getString(key, null);
    }

    /** Removes every stored value. */
    public boolean clearAll() {
        return getPreferences().edit().clear().commit();
    }
}
