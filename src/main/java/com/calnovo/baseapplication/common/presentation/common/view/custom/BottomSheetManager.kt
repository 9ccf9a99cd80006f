/*
 * Fills the action sheet for one library issue and shows or hides it. setupBottomSheet walks the
 * sheet's direct children, wires each CalnovoBottomSheetElement to the given listeners for that
 * issue, and skips any other child. showBottomSheet and hideBottomSheet only switch its
 * visibility.
 */
package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.app.Activity
import android.view.View
import app.mylibrary.bookmarks.model.LibraryIssueView
import com.ten.carcraftmag.R

/**
 * Shows the sheet of actions for one library issue. Archive is a toggle; returning a borrowed
 * issue is offered only for checkouts.
 */
class BottomSheetManager(@Suppress("UNUSED_PARAMETER") activity: Activity, private val bottomSheet: CalnovoBottomSheet) {

    /**
     * The sheet starts out hidden.
     */
    fun initializeBottomSheet() {
        hideBottomSheet()
    }

    fun setupBottomSheet(
        clickListener: CalnovoBottomSheetElement.OnElementClickListener,
        enabledListener: CalnovoBottomSheetElement.OnElementEnabledListener,
        issue: LibraryIssueView
    ) {
        // This runs on every setup and replaces the listeners, so they refer to the last issue
        // passed in.
        for (i in 0 until bottomSheet.childCount) {
            val element = bottomSheet.getChildAt(i) as? CalnovoBottomSheetElement ?: continue
            when (element.id) {
                R.id.bottom_sheet_item_archive -> {
                    // Archive sends the state it wants: for an archived issue, a tap sends false
                    // to unarchive it.
                    element.isSelected = issue.isArchived
                    element.setText(if (issue.isArchived) R.string.bottom_sheet_unarchive else R.string.bottom_sheet_archive)
                    element.setOnClickListener { enabledListener.onElementEnabled(element.id, issue, !issue.isArchived) }
                }
                else -> {
                    // Remove is set GONE rather than disabled, so it takes no space. Its
                    // visibility is set again on each setup because the same views are reused from
                    // one issue to the next.
                    if (element.id == R.id.bottom_sheet_item_remove) {
                        element.visibility = if (issue.isCheckout) View.VISIBLE else View.GONE
                    }
                    element.setOnClickListener { clickListener.onBottomSheetElementClick(element.id, issue) }
                }
            }
        }
    }

    fun showBottomSheet() {
        bottomSheet.visibility = View.VISIBLE
    }

    fun hideBottomSheet() {
        bottomSheet.visibility = View.GONE
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE reads the same as GONE here.
     */
    fun isBottomSheetShowing(): Boolean = bottomSheet.visibility == View.VISIBLE
}
