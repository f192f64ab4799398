package app.image

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import c.e.a.b_2
import c.e.a.n.o.a0.e_2
import c.e.a.n.o.j_2
import c.e.a.n.q.d.f_2
import java.security.MessageDigest

/**
 * Shorter form always resizes, skips animation and never crops to a circle.
 */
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
    // A null or empty url loads nothing and leaves the view's current image in place.
    if (!TextUtils.isEmpty(url)) {
        var reqSize = 0
        if (resize) {
            // Without resize the requested size stays 0 and the url is used as given.
            reqSize = if (appendSize) AppUtils.scaleSize(size) else size
        }
        val imageUrl = if (resize) AppUtils.getSizedUrl(url, reqSize) else url
        val builder = b_2.d(context).a(imageUrl)
        if (circle) {
            builder.a(object : f_2() {
                override fun transform(
                    pool: e_2,
                    toTransform: Bitmap,
                    outWidth: Int,
                    outHeight: Int
                ): Bitmap {
                    return AppUtils.circleCrop(pool, toTransform)
                }

                override fun updateDiskCacheKey(messageDigest: MessageDigest) {                    }
            })
        }
        if (!dontAnimate) {
            builder.c()
        }
        builder.c(placeholder).a(error).a(j_2.c_4).a(this)
    }
}
