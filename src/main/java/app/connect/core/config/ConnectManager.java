package app.connect.core.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.connect.feature.ConnectFeaturePlugin;

/**
 * Switches the feature on and off and hands tracked events to the plugin. The call receiver stays
 * in the manifest and does nothing while the feature is off.
 */
public final class ConnectManager {

    private static final String KEY_STARTED = "connect_feature_started";

    private ConnectManager() {
    }

    public static void start(Context context) {
        SharedPrefs.getInstance(context).putBoolean(KEY_STARTED, true);
    }

    public static void stop(Context context) {
        SharedPrefs.getInstance(context).putBoolean(KEY_STARTED, false);
    }

    public static boolean isStarted(Context context) {
        return SharedPrefs.getInstance(context).getBoolean(KEY_STARTED, false);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Sent to Dart, or stored until an engine is attached. */
    public static void trackEvent(Context context, int eventName, Map<String, ?> attributes) {
        ConnectFeaturePlugin.sendAnalyticsEvent(context, eventName, new HashMap<String, Object>(attributes));
    }
}
