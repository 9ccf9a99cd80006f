/*
 * Declares the actions on a single library issue: checking it for bookmarks before deletion,
 * deleting, archiving, uncheckout, opening, downloading, cancelling loads and renewing a
 * subscription.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenterContract as BasePresenter

interface MyLibraryIssueActionsPresenter : BasePresenter {

    fun checkForIssueBookmarks(issue: LibraryIssueView)

    /**
     * deleteBookmarks says whether the issue's bookmarks are removed along with it.
     */
    fun deleteIssue(issue: LibraryIssueView, deleteBookmarks: Boolean)

    fun archiveIssue(issue: LibraryIssueView, archived: Boolean)

    fun uncheckout(issue: LibraryIssueView)

    fun onClickIssue(issue: LibraryIssueView)

    /**
     * The size of the issue with these ids comes back through the view's updateIssueSize.
     */
    fun updateSize(issueId: Int, publicationId: Int)

    fun downloadIssue(issue: LibraryIssueView)

    fun onLoadingCancelled()

    fun onLoadingIssueCancelled(issue: LibraryIssueView)

    fun renewSubscription(issue: LibraryIssueView, productId: String)
}
