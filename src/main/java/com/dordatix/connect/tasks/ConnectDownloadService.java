/*
 * Started service that drains the pending banner queue on a new thread. It saves each banner's
 * video, image and gif under connect_banners in the files directory, then rewrites that banner's
 * stored JSON with the local paths. An IOException skips the database update for that banner and
 * moves on to the next one.
 */
package com.dordatix.connect.tasks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import app.connect.core.db.AppDatabaseHolder;
import app.connect.core.download.BannerDownloader;
import app.connect.core.model.BannerDto;
import app.image.AppUtils;
import app.image.Logger;

/**
 * Downloads the queued banners' media into the app's files and points each stored banner at its
 * local copy, so that the overlay shows it from the device. Stops itself when done.
 */
public class ConnectDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each banner is changed in place, so an IOException after one download leaves
                // that file saved but the database row unchanged.
                for (BannerDto banner : BannerDownloader.takePending()) {
                    try {
                        if (banner.getVideoUrl() != null) {
                            banner.setVideoUrl(save(banner.getVideoUrl(), banner.getId() + "_video"));
                        }
                        if (banner.getImageUrl() != null) {
                            banner.setImageUrl(save(banner.getImageUrl(), banner.getId() + "_image"));
                        }
                        if (banner.getGifUrl() != null) {
                            banner.setGifUrl(save(banner.getGifUrl(), banner.getId() + "_gif"));
                        }
                        AppDatabaseHolder.getInstance(ConnectDownloadService.this).getDatabase().bannerDao()
                                .updateJson(banner.getId(), new Gson().toJson(banner));
                    } catch (IOException e) {
                        Logger.log("ConnectDownloadService", "Banner " + banner.getId() + " not downloaded: " + e);
                    }
                }
                // stopSelf with this startId stops the service only when no later start has
                // arrived, so a newer batch keeps it running.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    /** The local path of the downloaded media. */
    private String save(String url, String name) throws IOException {
        return AppUtils.download(url, new File(new File(getFilesDir(), "connect_banners"), name)).getAbsolutePath();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
