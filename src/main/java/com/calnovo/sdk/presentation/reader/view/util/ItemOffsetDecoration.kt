/*
 * The dimension is read once, in pixels, when the decoration is built. RecyclerView adds it on all
 * four sides of each item, so neighbours end up twice the offset apart.
 */
package com.calnovo.sdk.presentation.reader.view.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same margin, a dimension resource, around every item.
 */
class ItemOffsetDecoration(context: Context, offsetRes: Int) : RecyclerView.ItemDecoration() {

    private val offset = context.resources.getDimensionPixelSize(offsetRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(offset, offset, offset, offset)
    }
}
