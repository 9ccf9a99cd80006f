/*
 * Declares the tabbed library screen: the issues, downloaded, archived and bookmarks tabs. The
 * presenter calls it to replace whole datasets, update, add or remove single rows, toggle empty
 * states and menu items, enter edit mode on a tab, and report the results of deletion, download,
 * archiving and revocation. The three issue tabs each get their own show, update, add and delete
 * methods, so every change names the tab it applies to.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import app.mylibrary.bookmarks.model.LibraryActionMode
import app.mylibrary.bookmarks.model.LibraryIssueItem
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.state.MyLibraryRenderState

interface MyLibraryView {

    /**
     * Null when no pager position is available.
     */
    val viewPagerPosition: Int?

    fun setToolbarMenuVisibility(visibility: Boolean)

    /**
     * animate defaults to false, so a plain call replaces the list without animation.
     */
    fun showIssues(dataset: List<LibraryIssueItem>, animate: Boolean = false)

    fun showArchivedIssues(dataset: List<LibraryIssueItem>, animate: Boolean = false)

    fun showDownloadedIssues(dataset: List<LibraryIssueItem>, animate: Boolean = false)

    /**
     * Takes a single state object, unlike the other methods, which each change one part of the
     * screen.
     */
    fun render(renderState: MyLibraryRenderState)

    /**
     * Each update method redraws one row, at a position in its own tab's list.
     */
    fun updateIssueItem(position: Int)

    fun updateArchivedItem(position: Int)

    fun updateDownloadedItem(position: Int)

    fun showIssueDownloadComplete(publicationName: String, issueTitle: String)

    /**
     * position and actionEnums identify the row and the action whose error display should be
     * hidden after a delay.
     */
    fun launchHideErrorDelay(position: Int, actionEnums: Int)

    // =============================================================================================
    // == Empty cases =================================================================

    fun hideEmptyDownloads()

    /**
     * The hide methods clear one tab's empty state. The show methods below take a flag, so a
     * single call can turn the empty state on or off.
     */
    fun hideEmptyArchived()

    fun hideEmptyLibrary()

    /**
     * The menu item getters let the presenter read the current enabled state before changing it.
     */
    fun enableDeleteMenuItem(enabled: Boolean)

    fun enableDownloadMenuItem(enabled: Boolean)

    fun isDeleteMenuItemEnabled(): Boolean

    fun isDownloadMenuItemEnabled(): Boolean

    fun showEmptyArchived(show: Boolean)

    fun showEmptyDownloads(show: Boolean)

    fun showEmptyLibrary(show: Boolean)

    // =============================================================================================
    // == Edit mode =================================================================

    fun onMagazinesEnterEditMode(magazineLibraryActionMode: LibraryActionMode, magazinesTabSelected: Boolean = false)

    /**
     * Each tab has its own enter-edit-mode method. The flag, false by default, says whether that
     * tab is the selected one.
     */
    fun onDownloadedIssuesEnterEditMode(newLibraryActionMode: LibraryActionMode, downloadedTabSelected: Boolean = false)

    fun onArchivedIssuesEnterEditMode(newLibraryActionMode: LibraryActionMode, archivedTabSelected: Boolean = false)

    fun onBookmarksEnterEditMode(newLibraryActionMode: LibraryActionMode, bookmarksTabSelected: Boolean = false)

    fun onDeletionDone()

    /**
     * A single deletion reports the issue's title and its publication's name. A multiple deletion
     * reports only a count.
     */
    fun showSingleDeletionSucceed(title: String, publicationName: String)

    /**
     * totalDeleted is only a count of the issues removed.
     */
    fun showMultipleDeletionSucceed(totalDeleted: Int)

    fun showDeletionError(error: Throwable)

    fun showBulkDeleteDialog(issues: List<LibraryIssueView>)

    fun showBulkDeleteWithBookmarksDialog(issues: List<LibraryIssueView>)

    fun showBulkDownloadStart(totalDownloads: Int)

    /**
     * archived tells whether the issues were archived or unarchived, and size is how many there
     * were.
     */
    fun showBulkArchiveSuccess(archived: Boolean, size: Int)

    fun toggleSwipeToRefresh(enabled: Boolean)

    /**
     * Shown when fetching the Zenith id fails.
     */
    fun showFetchZenithIdError()

    fun showDeleteIssueDialog(issue: LibraryIssueView)

    fun showDeleteIssueWithBookmarksDialog(issue: LibraryIssueView)

    fun openReader(libraryIssue: LibraryIssueView)

    fun showDownloadNetworkError(error: Throwable, issue: LibraryIssueView)

    fun showDownloadUnexpectedError(error: Throwable, issue: LibraryIssueView)

    fun showCheckoutExpiredMessage(issue: LibraryIssueView)

    fun showUserOfflineForReadingACheckoutError()

    /**
     * One revoked issue is named by its id, given as a String. Several revoked issues are reported
     * only as a count.
     */
    fun notifyIssueRevoked(issueId: String)

    fun notifyIssuesRevoked(size: Int)

    /**
     * The add and delete methods take the row position and the tab's updated dataset, so each tab
     * can apply a single row change.
     */
    fun addIssueToIssuesFragment(position: Int, dataGroup: List<LibraryIssueItem>)

    fun addIssueToDownloadFragment(position: Int, dataGroup: List<LibraryIssueItem>)

    fun addIssueToArchivedFragment(position: Int, dataGroup: List<LibraryIssueItem>)

    fun deleteIssueToDownloadFragment(position: Int, dataGroup: List<LibraryIssueItem>)

    fun deleteIssueToIssuesFragment(position: Int, dataGroup: List<LibraryIssueItem>)

    fun deleteIssueToArchivedFragment(position: Int, dataGroup: List<LibraryIssueItem>)

    fun showForbiddenDownloadByUserPreferencesError()

    /**
     * Opens the filters dialog with the sort option that is currently selected.
     */
    fun showFiltersDialog(sorting: BookmarkSorting)

    fun refreshBookmarks()
}
