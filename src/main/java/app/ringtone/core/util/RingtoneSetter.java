package app.ringtone.core.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.image.AppUtils;
import app.ringtone.core.callback.RingtoneCallback;
import app.ringtone.core.model.RingtoneInfo;

/**
 * Downloads a tune and makes it the device's default ringtone.
 */
public class RingtoneSetter {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RingtoneSetter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Downloads info's download url on a background thread, sets it as the ringtone and stores info;
     * the callback is answered on the main thread. extra is unused (callers pass null).
     */
    public void setRingtone(final RingtoneInfo info, Object extra, final RingtoneCallback callback) {
        final String url = info.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            postError(callback, "Missing download url");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            postError(callback, "No permission to write system settings");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    file = AppUtils.download(url, new File(ringtoneDir(), info.getContentId() + extension(url)));
                } catch (IOException e) {
                    postError(callback, "Download failed: " + e.getMessage());
                    return;
                }
                Uri uri = Uri.fromFile(file);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                RingToneUtils.saveSetRT(context, info, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(info);
                    }
                });
            }
        }).start();
    }

    private File ringtoneDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The extension (with its dot) of the url's last path segment, or "" when it has none. */
    private static String extension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    private void postError(final RingtoneCallback callback, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
