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
     * Carries both the row position and the issue's id and title, so the row and the message can
     * be updated without a lookup.
     */
    fun onDeletionDone(position: Int, issueId: String, issueTitle: String)

    fun onArchiveDone(position: Int, issueId: String, issueTitle: String, archived: Boolean)

    fun showDeleteIssueDialog(libraryIssue: LibraryIssueView)

    fun showDeleteIssueWithBookmarksDialog(libraryIssue: LibraryIssueView)

    fun showArchiveUnexpectedErrorMessage()

    fun onDownloadStart(position: Int)

    fun onUncheckoutDone(position: Int, issueId: String, issueTitle: String)

    fun showDownloadNetworkError(error: Throwable, issue: LibraryIssueView)

    fun showDownloadUnexpectedError(error: Throwable, issue: LibraryIssueView)

    fun showUncheckoutUnexpectedErrorMessage()

    fun showCheckoutExpiredMessage(issue: LibraryIssueView)

    fun showUserOfflineForReadingACheckoutError()

    /**
     * issueSize is a Long here but an Int in MyLibraryIssueActionsPresenter.updateSize, so convert
     * when passing it across.
     */
    fun updateIssueSize(position: Int, issueSize: Long)

    fun showForbiddenDownloadByUserPreferencesError()

    fun onDownloadRequested(position: Int)
}
