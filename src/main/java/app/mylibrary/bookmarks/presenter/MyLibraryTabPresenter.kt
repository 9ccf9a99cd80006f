/*
 * Keeps one in-memory list of the user's issues. Each publishResults call derives three lists from
 * it through IssueSorter: one row per publication, the downloaded issues and the archived issues,
 * each filtered by the search query. Download, archive, delete and uncheckout actions change
 * LibraryIssueView objects in place and then re-render, while download events from the view update
 * status and progress and refresh the affected rows. All Rx work goes through onScreen, which
 * subscribes on the background scheduler, observes on the UI scheduler and registers with
 * addSubscription, so onLoadingCancelled can drop it. Selections are positions in those derived
 * lists, so they hold only while the issues, sorting and search stay unchanged.
 */
package app.mylibrary.bookmarks.presenter

import android.util.SparseArray
import app.cydenex.ArchiveStateUpdater
import app.cydenex.AycrCommonInteractor
import app.cydenex.IssueCheckoutUseCase
import app.cydenex.IssueManager
import app.cydenex.IssueSortInteractor
import app.cydenex.IssueSorter
import app.cydenex.SettingsStore
import cydenex.issues.IssuesRepository
import app.library.user.UserManagerRepository
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryActionMode
import app.mylibrary.bookmarks.model.LibraryIssueItem
import app.mylibrary.bookmarks.model.LibraryIssueView
import app.mylibrary.bookmarks.model.createMyLibraryItemRecyclerItemWith
import app.navigation.Navigator
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.domain.exception.CheckoutExpiredException
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.state.MyLibraryRenderState
import rx.Observable
import rx.Scheduler
import rx.lang.kotlin.subscribeBy

/**
 * The library tab: the signed-in user's issues, one row per title (the newest issue), with the
 * downloaded and archived lists, sorting, and the actions on one issue or on a selection.
 */
