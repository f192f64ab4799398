package app.ringtone.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.gson.Gson;

import app.ringtone.core.model.RingtoneInfo;

/**
 * Keeps the tune this app set as the device ringtone.
 */
public class RingToneUtils {

    private static final String PREFS_NAME = "ringtone_prefs";
    private static final String KEY_INFO = "set_ringtone_info";
    private static final String KEY_URI = "set_ringtone_uri";

    /**
     * The stored tune while the device ringtone is still the uri this app set, else a RingtoneInfo
     * without a content id. Never null.
     */
    public static RingtoneInfo getDefaultSetRT(Context context) {
        SharedPreferences prefs = prefs(context);
        String json = prefs.getString(KEY_INFO, null);
        String setUri = prefs.getString(KEY_URI, null);
        Uri current = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (json != null && setUri != null && current != null && setUri.equals(current.toString())) {
            return new Gson().fromJson(json, RingtoneInfo.class);
        }
        return new RingtoneInfo();
    }

    /**
     * Stores the tune together with the uri set as the device ringtone.
     */
    static void saveSetRT(Context context, RingtoneInfo info, Uri uri) {
        prefs(context).edit()
                .putString(KEY_INFO, new Gson().toJson(info))
                .putString(KEY_URI, uri.toString())
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
