/*
 * Adds a fixed bottom inset under each list row and leaves the other three sides as they are. The
 * size is read once from a dimension resource.
 */
package com.calnovo.baseapplication.common.presentation.common.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a margin below every row of a list.
 */
class MarginItemDecoration(context: Context, @DimenRes marginRes: Int) : RecyclerView.ItemDecoration() {

    private val margin = context.resources.getDimensionPixelSize(marginRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last row gets the margin as well, so there is space after the end of the list.
        outRect.bottom = margin
    }
}
