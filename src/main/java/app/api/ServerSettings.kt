package app.api

import android.content.Context

/**
 * Base URLs of the back ends. Each is a string resource holding its default; a system property of
 * the resource's name overrides it (the launcher and the tests point the app at a local server).
 */
object ServerSettings {

    @JvmStatic
    fun url(context: Context, resId: Int): String =
        System.getProperty(context.resources.getResourceEntryName(resId)) ?: context.getString(resId)
}
