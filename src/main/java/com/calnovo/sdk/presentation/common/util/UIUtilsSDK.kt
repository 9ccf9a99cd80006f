/*
 * Reads the device's orientation and smallest width from its configuration and turns them into the
 * reader's device type and orientation strings.
 */
package com.calnovo.sdk.presentation.common.util

import android.content.Context
import android.content.res.Configuration

object UIUtilsSDK {

    @JvmStatic
    fun getOrientation(context: Context): Int = context.resources.configuration.orientation

    @JvmStatic
    fun isLandscape(context: Context) = getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE

    /** A tablet is a device whose smallest width is 600dp or more. */
    @JvmStatic
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * A null context yields phone here and portrait below. Square or undefined orientations also
     * give portrait.
     */
    @JvmStatic
    fun getReaderDeviceType(context: Context?) = if (context != null && isTablet(context)) "tablet" else "phone"

    @JvmStatic
    fun getReaderOrientation(context: Context?) = if (context != null && isLandscape(context)) "landscape" else "portrait"
}