class MyLibraryTabPresenter(
    private val view: MyLibraryView,
    private val navigator: Navigator,
    observeOnScheduler: Scheduler,
    subscribeOnScheduler: Scheduler,
    private val userManagerRepository: UserManagerRepository,
    private val issuesRepository: IssuesRepository,
    private val issueManager: IssueManager,
    private val checkoutInteractor: IssueCheckoutUseCase,
    private val archiveInteractor: ArchiveStateUpdater,
    private val aycrCommonInteractor: AycrCommonInteractor,
    private val settingsStore: SettingsStore
) : BasePresenter(observeOnScheduler, subscribeOnScheduler), MyLibraryPresenter {

    /**
     * A single sorter instance serves every call to sorted.
     */
    private val issueSorter: IssueSortInteractor = IssueSorter()
    /**
     * Replaced on each fetch, emptied on sign-out and shortened by uncheckout. The items
     * themselves are also mutated in place by status, progress and archive changes.
     */
    private var issues: List<LibraryIssueView> = emptyList()
    /**
     * The empty string matches every publication name, because contains("") is always true.
     */
    private var searchQuery = ""
    /**
     * ByPublishDate is both the starting order and the fallback for a null sorting.
     */
    private var sorting: BookmarkSorting = BookmarkSorting.ByPublishDate
    private var actionMode = LibraryActionMode.Magazine
    /**
     * Issues removed by uncheckout during this presenter's life.
     */
    private val removed = ArrayList<LibraryIssueView>()

    /**
     * Returns the live list that uncheckout appends to; it is never null here.
     */
    override val removedIssuesForResult: List<LibraryIssueView>? get() = removed

    /**
     * By default an error renders the Error state; callers pass their own handler where the view
     * needs a specific message.
     */
    private fun <T : Any> Observable<T>.onScreen(onError: (Throwable) -> Unit = { view.render(MyLibraryRenderState.Error(it)) },
                                           onNext: (T) -> Unit) =
        addSubscription(subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler).subscribeBy(onNext = onNext, onError = onError))

    /** The issues not archived (Magazine), downloaded or archived, in the chosen order; by publication, titles A to Z. */
    private fun sorted(shelf: LibraryActionMode): List<LibraryIssueView> = with(issueSorter) {
        // The ByPublication branch pre-sorts by publication name, and the sorter returns a map
        // whose value lists are flattened back into one list. Only this branch does that
        // flattening.
        when (sorting) {
            // Downloaded and Archived use the filtering variants, and every other shelf, Bookmarks
            // included, goes to sortByPublishDate.
            BookmarkSorting.ByPublishDate -> when (shelf) {
                LibraryActionMode.Downloaded -> sortByPublishDateFilterIssuesDownloaded(issues)
                LibraryActionMode.Archived -> sortByPublishDateFilterIssuesArchived(issues)
                else -> sortByPublishDate(issues)
            }
            // ByCreatedDate maps to the sorter's purchase-date methods.
            BookmarkSorting.ByCreatedDate -> when (shelf) {
                LibraryActionMode.Downloaded -> sortByPurchaseDateFilterIssuesDownloaded(issues)
                LibraryActionMode.Archived -> sortByPurchaseDateFilterIssuesArchived(issues)
                else -> sortByPurchaseDate(issues)
            }
            BookmarkSorting.ByPublication -> when (shelf) {
                LibraryActionMode.Downloaded -> sortByTitleFilterIssuesDownloaded(issues.sortedBy { it.publicationName })
                LibraryActionMode.Archived -> sortByTitleFilterIssuesArchived(issues.sortedBy { it.publicationName })
                else -> sortByTitle(issues.sortedBy { it.publicationName })
            }.values.flatten()
        }
    }

    /**
     * Case-insensitive substring match on the publication name; for example, the query "tra" keeps
     * "Travel Weekly". Each match is wrapped as a LibraryIssueItem.
     */
    private fun List<LibraryIssueView>.items() = filter { it.publicationName.contains(searchQuery, ignoreCase = true) }
        .map { it.createMyLibraryItemRecyclerItemWith() }

    /** Signed out, the last user's issues are dropped and the sign-in panel is asked for. */
    override fun loadMyLibrary() {
        // When signed in, this goes straight to fetchIssues. When signed out, the list is cleared
        // before publishing so all three lists render empty, and SignedOut is rendered last so it
        // replaces the Content state that publishResults set.
        if (userManagerRepository.isUserLogged) return fetchIssues()
        issues = emptyList()
        publishResults()
        view.render(MyLibraryRenderState.SignedOut)
    }

    override fun fetchIssues() {
        // Loading is rendered before the request. The result's issues replace the list even when
        // it carries an error.
        view.render(MyLibraryRenderState.Loading)
        issuesRepository.fetchIssues().onScreen {
            issues = it.issues
            publishResults()
            // With automatic downloads on, what the fetch brings and the device lacks is downloaded.
            if (it.error == null && settingsStore.getAutomaticallyDownloadIssues())
                // Only issues not yet downloaded and not expired checkouts are queued. Because
                // userTap is false, a refused mobile-data download stays silent.
                issues.filter { issue -> issue.downloadStatus == DownloadStatus.NotDownloaded && !issue.isAnExpiredCheckout }
                    .forEach { issue -> download(issue, userTap = false) }
        }
    }

    override fun fetchIssuesByPublicationTitle(pubId: Int) {
        // Uses the list in fetch order. When no issue has that publication id, nothing opens.
        issues.filter { it.publicationId == pubId }.takeIf { it.isNotEmpty() }?.let { onClickGroupedIssues(it.toTypedArray()) }
    }

    override fun publishResults() {
        // Renders Content, then each list, then the empty flags. checkLibraryEmptyViews sorts and
        // filters each list a second time.
        view.render(MyLibraryRenderState.Content)
        view.showIssues(getDataSet())
        view.showDownloadedIssues(getDownloadedDataSet())
        view.showArchivedIssues(getArchivedDataSet())
        checkLibraryEmptyViews()
    }

    override fun getDataSet(): List<LibraryIssueItem> =
        sorted(LibraryActionMode.Magazine).distinctBy { it.publicationId }.items()

    override fun getDownloadedDataSet(): List<LibraryIssueItem> =
        sorted(LibraryActionMode.Downloaded).items()

    override fun getArchivedDataSet(): List<LibraryIssueItem> = sorted(LibraryActionMode.Archived).items()

    override fun checkLibraryEmptyViews() {
        // The flags are computed after the search filter, so a query that matches nothing also
        // shows the empty views.
        view.showEmptyLibrary(getDataSet().isEmpty())
        view.showEmptyDownloads(getDownloadedDataSet().isEmpty())
        view.showEmptyArchived(getArchivedDataSet().isEmpty())
    }

    override fun toggleSearchAction(show: Boolean) {
        // Hiding the search clears the query and re-renders; showing it changes nothing.
        if (!show) setSearchQuery(null)
    }

    override fun setSearchQuery(query: String?) {
        // A null query becomes "", which keeps every issue.
        searchQuery = query.orEmpty()
        publishResults()
    }

    override fun getSearchQuery(): String = searchQuery

    override fun onLoadingCancelled() = unSubscribeRX()

    override fun onLoadingIssueCancelled(issue: LibraryIssueView) {
        // Resets the status and progress first, then deletes the partial issue while keeping its
        // bookmarks.
        setStatus(issue.issueId, DownloadStatus.NotDownloaded)
        deleteIssue(issue, false)
    }

    override fun getLibraryActionMode(): LibraryActionMode = actionMode

    /** A title with several issues opens the title's list; a title with one opens the issue. */
    override fun onClickIssue(libraryIssue: LibraryIssueView) {
        // Issues of the same publication, taken from the sorted main shelf without the search
        // filter. For example, two non-archived issues of publication 7 open the grouped list,
        // while an archived issue always opens directly.
        val title = sorted(LibraryActionMode.Magazine).filter { it.publicationId == libraryIssue.publicationId }
        if (!libraryIssue.isArchived && title.size > 1) onClickGroupedIssues(title.toTypedArray())
        else openIssueItem(libraryIssue)
    }

    /**
     * The position varargs are forwarded unchanged.
     */
    override fun onClickGroupedIssues(libraryIssues: Array<LibraryIssueView>, vararg position: Any) =
        navigator.navigateToTitleIssues(libraryIssues, *position)

    override fun openIssueItem(libraryIssue: LibraryIssueView) {
        // An expired checkout shows a message only. A checked-out issue opens through
        // openAycrIssue and any other through openReader, and the view's reader opens only on
        // success.
        if (libraryIssue.isAnExpiredCheckout) view.showCheckoutExpiredMessage(libraryIssue)
        else (if (libraryIssue.isCheckout) aycrCommonInteractor.openAycrIssue(libraryIssue.issueId)
        else issueManager.openReader(libraryIssue.issueId)).onScreen({ showError(it, libraryIssue) }) { view.openReader(libraryIssue) }
    }

    /** A checkout offline, a download the user's settings forbid, no network, or anything else. */
    private fun showError(error: Throwable, libraryIssue: LibraryIssueView) = when {
        // The first matching check wins, so CheckoutExpiredException is tested before the
        // classifier.
        error is CheckoutExpiredException -> view.showUserOfflineForReadingACheckoutError()
        ErrorClassifier.isForbiddenDownloadError(error) -> view.showForbiddenDownloadByUserPreferencesError()
        ErrorClassifier.isNetworkError(error) -> view.showDownloadNetworkError(error, libraryIssue)
        else -> view.showDownloadUnexpectedError(error, libraryIssue)
    }

    /**
     * Both this and hideDownloadedIndicator ignore the position and reset every entry with that
     * id.
     */
    override fun setNotDownloaded(position: Int, issueId: Int) = setStatus(issueId, DownloadStatus.NotDownloaded)

    override fun hideDownloadedIndicator(position: Int, issueId: Int) = setStatus(issueId, DownloadStatus.NotDownloaded)

    private fun setStatus(issueId: Int, status: DownloadStatus) {
        // Applies to every entry with the id, always zeroes progress (even when marking
        // Downloaded) and refreshes the matching rows.
        issues.filter { it.issueId == issueId }.forEach { it.downloadStatus = status; it.progress = 0f; updateIssueItem(it) }
    }

    override fun goBackToShop() = navigator.navigateToHomeAndSelectShopTab()

    override fun goBackToMyLibrary() = navigator.navigateToHomeAndSelectLibraryTab()

    override fun onDownloadProgressEvent(position: Int, issueId: Int, progress: Float) {
        // Sets the fields directly rather than calling setStatus, which would zero the progress
        // just received.
        issues.filter { it.issueId == issueId }.forEach { it.progress = progress; it.downloadStatus = DownloadStatus.Queued; updateIssueItem(it) }
    }

    override fun onDownloadIssueStarted(position: Int, issueId: Int, issuesTitle: SparseArray<String>) =
        setStatus(issueId, DownloadStatus.Queued)

    override fun onDownloadIssuePausedEvent(position: Int, issueId: Int) = setStatus(issueId, DownloadStatus.NotDownloaded)

    override fun onDownloadIssueStoppedEvent(position: Int, issueId: Int, publicationsTitle: SparseArray<String>) =
        setStatus(issueId, DownloadStatus.NotDownloaded)

    override fun onDownloadIssueCompletedEvent(position: Int, issueId: Int, publicationsTitle: SparseArray<String>) {
        setStatus(issueId, DownloadStatus.Downloaded)
        // The downloaded list is re-sent whole because it now gains an item, which a row update
        // alone cannot insert.
        view.showDownloadedIssues(getDownloadedDataSet())
        // The notice uses the first entry with that id; if no entry matches, no notice is shown.
        issues.firstOrNull { it.issueId == issueId }?.let { view.showIssueDownloadComplete(it.publicationName, it.name) }
    }

    override fun onDownloadIssueErrorEvent(position: Int, issueId: Int) = setStatus(issueId, DownloadStatus.NotDownloaded)

    override fun onSortFilterSelected() = view.showFiltersDialog(sorting)

    override fun getSortingSelected(): BookmarkSorting = sorting

    override fun saveSortTypeFilter(sorting: BookmarkSorting?) {
        // Only stores the sorting; setSortingSelected is the call that also re-renders.
        this.sorting = sorting ?: BookmarkSorting.ByPublishDate
    }

    override fun setSortingSelected(sorting: BookmarkSorting?) {
        saveSortTypeFilter(sorting)
        publishResults()
    }

    override fun onFilterActionSelected() = onSortFilterSelected()

    override fun setLibraryActionMode(mode: LibraryActionMode) {
        // Only stores the mode; nothing is rendered until an edit or selection call uses it.
        actionMode = mode
    }

    /**
     * The dummy flag is passed inverted, and Magazine, like any other unmatched mode, enters the
     * magazines edit mode.
     */
    override fun launchEditAction(isDummyAction: Boolean) = when (actionMode) {
        LibraryActionMode.Downloaded -> view.onDownloadedIssuesEnterEditMode(actionMode, !isDummyAction)
        LibraryActionMode.Archived -> view.onArchivedIssuesEnterEditMode(actionMode, !isDummyAction)
        LibraryActionMode.Bookmarks -> view.onBookmarksEnterEditMode(actionMode, !isDummyAction)
        else -> view.onMagazinesEnterEditMode(actionMode, !isDummyAction)
    }

    override fun checkForIssueBookmarksWhenDeleteClicked(libraryIssueView: LibraryIssueView) {
        // The bookmark check decides which confirmation dialog appears.
        if (issueManager.hasBookmarks(libraryIssueView.publicationId, libraryIssueView.issueId))
            view.showDeleteIssueWithBookmarksDialog(libraryIssueView)
        else view.showDeleteIssueDialog(libraryIssueView)
    }

    override fun deleteIssue(libraryIssue: LibraryIssueView, deleteBookmarks: Boolean) {
        // On success the issue stays in the list but is marked not downloaded, then the lists are
        // re-rendered; on error only the deletion error is shown.
        issueManager.deleteIssue(libraryIssue.issueId, deleteBookmarks).onScreen({ view.showDeletionError(it) }) {
            libraryIssue.downloadStatus = DownloadStatus.NotDownloaded
            view.onDeletionDone()
            view.showSingleDeletionSucceed(libraryIssue.name, libraryIssue.publicationName)
            publishResults()
        }
    }

    override fun deleteIssues(libraryIssues: List<LibraryIssueView>, deleteBookmarks: Boolean) {
        // A single request deletes every id, and the success message reports the count of issues
        // passed in.
        issueManager.deleteIssues(libraryIssues.map { it.issueId }, deleteBookmarks).onScreen({ view.showDeletionError(it) }) {
            libraryIssues.forEach { it.downloadStatus = DownloadStatus.NotDownloaded }
            view.onDeletionDone()
            view.showMultipleDeletionSucceed(libraryIssues.size)
            publishResults()
        }
    }

    private fun selection(mode: LibraryActionMode, positions: List<Int>): List<LibraryIssueView> {
        // Maps positions through the same list the view shows for that mode, with Bookmarks
        // falling to the main list. Positions out of range and items without an issueView are
        // dropped; for example, positions 0 and 5 in a three-row list give one issue.
        val set = when (mode) {
            LibraryActionMode.Downloaded -> getDownloadedDataSet()
            LibraryActionMode.Archived -> getArchivedDataSet()
            else -> getDataSet()
        }
        return positions.mapNotNull { set.getOrNull(it)?.issueView }
    }

    override fun onIssuesSelected(selectedView: List<Int>, actionEnums: Int) {
        val selected = selection(actionMode, selectedView)
        // Delete is enabled if any selected issue is downloaded and download if any is not; an
        // empty selection disables both.
        view.enableDeleteMenuItem(selected.any { it.downloadStatus == DownloadStatus.Downloaded })
        view.enableDownloadMenuItem(selected.any { it.downloadStatus != DownloadStatus.Downloaded })
    }

    override fun bulkDeletionIssues(libraryActionMode: LibraryActionMode, selectedView: List<Int>) {
        val selected = selection(libraryActionMode, selectedView)
        // A single bookmarked issue in the selection is enough to show the bookmarks dialog.
        if (selected.any { issueManager.hasBookmarks(it.publicationId, it.issueId) }) view.showBulkDeleteWithBookmarksDialog(selected)
        else view.showBulkDeleteDialog(selected)
    }

    override fun bulkDownloadIssues(libraryActionMode: LibraryActionMode, selectionPositions: List<Int>) {
        val selected = selection(libraryActionMode, selectionPositions)
        // Each issue goes through the user-initiated download path, and the start message reports
        // the selection size.
        selected.forEach { downloadIssueItem(it) }
        view.showBulkDownloadStart(selected.size)
    }

    override fun bulkArchivingIssues(libraryActionMode: LibraryActionMode, selectionPositions: List<Int>, archived: Boolean) {
        val selected = selection(libraryActionMode, selectionPositions)
        // Each issue is updated by its own request, and the success message is shown right away
        // with the selection size, before those requests finish.
        selected.forEach { changeArchivedStateIssueItem(it, archived) }
        view.showBulkArchiveSuccess(archived, selected.size)
    }

    override fun changeArchivedStateIssueItem(libraryIssue: LibraryIssueView, isArchived: Boolean) {
        // The local archived flag changes only after the request succeeds.
        archiveInteractor.updateArchivedState(libraryIssue.publicationId, libraryIssue.issueId, isArchived, libraryIssue.isCheckout)
            .onScreen({ view.showDownloadUnexpectedError(it, libraryIssue) }) {
                libraryIssue.isArchived = isArchived
                publishResults()
            }
    }

    override fun downloadIssueItem(libraryIssue: LibraryIssueView) = download(libraryIssue, userTap = true)

    /** A download the mobile-data setting refuses says so only when the user asked for it. */
    private fun download(libraryIssue: LibraryIssueView, userTap: Boolean) {
        // Returns after showing the message, leaving the status untouched.
        if (libraryIssue.isAnExpiredCheckout) return view.showCheckoutExpiredMessage(libraryIssue)
        // Queued is set and the row refreshed before the request, so the row changes at once.
        libraryIssue.downloadStatus = DownloadStatus.Queued
        updateIssueItem(libraryIssue)
        // An error resets the status. A refused mobile-data download is reported only for a user
        // tap, and success does nothing here because the download event methods change the status.
        aycrCommonInteractor.downloadIssue(libraryIssue.issueId, libraryIssue.isCheckout).onScreen({
            setStatus(libraryIssue.issueId, DownloadStatus.NotDownloaded)
            if (userTap || !ErrorClassifier.isForbiddenDownloadError(it)) showError(it, libraryIssue) }) {}
    }

    override fun uncheckout(libraryIssue: LibraryIssueView) {
        // flatMap runs the local delete, bookmarks included, only after the uncheckout emits. A
        // failure in either step shows the deletion error.
        checkoutInteractor.uncheckout(libraryIssue.publicationId, libraryIssue.issueId)
            .flatMap { issueManager.deleteIssue(libraryIssue.issueId, true) }
            .onScreen({ view.showDeletionError(it) }) {
                // Removes by equals, which LibraryIssueView does not override, so exactly this
                // object is removed.
                issues = issues - libraryIssue
                removed.add(libraryIssue)
                view.notifyIssueRevoked(libraryIssue.issueId.toString())
                publishResults()
            }
    }

    override fun updateIssueItem(libraryIssue: LibraryIssueView, notify: Boolean) {
        if (!notify) return
        // Each list is searched for the id and only the rows found are refreshed. The main list
        // holds only each title's first issue, so a change to another issue of that title
        // refreshes no main row.
        getDataSet().indexOfFirst { it.issueId == libraryIssue.issueId }.takeIf { it >= 0 }?.let(view::updateIssueItem)
        getDownloadedDataSet().indexOfFirst { it.issueId == libraryIssue.issueId }.takeIf { it >= 0 }?.let(view::updateDownloadedItem)
        getArchivedDataSet().indexOfFirst { it.issueId == libraryIssue.issueId }.takeIf { it >= 0 }?.let(view::updateArchivedItem)
    }

    override fun updateSize(issueId: Int, issueSize: Int) {
        // Only the first entry with the id is updated, and the Int size is widened to Long.
        issues.firstOrNull { it.issueId == issueId }?.size = issueSize.toLong()
    }

    /**
     * Forwards the issue, publication and product ids to the issue detail screen.
     */
    override fun renewSubscription(libraryIssue: LibraryIssueView, productId: String) =
        navigator.navigateToIssueDetail(libraryIssue.issueId, libraryIssue.publicationId, productId)
}
