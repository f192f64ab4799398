/*
 * Periodic worker that calls ConnectFeaturePlugin.fetchBanners on WorkManager's background thread
 * and returns success once it returns, so a finished run is never retried.
 */
package com.dordatix.connect.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.connect.feature.ConnectFeaturePlugin;

/** The periodic banner refresh that the permission screen schedules. */
public class BannerRefreshWorker extends Worker {

    public BannerRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        ConnectFeaturePlugin.fetchBanners();
        return Result.success();
    }
}
