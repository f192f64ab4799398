package app.connect.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Connect feature's settings, in one private preferences file. The put methods answer whether
 * the value was stored; putString(key, null) removes the key.
 */
public class SharedPrefs {

    private static SharedPrefs instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("connect_feature_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public boolean putInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** The overlay's position as "x,y", e.g. "0,-340". */
    public void saveWidgetPosition(String position) {
        putString("widget_position", position);
    }

    public String getWidgetPosition() {
        return getString("widget_position", null);
    }
}
