package com.dordatix.autoprofile.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import c.e.a.b_2
import c.e.a.i_2
import c.e.a.n.o.a0.e_2
import c.e.a.n.o.j_2
import c.e.a.n.q.d.f_2
import com.dordatix.autoprofile.R
import java.security.MessageDigest
import java.util.concurrent.ExecutionException

fun ImageView.loadImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, sizeDp: Int, useFitableImage: Boolean = true, convertDp: Boolean = true, animate: Boolean = true, circleCrop: Boolean = false) {
    var image: String? = imageUrl
    // A null or empty URL returns before any request is built, so the view keeps whatever it
    // showed.
    if (TextUtils.isEmpty(imageUrl)) return
    var requestBuilder: i_2<Drawable>
    if (useFitableImage) {
        // sizeDp is converted to pixels unless convertDp is false, in which case it is passed on
        // as pixels unchanged.
        image = AppUtils.getFitableImage(imageUrl, if (convertDp) AppUtils.dpToPx(sizeDp) else sizeDp)
    }
    requestBuilder = b_2.d(context).a(image)
    if (circleCrop) {
        requestBuilder.a(object : f_2() {
            override fun transform(
                pool: e_2,
                toTransform: Bitmap,
                outWidth: Int,
                outHeight: Int
            ): Bitmap {
                return AppUtils.circleCrop(pool, toTransform)
            }

            override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
        })
    }
    if (!animate) requestBuilder.c()

    requestBuilder
        .c(placeholderRes)
        .a(errorRes)
        .a(j_2.c_4)
        .a(this)
}

fun ImageView.loadRoundTransformedImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, animate: Boolean) {
    // Size 0 is harmless here because useFitableImage is false, so the URL goes through as given.
    loadImage(imageUrl, placeholderRes, errorRes, 0, useFitableImage = false, convertDp = false, animate = animate, circleCrop = true)
}

fun ImageView.loadRoundTransformedImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, sizeDp: Int, animate: Boolean) {
    // sizeDp is treated as dp and converted before the URL is fitted.
    loadImage(imageUrl, placeholderRes, errorRes, sizeDp, useFitableImage = true, convertDp = true, animate = animate, circleCrop = true)
}

fun ImageView.loadImage(imageUrl: String?, sizeDp: Int) {
    // Placeholder and error image are both default_album_art.
    loadImage(imageUrl, R.drawable.default_album_art, R.drawable.default_album_art, sizeDp, useFitableImage = true, convertDp = true, animate = true, circleCrop = false)
}

/**
 * A call with only a URL and size resolves to the overload above, which needs no defaults; this
 * one is reached only when convertDp is passed.
 */
fun ImageView.loadImage(imageUrl: String?, sizeDp: Int, convertDp: Boolean = true) {
    loadImage(imageUrl, R.drawable.default_album_art, R.drawable.default_album_art, sizeDp, useFitableImage = true, convertDp = convertDp, animate = true, circleCrop = false)
}

fun ImageView.loadImage(imageUrl: String?, placeholderRes: Int, errorRes: Int, sizeDp: Int, convertDp: Boolean = true) {
    loadImage(imageUrl, placeholderRes, errorRes, sizeDp, useFitableImage = true, convertDp = convertDp, animate = true, circleCrop = false)
}

fun ImageView.loadCircularImage(imageUrl: String?, imageSize: Int, factor: Float) {
    if (TextUtils.isEmpty(imageUrl)) return
    // imageSize is in dp and converted to pixels before the URL is fitted.
    val image = AppUtils.getFitableImage(imageUrl, AppUtils.dpToPx(imageSize))
    b_2.d(context)
        .a()
        .a(image)
        .b()
        .c(R.drawable.default_album_art)
        .a(R.drawable.default_album_art)
        .a(j_2.c_4)
        .a(object : c.e.a.r.l.c_2<Bitmap?>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: c.e.a.r.m.b_2<in Bitmap?>?) {
            }
        })
}

fun ImageView.loadCircularImage(imageUrl: String?, imageSize: Int, callback: ImageLoaderCallback) {
    if (TextUtils.isEmpty(imageUrl)) return
    val image = AppUtils.getFitableImage(imageUrl, AppUtils.dpToPx(imageSize))
    b_2.d(context)
        .a()
        .a(image)
        .b()
        .c(R.drawable.default_album_art)
        .a(R.drawable.default_album_art)
        .a(j_2.c_4)
        .a(object : c.e.a.r.l.c_2<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, transition: c.e.a.r.m.b_2<in Bitmap?>?) {
                // The callback fires only when a bitmap arrives; a cleared load reports nothing.
                callback.onResourceReady(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
}

/**
 * Returns null for an empty URL or null context, and when loading throws ExecutionException or
 * InterruptedException.
 */
fun getBitmap(context: Context?, imageUrl: String?): Bitmap? {
    if (TextUtils.isEmpty(imageUrl)) return null
    var bitmap: Bitmap? = null
    if (context == null) return null
    try {
        bitmap = b_2.d(context).a().a(imageUrl)
            .b()
            .c(R.drawable.default_album_art)
            .a(R.drawable.default_album_art)
            .a(j_2.c_4)
            .c(Int.MIN_VALUE, Int.MIN_VALUE)
            .get()
    } catch (e: ExecutionException) {
        return bitmap
    } catch (e: InterruptedException) {
    }
    return bitmap
}

fun ImageView.loadImage(resId: Int): c.e.a.r.l.i_2<ImageView, Drawable> {
    return b_2.d(context).a(resId).a(j_2.c_4).a(this)
}

fun <T> List<T>.trimList(count: Int): List<T> {
    // Returns the same list when empty or when count is at least size; otherwise a subList view of
    // the first count items, e.g. size 5, count 3 gives items 0 to 2. A negative count makes
    // subList throw.
    if (isEmpty() or (count >= size))
        return this
    return subList(0, count)
}
