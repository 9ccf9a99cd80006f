/*
 * Drives the actions on My Library issues: opening, downloading, deleting, archiving, uncheckout
 * and size reporting for a LibraryIssueView. Each action calls an interactor that returns an Rx
 * Observable, runs it on the subscribe scheduler, delivers results on the observe scheduler, and
 * turns onNext or onError into view calls. Classic opens and downloads are kept per issue id in
 * openIssueSubscriptions so one issue's loading can be cancelled on its own. Expired checkouts are
 * caught before any request and shown as a message instead.
 */
package app.mylibrary.bookmarks.presenter

import android.annotation.SuppressLint
import app.mylibrary.bookmarks.model.LibraryIssueView
import app.mylibrary.bookmarks.subscription.SubscriptionMap
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import app.cydenex.AycrCommonInteractor
import app.cydenex.ArchiveStateUpdater
import app.cydenex.IssueCheckoutUseCase
import app.cydenex.IssueManager
import app.cydenex.IssuesInteractor
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.domain.exception.CheckoutExpiredException
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsView
import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.domain.model.external.IssueInformation
import rx.Observable
import rx.Scheduler
import rx.lang.kotlin.firstOrNull
import rx.lang.kotlin.subscribeBy

class MyLibraryIssuesPresenter (
    private val view: MyLibraryIssueActionsView,
    private val navigator: Navigator,
    observeOnScheduler: Scheduler,
    subscribeOnScheduler: Scheduler,
    private val calnovoSdkInteractor: IssueManager,
    private val aycrCommonInteractor: AycrCommonInteractor,
    private val issuesInteractor: IssuesInteractor,
    private val checkoutInteractor: IssueCheckoutUseCase,
    private val archiveInteractor: ArchiveStateUpdater
) : BasePresenter(observeOnScheduler, subscribeOnScheduler),
    MyLibraryIssueActionsPresenter {

    /**
     * Holds in-flight classic open and download subscriptions keyed by issue id, so
     * onLoadingIssueCancelled can stop one issue and onLoadingCancelled can stop all of them.
     */
    private val openIssueSubscriptions: SubscriptionMap<Int> = SubscriptionMap<Int>()

    /**
     * Wraps a possibly null issue as a one-item stream, or an error stream when it is null; in
     * updateSize a null means no issue matched, so the error path hides loading and reports an
     * unexpected error.
     */
    private fun checkNullIssueInformation(issueInfo: IssueInformation?): Observable<IssueInformation> =
        when (issueInfo) {
            null -> Observable.error(Throwable())
            else -> Observable.just(issueInfo)
        }

    private fun getFileSizeFromIssueInfo(issueInfo: IssueInformation): Long {
        return calnovoSdkInteractor.getIssueFileSize(issueInfo.issueId)
    }

    /**
     * Hides the blocking loader first, then shows one message: a download forbidden by user
     * preferences is checked before a network error, and anything else is shown as unexpected.
     */
    @SuppressLint("SwitchIntDef")
    private fun onOpenIssueRequestError(myLibraryIssueView: LibraryIssueView, error: Throwable) {
        view.hideBlockingLoading()
        when {
            ErrorClassifier.isForbiddenDownloadError(error) -> view.showForbiddenDownloadByUserPreferencesError()
            ErrorClassifier.isNetworkError(error) -> view.showDownloadNetworkError(error, myLibraryIssueView)
            else -> view.showDownloadUnexpectedError(error, myLibraryIssueView)
        }
    }

    /**
     * Opens a checkout issue; an expired checkout found while opening shows the
     * offline-for-checkout message instead of going through onOpenIssueRequestError.
     */
    private fun openAycrIssue(myLibraryIssueView: LibraryIssueView) {
        val openIssueObservable: Observable<Boolean> = aycrCommonInteractor.openAycrIssue(myLibraryIssueView.issueId)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
        // Registered with addSubscription rather than openIssueSubscriptions, so
        // onLoadingIssueCancelled, which only looks up the issue id there, does not stop it.
        addSubscription(openIssueObservable.subscribeBy(
            onNext = { view.hideBlockingLoading() },
            onError = { error ->
                if (error is CheckoutExpiredException) {
                    view.hideBlockingLoading()
                    view.showUserOfflineForReadingACheckoutError()
                } else {
                    onOpenIssueRequestError(myLibraryIssueView, error)
                }
            }
        ))
    }

    /**
     * Opens a non-checkout issue in the SDK reader and stores the subscription under the issue id,
     * so a cancel can stop just this open.
     */
    private fun openClassicIssue(myLibraryIssueView: LibraryIssueView) {
        val openIssueObservable: Observable<Boolean> = calnovoSdkInteractor.openReader(myLibraryIssueView.issueId)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
        openIssueSubscriptions.add(myLibraryIssueView.issueId, openIssueObservable.subscribeBy(
            onNext = { view.hideBlockingLoading() },
            onError = { error -> onOpenIssueRequestError(myLibraryIssueView, error) }
        ))
    }

    override fun archiveIssue(issueView: LibraryIssueView, isArchiveState: Boolean) {
        // Writes the new archived flag into the view model first, because the request below reads
        // it back from issueView.isArchived.
        issueView.isArchived = isArchiveState
        archiveInteractor.updateArchivedState(issueView.publicationId, issueView.issueId, issueView.isArchived, issueView.isCheckout)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = {
                        view.onArchiveDone(issueView.issueId, issueView.publicationName, issueView.name, isArchiveState)
                    },
                    onError = { view.showArchiveUnexpectedErrorMessage() }
                )
    }

    /**
     * Picks the delete dialog from a synchronous SDK bookmark check on the publication and issue
     * id.
     */
    override fun checkForIssueBookmarks(myLibraryIssue: LibraryIssueView) {
        when {
            calnovoSdkInteractor.hasBookmarks(myLibraryIssue.publicationId, myLibraryIssue.issueId) -> view.showDeleteIssueWithBookmarksDialog(myLibraryIssue)
            else -> view.showDeleteIssueDialog(myLibraryIssue)
        }
    }

    override fun deleteIssue(myLibraryIssue: LibraryIssueView, deleteBookmarks: Boolean) {
        // Both onNext and onError hide this non-dismissable loader before reporting either
        // completion or an unexpected error.
        view.showBlockingLoadingNonDismissable()
        val deleteIssueObservable: Observable<Boolean> = calnovoSdkInteractor.deleteIssue(myLibraryIssue.issueId, deleteBookmarks)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
        addSubscription(deleteIssueObservable.subscribeBy(
            onNext = {
                view.hideBlockingLoadingNonDismissable()
                view.onDeletionDone(myLibraryIssue.issueId, myLibraryIssue.publicationName, myLibraryIssue.name)
            },
            onError = {
                view.hideBlockingLoadingNonDismissable()
                view.onUnexpectedError()
            }
        ))
    }

    override fun downloadIssue(myLibraryIssue: LibraryIssueView) {
        // An expired checkout only shows the expired message, and no download starts.
        if (myLibraryIssue.isAnExpiredCheckout) {
            view.showCheckoutExpiredMessage(myLibraryIssue)
        } else {
            // The view is notified before subscribing, and again through onDownloadStart when the
            // first value arrives.
            view.onDownloadRequested(myLibraryIssue.issueId)
            val downloadObservable: Observable<Boolean> = aycrCommonInteractor.downloadIssue(myLibraryIssue.issueId, myLibraryIssue.isCheckout)
                    .subscribeOn(subscribeOnScheduler)
                    .observeOn(observeOnScheduler)
            // Keyed by issue id in openIssueSubscriptions, so either cancel path can stop the
            // download.
            openIssueSubscriptions.add(myLibraryIssue.issueId, downloadObservable.subscribeBy(
                onNext = { view.onDownloadStart(myLibraryIssue.issueId) },
                onError = { error ->
                    when {
                        // Errors are mapped by type; unlike onOpenIssueRequestError, network
                        // errors get no separate message here.
                        error is CheckoutExpiredException -> {
                            view.showUserOfflineForReadingACheckoutError()
                        }
                        error is CalnovoErrorType.MobileDataDownloadNotAllowed -> {
                            view.showForbiddenDownloadByUserPreferencesError()
                        }
                        else -> {
                            view.showDownloadUnexpectedError(error, myLibraryIssue)
                        }
                    }
                }
            ))
        }
    }

    /**
     * Otherwise the blocking loader is shown and the checkout flag chooses openAycrIssue or
     * openClassicIssue, whose handlers hide it again.
     */
    override fun onClickIssue(issue: LibraryIssueView) {
        when {
            issue.isAnExpiredCheckout -> view.showCheckoutExpiredMessage(issue)
            else -> {
                view.showBlockingLoading()
                when {
                    issue.isCheckout -> openAycrIssue(issue)
                    else -> openClassicIssue(issue)
                }
            }
        }
    }

    /**
     * Cancels everything in flight: the base presenter's subscriptions through unSubscribeRX, plus
     * every per-issue open or download.
     */
    override fun onLoadingCancelled() {
        unSubscribeRX()
        openIssueSubscriptions.unsubscribeAll()
    }

    /**
     * Stops only this issue's open or download, then calls deleteIssue with deleteBookmarks false,
     * which shows the non-dismissable loader and reports the result.
     */
    override fun onLoadingIssueCancelled(issueView: LibraryIssueView) {
        openIssueSubscriptions.unsubscribe(issueView.issueId)
        deleteIssue(issueView, false)
    }

    override fun renewSubscription(myLibraryIssueView: LibraryIssueView, sourceScreen: String) {
        navigator.navigateToIssueDetail(myLibraryIssueView.issueId, myLibraryIssueView.publicationId, sourceScreen)
    }

    /**
     * The deletion, with bookmarks, starts only after uncheckout emits, through flatMap; a failure
     * in either step hides the loader and shows the uncheckout error.
     */
    override fun uncheckout(myLibraryIssueView: LibraryIssueView) {
        view.showLoading()
        addSubscription(checkoutInteractor.uncheckout(myLibraryIssueView.publicationId, myLibraryIssueView.issueId)
                .flatMap {
                    calnovoSdkInteractor.deleteIssue(myLibraryIssueView.issueId, true)
                }
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
                .subscribeBy(
                    onNext = {
                        view.hideLoading()
                        view.onUncheckoutDone(
                            myLibraryIssueView.issueId,
                            myLibraryIssueView.publicationName,
                            myLibraryIssueView.name
                        )
                    },
                    onError = {
                        view.hideLoading()
                        view.showUncheckoutUnexpectedErrorMessage()
                    }
                ))
    }

    // Reports the file size of the matching issue once it is fully downloaded.
    override fun updateSize(issueId: Int, publicationId: Int) {
        // Each listed issue is matched on the id pair and reduced to the first match, or to null
        // if none; toList and IssueListPassthrough make that one element, and a null becomes an
        // error. For example, fully downloaded issue 5 of publication 2 emits one size and then
        // completes, while a partial download emits nothing but still hides the loader.
        addSubscription(calnovoSdkInteractor.issuesInformation.flatMapIterable(IssueListIdentity)
                .filter(IssueMatchFilter(issueId, publicationId))
                .firstOrNull().toList()
                .flatMapIterable(IssueListPassthrough)
                .flatMap(::checkNullIssueInformation)
                .filter(FullyDownloadedFilter)
                .map(::getFileSizeFromIssueInfo)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = { size -> view.updateIssueSize(issueId, size) },
                    onError = {
                        view.hideBlockingLoading()
                        view.onUnexpectedError()
                    },
                    onCompleted = { view.hideBlockingLoading() }
                ))
    }

}
