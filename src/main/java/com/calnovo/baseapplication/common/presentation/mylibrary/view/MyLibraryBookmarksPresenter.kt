/*
 * Declares the bookmark list actions the view can ask for: fetching, text search, sorting, edit
 * mode and deletion, opening a bookmark by itself or by its publication title, cancelling a
 * blocking load, and renewing a subscription for a bookmark's product id.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import app.mylibrary.bookmarks.model.Bookmark
import app.mylibrary.bookmarks.model.BookmarkSorting
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenterContract as BasePresenter

interface MyLibraryBookmarksPresenter : BasePresenter {

    fun fetchBookmarks()

    fun onBookmarkClicked(bookmark: Bookmark)

    fun onLaunchEditAction()

    fun deleteBookmarks(bookmarks: List<Bookmark>)

    fun onSortingOptionSelected(bookmarkSortingSelected: BookmarkSorting)

    fun onExitEditMode()

    fun onBookmarkByTitleClicked(bookmarkId: Int, originPublicationTitle: String)

    fun searchBookmarksByText(text: String)

    fun onBlockingLoadingCancelled()

    fun renewSubscription(bookmark: Bookmark, productId: String)
}
