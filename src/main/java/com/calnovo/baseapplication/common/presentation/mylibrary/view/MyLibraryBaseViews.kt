package com.calnovo.baseapplication.common.presentation.mylibrary.view

import app.mylibrary.bookmarks.model.BookmarkSorting

/** Supertype of the library issue views. */
interface MyLibraryBaseView

/** Supertype of the bookmark views: told when a deletion is done. */
interface MyLibraryBookmarksBaseView {
    fun onDeletionDone()
}

/** Told of the sorting chosen in the sort dialog. */
interface MyLibrarySortListener {
    fun onSortSelected(sorting: BookmarkSorting)
}
