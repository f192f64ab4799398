/*
 * Glide-based image loading for ImageView, plus two small utilities. Most overloads pass into the
 * full loadImage. It may rewrite the URL through AppUtils.getSizedUrl, may circle-crop through
 * AppUtils.circleCrop, and then loads into the view with a placeholder, an error image and DATA
 * disk caching. The circular variants decode a Bitmap and give it to a custom target instead of
 * the view. getBitmap loads synchronously, and trimList caps a list's length.
 */
package com.dordatix.autoprofile.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import app.image.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dordatix.autoprofile.R
import java.security.MessageDigest
import java.util.concurrent.ExecutionException

fun ImageView.loadImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, sizeDp: Int, useFitableImage: Boolean = true, convertDp: Boolean = true, animate: Boolean = true, circleCrop: Boolean = false) {
    var image: String? = imageUrl
    // A null or empty URL returns before any request is built, so the view keeps what it showed
    // before and no placeholder is set.
    if (TextUtils.isEmpty(imageUrl)) return
    val requestBuilder: RequestBuilder<Drawable>
    if (useFitableImage) {
        // With convertDp the size first goes through AppUtils.scaleSize; otherwise sizeDp is
        // passed to getSizedUrl as it is.
        image = AppUtils.getSizedUrl(imageUrl, if (convertDp) AppUtils.scaleSize(sizeDp) else sizeDp)
    }
    requestBuilder = Glide.with(context).load(image)
    if (circleCrop) {
        // The crop runs in a custom transformation that hands Glide's bitmap pool and the decoded
        // bitmap to AppUtils.circleCrop.
        requestBuilder.transform(object : BitmapTransformation() {
            override fun transform(
                pool: BitmapPool,
                toTransform: Bitmap,
                outWidth: Int,
                outHeight: Int
            ): Bitmap {
                return AppUtils.circleCrop(pool, toTransform)
            }

            override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
        })
    }
    if (!animate) requestBuilder.dontAnimate()

    requestBuilder
        .placeholder(placeholderRes)
        .error(errorRes)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(this)
}

fun ImageView.loadRoundTransformedImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, animate: Boolean) {
    // With sizing turned off the URL is loaded unchanged, so the zero size passed here never
    // reaches getSizedUrl.
    loadImage(imageUrl, placeholderRes, errorRes, 0, useFitableImage = false, convertDp = false, animate = animate, circleCrop = true)
}

fun ImageView.loadRoundTransformedImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, sizeDp: Int, animate: Boolean) {
    loadImage(imageUrl, placeholderRes, errorRes, sizeDp, useFitableImage = true, convertDp = true, animate = animate, circleCrop = true)
}

fun ImageView.loadImage(imageUrl: String?, sizeDp: Int) {
    loadImage(imageUrl, R.drawable.default_album_art, R.drawable.default_album_art, sizeDp, useFitableImage = true, convertDp = true, animate = true, circleCrop = false)
}

fun ImageView.loadImage(imageUrl: String?, sizeDp: Int, convertDp: Boolean = true) {
    loadImage(imageUrl, R.drawable.default_album_art, R.drawable.default_album_art, sizeDp, useFitableImage = true, convertDp = convertDp, animate = true, circleCrop = false)
}

fun ImageView.loadImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, sizeDp: Int, convertDp: Boolean = true) {
    loadImage(imageUrl, placeholderRes, errorRes, sizeDp, useFitableImage = true, convertDp = convertDp, animate = true, circleCrop = false)
}

fun ImageView.loadCircularImage(imageUrl: String?, imageSize: Int, factor: Float) {
    if (TextUtils.isEmpty(imageUrl)) return
    // Unlike loadImage, this always resizes the URL, with imageSize scaled through
    // AppUtils.scaleSize.
    val image = AppUtils.getSizedUrl(imageUrl, AppUtils.scaleSize(imageSize))
    Glide.with(context)
        .asBitmap()
        .load(image)
        .circleCrop()
        .placeholder(R.drawable.default_album_art)
        .error(R.drawable.default_album_art)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(object : CustomTarget<Bitmap?>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
            }
        })
}

/**
 * The circle-cropped bitmap goes to callback.onResourceReady rather than into the view, whose
 * context only scopes the request. The callback hears nothing when the load fails or is cleared.
 */
fun ImageView.loadCircularImage(imageUrl: String?, imageSize: Int, callback: ImageLoaderCallback) {
    if (TextUtils.isEmpty(imageUrl)) return
    val image = AppUtils.getSizedUrl(imageUrl, AppUtils.scaleSize(imageSize))
    Glide.with(context)
        .asBitmap()
        .load(image)
        .circleCrop()
        .placeholder(R.drawable.default_album_art)
        .error(R.drawable.default_album_art)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(object : CustomTarget<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                callback.onResourceReady(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
}

/**
 * Blocks the calling thread until Glide finishes, so it must run off the main thread.
 * Int.MIN_VALUE on both sides is Glide's SIZE_ORIGINAL, which asks for the source's own
 * dimensions.
 */
fun getBitmap(context: Context?, imageUrl: String?): Bitmap? {
    if (TextUtils.isEmpty(imageUrl)) return null
    var bitmap: Bitmap? = null
    if (context == null) return null
    try {
        bitmap = Glide.with(context).asBitmap().load(imageUrl)
            .circleCrop()
            .placeholder(R.drawable.default_album_art)
            .error(R.drawable.default_album_art)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .submit(Int.MIN_VALUE, Int.MIN_VALUE)
            .get()
    } catch (e: ExecutionException) {
        // A failed load arrives as ExecutionException and ends in null.
        return bitmap
    } catch (e: InterruptedException) {
        // The interrupt flag is set again so callers up the stack still see it, and null is
        // returned.
        Thread.currentThread().interrupt()
    }
    return bitmap
}

fun ImageView.loadImage(resId: Int): ViewTarget<ImageView, Drawable> {
    // Returns Glide's target so the caller can later clear or reuse this view's request.
    return Glide.with(context).load(resId).diskCacheStrategy(DiskCacheStrategy.DATA).into(this)
}

fun <T> List<T>.trimList(count: Int): List<T> {
    // A count at or above the size returns this same list. A smaller count returns a subList view
    // of the first count items: for size 5 and count 3 that is items 0 to 2.
    if (isEmpty() or (count >= size))
        return this
    return subList(0, count)
}
