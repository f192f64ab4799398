package app.image;

import android.util.Log;

public class Logger {

    /**
     * Debug log line.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
