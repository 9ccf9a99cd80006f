/*
 * Loads a drawable resource and returns it tinted with a colour resource, or null when the
 * drawable can't be loaded.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** The icon, tinted with the colour. */
fun tintIcon(context: Context, @DrawableRes icon: Int, @ColorRes color: Int): Drawable? =
    ContextCompat.getDrawable(context, icon)?.mutate()?.let {
        // mutate() above gives the drawable its own state, so this tint does not reach other uses
        // of the same resource.
        DrawableCompat.wrap(it).apply { DrawableCompat.setTint(this, ContextCompat.getColor(context, color)) }
    }
