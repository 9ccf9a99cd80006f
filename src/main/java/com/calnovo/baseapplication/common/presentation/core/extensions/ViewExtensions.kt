/*
 * Short helpers that set a view's visibility to gone, visible or invisible.
 */
package com.calnovo.baseapplication.common.presentation.core.extensions

import android.view.View

fun View.setGone() {
    visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}
