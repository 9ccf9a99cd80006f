/*
 * Declares the presenter behind the library tabs. It owns the full, downloaded and archived issue
 * datasets, the search query, the sort choice and the current action mode. It handles loading,
 * searching, sorting, single and bulk deletion, download and archiving, and it turns download
 * lifecycle events into row updates. Events pair a list position with an issue id, so each row can
 * be updated without searching the dataset.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import android.util.SparseArray
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.LibraryActionMode
import app.mylibrary.bookmarks.model.LibraryIssueItem
import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenterContract as BasePresenter

interface MyLibraryPresenter : BasePresenter {

    fun loadMyLibrary()

    fun toggleSearchAction(show: Boolean)

    fun setSearchQuery(query: String?)

    fun getSearchQuery(): String

    fun onLoadingCancelled()

    fun onLoadingIssueCancelled(issue: LibraryIssueView)

    /**
     * These three getters return the all-issues, downloaded and archived datasets, one for each
     * tab.
     */
    fun getDataSet(): List<LibraryIssueItem>

    fun getDownloadedDataSet(): List<LibraryIssueItem>

    fun getArchivedDataSet(): List<LibraryIssueItem>

    fun getLibraryActionMode(): LibraryActionMode

    fun setLibraryActionMode(mode: LibraryActionMode)

    /**
     * Null when there are no removed issues to report back. publishResults is the step that hands
     * them on.
     */
    val removedIssuesForResult: List<LibraryIssueView>?

    fun publishResults()

    fun fetchIssues()

    fun fetchIssuesByPublicationTitle(pubId: Int)

    fun checkLibraryEmptyViews()

    fun onClickIssue(libraryIssue: LibraryIssueView)

    fun onClickGroupedIssues(libraryIssues: Array<LibraryIssueView>, vararg position: Any)

    fun openIssueItem(libraryIssue: LibraryIssueView)

    /**
     * position is the row in the current dataset and issueId names the issue, so the two must
     * refer to the same row.
     */
    fun setNotDownloaded(position: Int, issueId: Int)

    fun hideDownloadedIndicator(position: Int, issueId: Int)

    fun goBackToShop()

    fun goBackToMyLibrary()

    /**
     * progress is a Float for the issue at this position. The scale it uses is not fixed here.
     */
    fun onDownloadProgressEvent(position: Int, issueId: Int, progress: Float)

    /**
     * The SparseArray maps an int key to a title string and is passed along with the start, stop
     * and completion events.
     */
    fun onDownloadIssueStarted(position: Int, issueId: Int, issuesTitle: SparseArray<String>)

    fun onDownloadIssuePausedEvent(position: Int, issueId: Int)

    fun onDownloadIssueStoppedEvent(position: Int, issueId: Int, publicationsTitle: SparseArray<String>)

    fun onDownloadIssueCompletedEvent(position: Int, issueId: Int, publicationsTitle: SparseArray<String>)

    fun onDownloadIssueErrorEvent(position: Int, issueId: Int)

    fun onSortFilterSelected()

    fun getSortingSelected(): BookmarkSorting

    /**
     * Taking a nullable sorting lets callers pass null when no option was chosen.
     */
    fun saveSortTypeFilter(sorting: BookmarkSorting?)

    fun setSortingSelected(sorting: BookmarkSorting?)

    fun onFilterActionSelected()

    /**
     * isDummyAction defaults to false, so plain calls run a real edit action.
     */
    fun launchEditAction(isDummyAction: Boolean = false)

    fun checkForIssueBookmarksWhenDeleteClicked(libraryIssueView: LibraryIssueView)

    fun deleteIssue(libraryIssue: LibraryIssueView, deleteBookmarks: Boolean)

    fun deleteIssues(libraryIssues: List<LibraryIssueView>, deleteBookmarks: Boolean)

    /**
     * actionEnums is a plain Int code for the action, with the selected row positions passed
     * alongside it.
     */
    fun onIssuesSelected(selectedView: List<Int>, actionEnums: Int)

    /**
     * The bulk methods receive the action mode together with the row positions to act on.
     */
    fun bulkDeletionIssues(libraryActionMode: LibraryActionMode, selectedView: List<Int>)

    fun bulkDownloadIssues(libraryActionMode: LibraryActionMode, selectionPositions: List<Int>)

    fun bulkArchivingIssues(libraryActionMode: LibraryActionMode, selectionPositions: List<Int>, archived: Boolean)

    fun changeArchivedStateIssueItem(libraryIssue: LibraryIssueView, isArchived: Boolean)

    fun downloadIssueItem(libraryIssue: LibraryIssueView)

    fun uncheckout(libraryIssue: LibraryIssueView)

    /**
     * notify defaults to true, so the view is refreshed unless the caller passes false.
     */
    fun updateIssueItem(libraryIssue: LibraryIssueView, notify: Boolean = true)

    /**
     * The size here is an Int, while the issue actions view receives sizes as a Long.
     */
    fun updateSize(issueId: Int, issueSize: Int)

    fun renewSubscription(libraryIssue: LibraryIssueView, productId: String)
}
