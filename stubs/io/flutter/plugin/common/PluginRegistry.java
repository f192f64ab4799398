// Stand-in for the Flutter engine's Android embedding (not the real engine): messages go
// in-process by channel name, with no codec.
package io.flutter.plugin.common;

import android.content.Context;
import android.content.Intent;

/** Holds the plugin callback types of the old (v1) embedding. */
public interface PluginRegistry {

    /** What a v1 plugin gets at registration. */
    interface Registrar {
        Context context();

        Context activeContext();

        BinaryMessenger messenger();
    }

    /** Gets the intents the activity receives in onNewIntent. */
    interface NewIntentListener {
        /** Returns true when the listener handled the intent. */
        boolean onNewIntent(Intent intent);
    }
}
