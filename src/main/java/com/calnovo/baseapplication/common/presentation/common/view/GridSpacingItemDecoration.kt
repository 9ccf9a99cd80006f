/*
 * Gives each grid cell left and right insets that depend on its column, so each gap is the same
 * size at every point across the row.
 */
package com.calnovo.baseapplication.common.presentation.common.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cells of a grid evenly: the same gap between columns and rows as at the edges.
 */
class GridSpacingItemDecoration(context: Context, @DimenRes spacingRes: Int) : RecyclerView.ItemDecoration() {

    private val spacing = context.resources.getDimensionPixelSize(spacingRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A layout manager that is not a grid counts as one column, so each cell gets the full
        // spacing on both sides.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = parent.getChildAdapterPosition(view) % spanCount
        // Example, with 3 columns and a spacing of 12: the columns get left insets of 12, 8 and 4
        // and right insets of 4, 8 and 12. Each gap between two cells then adds up to 12, the same
        // as at the edges.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // Only the first row gets a top inset. Every row gets a bottom inset, so rows are one
        // spacing apart.
        outRect.top = if (parent.getChildAdapterPosition(view) < spanCount) spacing else 0
        outRect.bottom = spacing
    }
}
