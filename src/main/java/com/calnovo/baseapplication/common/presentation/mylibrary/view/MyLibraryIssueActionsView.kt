package com.calnovo.baseapplication.common.presentation.mylibrary.view

import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

interface MyLibraryIssueActionsView : BaseView, MessageView {

    fun showBlockingLoading()

    /**
     * A separate pair from showBlockingLoading and hideBlockingLoading. Close it with
     * hideBlockingLoadingNonDismissable.
     */
    fun showBlockingLoadingNonDismissable()

    fun hideBlockingLoading()

    fun hideBlockingLoadingNonDismissable()

    /**
     * Carries the issue's id and its publication and issue names, so the row and the message can
     * be updated without a lookup.
     */
    fun onDeletionDone(issueId: Int, publicationName: String, issueName: String)

    fun onArchiveDone(issueId: Int, publicationName: String, issueTitle: String, archived: Boolean)

    fun showDeleteIssueDialog(libraryIssue: LibraryIssueView)

    fun showDeleteIssueWithBookmarksDialog(libraryIssue: LibraryIssueView)

    fun showArchiveUnexpectedErrorMessage()

    fun onDownloadStart(issueId: Int)

    fun onUncheckoutDone(issueId: Int, publicationName: String, issueTitle: String)

    fun showDownloadNetworkError(error: Throwable, issue: LibraryIssueView)

    fun showDownloadUnexpectedError(error: Throwable, issue: LibraryIssueView)

    fun showUncheckoutUnexpectedErrorMessage()

    fun showCheckoutExpiredMessage(issue: LibraryIssueView)

    fun showUserOfflineForReadingACheckoutError()

    /**
     * The answer to MyLibraryIssueActionsPresenter.updateSize for the issue with this id.
     */
    fun updateIssueSize(issueId: Int, issueSize: Long)

    fun showForbiddenDownloadByUserPreferencesError()

    fun onDownloadRequested(issueId: Int)
}
