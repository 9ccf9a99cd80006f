/*
 * Declares what the presenter can tell the bookmarks screen to do: show bookmarks grouped by a
 * section, show the empty and no-result states, enter and leave edit mode, show errors and show or
 * hide a blocking loader.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import app.mylibrary.bookmarks.model.Bookmark
import com.calnovo.baseapplication.common.presentation.common.view.BaseView


interface MyLibraryBookmarksView : BaseView, MyLibraryBookmarksBaseView {

    /**
     * Null when no single publication's bookmarks were asked for.
     */
    val bookmarkPublicationIdToShow: Int?

    val bookmarks: List<Bookmark>

    fun showBookmarks(bookmarks: List<Bookmark>, selectedGroupType: BookmarkLayouts.BookmarkSection)

    fun onEnterEditMode()

    fun onExitEditMode()

    fun refreshAvailableActions()

    fun showEmptyView()

    fun hideEmptyView()

    fun isPublicationBookmarkMode(): Boolean

    fun showNoBookmarksResult()

    fun showCheckoutExpiredMessage(bookmark: Bookmark)

    fun showErrorView(error: Throwable)

    fun showUserOfflineForReadingACheckoutError()

    fun showBlockingLoading()

    fun hideBlockingLoading()
}
