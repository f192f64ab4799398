// Stand-in for the Flutter engine's Android embedding (not the real engine): messages go
// in-process by channel name, with no codec.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import io.flutter.plugin.common.PluginRegistry;
import java.util.LinkedHashSet;
import java.util.Set;

/** The activity attached to an engine, and the listeners for its new intents. */
public class ActivityPluginBinding {
    private final Activity activity;
    private final Set<PluginRegistry.NewIntentListener> newIntentListeners = new LinkedHashSet<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Adds a listener for new intents; adding one twice keeps it once. */
    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    /** Hands intent to every listener; returns true if any handled it. */
    public boolean onNewIntent(Intent intent) {
        boolean handled = false;
        for (PluginRegistry.NewIntentListener listener : new LinkedHashSet<>(newIntentListeners)) {
            handled = listener.onNewIntent(intent) || handled;
        }
        return handled;
    }
}
