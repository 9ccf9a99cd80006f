/*
 * Three sorting choices, each carrying a numeric value, plus the bookmark layout each implies:
 * grouped for ByPublication and single for the other two.
 */
package app.mylibrary.bookmarks.model

import com.calnovo.baseapplication.common.presentation.mylibrary.view.BookmarkLayouts

sealed class BookmarkSorting(val value: Int) {
    object ByPublishDate : BookmarkSorting(0)

    object ByCreatedDate : BookmarkSorting(1)

    object ByPublication : BookmarkSorting(2)

    fun toViewType(): BookmarkLayouts.BookmarkSection =
            if (this is ByPublication) BookmarkLayouts.BookmarkSection.GROUPED
            else BookmarkLayouts.BookmarkSection.SINGLE
}
