/*
 * Gives each grid cell the same inset on all four sides. Neighbouring cells end up two margins
 * apart, while the outer edges get one margin.
 */
package com.calnovo.baseapplication.common.presentation.common.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the same margin around every cell of a grid.
 */
class GridItemDecoration(context: Context, @DimenRes marginRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * The margin is converted to whole pixels once, when the decoration is built.
     */
    private val margin = context.resources.getDimensionPixelSize(marginRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin, margin, margin, margin)
    }
}
