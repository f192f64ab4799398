package lib.connect.base.sdk;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/** Sets up WorkManager for the application. */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
        try {
            WorkManager.initialize(context.getApplicationContext(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // WorkManager is set up once per process.
        }
    }
}
