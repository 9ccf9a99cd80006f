/*
 * Loads images into an ImageView through Glide, from either a remote URL or a local file. Every
 * request shares one set of options: the same placeholder drawable for loading and error, plus the
 * caller's bitmap transformations. Remote loads either fetch only the sized rendition, or fetch
 * the full image while showing the sized rendition as its thumbnail. An empty URL is only logged.
 */
package image.loading

import android.util.Log
import android.webkit.URLUtil
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.ten.carcraftmag.R
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Warnings are logged under the ImageView class name.
 */
private val TAG = ImageView::class.java.simpleName

// Adds the w/h query parameters asking for a 450x675 rendition; empty for an invalid URL
private fun buildSizedUrl(url: String): String {
    if (URLUtil.isValidUrl(url))
        return url.toHttpUrlOrNull()?.let {
            it.newBuilder()
                .addQueryParameter("w", "450")
                .addQueryParameter("h", "675")
                .build()
            .toString()
        } ?: ""
    return ""
}

private fun buildRequestOptions(transformations: Array<out BitmapTransformation>): RequestOptions {
    // The same drawable shows while loading and after a failure.
    val options = RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
    // The transformations passed in are applied together, in the given order.
    return options.transform(*transformations)
}

// Loads only the sized image, or else the full image with the sized one as thumbnail
@JvmOverloads
fun ImageView.loadRemoteSource(
    url: String,
    vararg transformations: BitmapTransformation,
    useBackgroundMode: Boolean = true
) {
    // The vararg comes before the default flag, so Kotlin callers must pass useBackgroundMode by
    // name; @JvmOverloads gives Java callers an overload without it.
    if(url.isNotEmpty()) {
        if(useBackgroundMode) {
            Glide.with(context)
                .load(buildSizedUrl(url))
                .apply(buildRequestOptions(transformations))
                .transition(DrawableTransitionOptions())
                .into(this)
        } else {
            // The full request and its sized thumbnail carry identical options, so the placeholder
            // and transformations match until the full image replaces the thumbnail.
            Glide.with(context)
                .load(url)
                .apply(buildRequestOptions(transformations))
                .transition(DrawableTransitionOptions())
                .thumbnail(
                    Glide.with(context)
                        .load(buildSizedUrl(url))
                        .apply(buildRequestOptions(transformations))
                        .transition(DrawableTransitionOptions())
                )
                .into(this)
        }
    } else {
        // Nothing is loaded, so the view keeps whatever it showed before.
        Log.w(TAG, "Unable to load Remote resource (URL is EMPTY)")
    }
}

/**
 * Local files get no resizing, only the shared placeholder and transformations.
 */
fun ImageView.loadLocalSource(file: File, vararg transformations: BitmapTransformation) {
    Glide.with(context)
        .load(file)
        .apply(buildRequestOptions(transformations))
        .transition(DrawableTransitionOptions())
        .into(this)
}
