/*
 * Glide helpers for ImageView: the short overload forwards to the full one with resizing and
 * no-animation switched on and circle cropping off. The full one builds a sized URL, adds the
 * optional transforms and loads into the view.
 */
@file:JvmName("ImageLoader")

package app.image

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

fun ImageView.loadImage(
    url: String?, placeholder: Int,
    error: Int, size: Int, appendSize: Boolean
) {
    loadImage(url, placeholder, error, size, true, appendSize, true, false)
}

fun ImageView.loadImage(
    url: String?,
    placeholder: Int,
    error: Int,
    size: Int,
    resize: Boolean,
    appendSize: Boolean,
    dontAnimate: Boolean,
    circle: Boolean
) {
    // A null or empty URL returns without touching the view, so no placeholder or error drawable
    // is set either.
    if (!TextUtils.isEmpty(url)) {
        var reqSize = 0
        if (resize) {
            reqSize = if (appendSize) AppUtils.scaleSize(size) else size
        }
        val imageUrl = if (resize) AppUtils.getSizedUrl(url, reqSize) else url
        val builder = Glide.with(context).load(imageUrl)
        if (circle) {
            builder.transform(object : BitmapTransformation() {
                override fun transform(
                    pool: BitmapPool,
                    toTransform: Bitmap,
                    outWidth: Int,
                    outHeight: Int
                ): Bitmap {
                    return AppUtils.circleCrop(pool, toTransform)
                }

                // Adds nothing to the disk cache key; with DiskCacheStrategy.DATA only the source
                // data is cached on disk.
                override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
            })
        }
        if (dontAnimate) {
            builder.dontAnimate()
        }
        builder.placeholder(placeholder).error(error).diskCacheStrategy(DiskCacheStrategy.DATA).into(this)
    }
}
