package com.dordatix.autoprofile.utils;

import android.graphics.Bitmap;

/**
 * Receives the bitmap once an image load finishes.
 */
public interface ImageLoaderCallback {

    void onResourceReady(Bitmap bitmap);
}
