/*
 * Drives the My Library bookmarks screen: it loads bookmarks from the repository, keeps the last
 * loaded list, and renders lists through the view. Rendering uses a sorting choice that is stored
 * in the repository's bookmark filter rather than in the presenter. Every render path ends in
 * showBookmarks, which chooses between the empty result, single-publication output and sorted
 * output, then refreshes the view's actions. A clicked bookmark leads to one of three things: an
 * expired-checkout message, an online check before a checkout bookmark opens, or a direct open of
 * its PDF page or story. Each click is tracked in analytics.
 */
package app.mylibrary.bookmarks.presenter

import android.util.SparseArray
import app.mylibrary.bookmarks.model.Bookmark
import app.mylibrary.bookmarks.model.BookmarkFilter
import app.mylibrary.bookmarks.model.BookmarkGrouping
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.DownloadStatus
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import app.cydenex.AycrCommonInteractor
import app.cydenex.BookmarkRepository
import app.cydenex.IssueManager
import analytics.repository.AnalyticsRepository
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.domain.exception.CheckoutExpiredException
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksView
import rx.Observable
import rx.Scheduler
import rx.lang.kotlin.subscribeBy

class BookmarksPresenter(
    private val interactor: BookmarkRepository,
    private val aycrCommonInteractor: AycrCommonInteractor,
    private val view: MyLibraryBookmarksView,
    observeOnScheduler: Scheduler,
    subscribeOnScheduler: Scheduler,
    private val navigator: Navigator,
    private val calnovoSdkInteractor: IssueManager,
    private val calnovoAnalyticsRepository: AnalyticsRepository
) : BasePresenter(observeOnScheduler, subscribeOnScheduler),
                                 MyLibraryBookmarksPresenter {
    /**
     * The getter reads the saved filter on every access, so the current sorting survives presenter
     * recreation as long as the repository keeps the filter.
     */
    private var sorting: BookmarkSorting
        get() = interactor.getMyLibraryBookmarkFilter().sorting
        /**
         * Writing a sorting saves a whole new filter, so any stored download status or grouping is
         * reset to All.
         */
        private set(value) {
            val filter = BookmarkFilter(value, DownloadStatus.All, BookmarkGrouping.All)
            interactor.saveMyLibraryBookmarkFilter(filter)
        }
    /**
     * Assigned only when getBookmarksView emits, so fetchBookmarks must have delivered at least
     * once before searchBookmarksByText reads it.
     */
    private lateinit var fetchedBookmarks: List<Bookmark>

    /**
     * Each emission replaces the cached list and re-renders it, so later repository updates
     * refresh the screen without another call.
     */
    override fun fetchBookmarks() {
        view.showLoading()
        addSubscription(
            interactor
                .getBookmarksView()
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = { bookmarks ->
                        view.hideLoading()
                        fetchedBookmarks = bookmarks
                        onBookmarksFetched()
                    },
                    onError = { view.showErrorView(it) }
                )
        )
    }

    /**
     * The loading indicator is hidden on both success and error; the list itself is not re-fetched
     * here.
     */
    override fun deleteBookmarks(selectedBookmarks: List<Bookmark>) {
        view.showLoading()
        addSubscription(
            interactor
                .deleteAllBookmarks(selectedBookmarks)
                .observeOn(observeOnScheduler)
                .subscribeOn(subscribeOnScheduler)
                .subscribeBy(
                    onNext = {
                        view.onDeletionDone()
                        view.hideLoading()
                    },
                    onError = {
                        view.showErrorView(it)
                        view.hideLoading()
                    }
                )
        )
    }

    /**
     * An empty fetch shows the empty view, which is different from the no-result view that
     * showBookmarks uses for an empty filtered list.
     */
    private fun onBookmarksFetched() {
        if (fetchedBookmarks.isEmpty()) view.showEmptyView()
        else showBookmarks(fetchedBookmarks)
    }

    override fun onSortingOptionSelected(sorting: BookmarkSorting) {
        // The sorting must be stored first, because showBookmarks reads it back through the
        // getter.
        this.sorting = sorting
        // Re-sorts the list the view currently holds, so an active search result stays filtered.
        showBookmarks(view.bookmarks)
    }

    override fun onLaunchEditAction() {
        showBookmarks(view.bookmarks)
        view.onEnterEditMode()
    }

    override fun onBookmarkClicked(bookmarkView: Bookmark) {
        // Expired checkouts are tested before isCheckout, so an expired checkout bookmark gets the
        // message instead of the checkout flow.
        when {
            bookmarkView.isFromAnExpiredCheckout -> view.showCheckoutExpiredMessage(bookmarkView)
            bookmarkView.isCheckout -> startCheckoutFlow(bookmarkView)
            else -> {
                view.showBlockingLoading()
                addOpenBookmarkSubscription(bookmarkView)
            }
        }
        // Runs for all three branches, including expired checkouts that are never opened.
        trackOpenBookmark(bookmarkView)
    }

    private fun addOpenBookmarkSubscription(bookmark: Bookmark) {
        addSubscription(
            getOpenBookmarkObservable(bookmark)
                ?.subscribeOn(subscribeOnScheduler)
                ?.observeOn(observeOnScheduler)
                ?.subscribeBy(
                    onNext = { view.hideBlockingLoading() },
                    onError = {
                        view.hideBlockingLoading()
                        view.showErrorView(it)
                    }
                )
        )
    }

    override fun renewSubscription(bookmarkView: Bookmark, sourceScreen: String) {
        navigator.navigateToIssueDetail(
            bookmarkView.issueId,
            bookmarkView.publicationId,
            sourceScreen
        )
    }

    override fun onBookmarkByTitleClicked(publicationId: Int, publicationName: String) {
        navigator.navigateToBookmarksByTitle(publicationId, publicationName)
    }

    override fun onBlockingLoadingCancelled() {
        unSubscribeRX()
    }


    /**
     * PDFs open by page index and other bookmarks by story id; the result is null when the needed
     * id is null.
     */
    private fun getOpenBookmarkObservable(bookmark: Bookmark) =
            if (bookmark.isPdf) bookmark.pdfIndex?.let {
                calnovoSdkInteractor.openPdfByPage(bookmark.issueId, it)
            }
            else bookmark.storyId?.let {
                calnovoSdkInteractor.openStoryById(bookmark.issueId, it)
            }

    override fun onExitEditMode() {
        showBookmarks(view.bookmarks)
        view.onExitEditMode()
    }

    override fun searchBookmarksByText(text: String) {
        // Filters the full cached list rather than the view's list, so each new search starts from
        // every fetched bookmark.
        showBookmarks(
            fetchedBookmarks.filter { bookmark ->
                // An empty search text matches every bookmark
                var found = text.isEmpty()
                // Matching is case-insensitive on publication name, issue name and, when present,
                // story title; for example "mag" matches a publication named "CarMag".
                if (text.isNotEmpty()) {
                    found = found ||
                        bookmark.publicationName.contains(text, ignoreCase = true) ||
                        bookmark.issueName.contains(text, ignoreCase = true)
                    bookmark.storyTitle?.let {
                        found = found || it.contains(text, ignoreCase = true)
                    }
                }
                found
            }
        )
    }

    private fun trackOpenBookmark(bookmark: Bookmark) {
        calnovoAnalyticsRepository.trackEvent(R.string.an_action_bookmarks_open,
                                                getBookmarkTrackingParams(bookmark))
    }

    /**
     * Keys are string resource ids; access type is the checkout label for checkout bookmarks and
     * the entitlement label otherwise.
     */
    private fun getBookmarkTrackingParams(bookmark: Bookmark) =
            SparseArray<String>().apply {
                put(R.string.an_param_publication_id, bookmark.publicationId.toString())
                put(R.string.an_param_issue_id, bookmark.issueId.toString())
                put(
                    R.string.an_param_access_type,
                    if (bookmark.isCheckout)
                        calnovoAnalyticsRepository.getString(
                            R.string.an_value_access_type_checkout
                        )
                    else calnovoAnalyticsRepository
                            .getString(R.string.an_value_access_type_entitlement)
                )
            }.also {
                // PDF bookmarks record their page index and type "PDF"; all others record their
                // story id and type "Article".
                if (bookmark.isPdf) {
                    it.put(
                        R.string.zsdk_an_param_page_number,
                        bookmark.pdfIndex?.toString()
                    )
                    it.put(R.string.an_param_bookmark_type,
                           "PDF")
                } else {
                    it.put(
                        R.string.an_param_article_id,
                        bookmark.storyId?.toString()
                    )
                    it.put(R.string.an_param_bookmark_type,
                           "Article")
                }
            }

    private fun showBookmarks(bookmarks: List<Bookmark>) {
        // An empty list wins over publication mode, so no-result is shown even inside a single
        // publication.
        when {
            bookmarks.isEmpty() -> view.showNoBookmarksResult()
            view.isPublicationBookmarkMode() -> showPublicationBookmarks(bookmarks)
            else -> view.showBookmarks(bookmarks.sortedBy(sorting), sorting.toViewType())
        }
        // Called after every branch so the available actions match whatever was just rendered.
        view.refreshAvailableActions()
    }

    /**
     * Keeps only bookmarks whose publicationId equals the view's chosen id, then applies the
     * current sorting.
     */
    private fun showPublicationBookmarks(bookmarks: List<Bookmark>) {
        val publicationIdToShow = view.bookmarkPublicationIdToShow
        bookmarks
            .filter { bookmark -> bookmark.publicationId == publicationIdToShow }
            .sortedBy(sorting)
            .apply {
                // ByPublishDate yields SINGLE, so this list is never grouped, even when the stored
                // sorting is ByPublication.
                view.showBookmarks(this, BookmarkSorting.ByPublishDate.toViewType())
            }
    }

    /**
     * Both dates sort newest first, while publication name sorts alphabetically ascending; for
     * example ByPublication puts "Auto" before "Cars".
     */
    private fun List<Bookmark>.sortedBy(bookmarkSorting: BookmarkSorting) =
            when (bookmarkSorting) {
                is BookmarkSorting.ByPublishDate -> sortedByDescending { it.publishDate }
                is BookmarkSorting.ByCreatedDate -> sortedByDescending { it.createdAt }
                is BookmarkSorting.ByPublication -> sortedBy { it.publicationName }
            }

    /**
     * The online check runs first; a false result becomes a CheckoutExpiredException, so the
     * bookmark only opens when the check reports the user online.
     */
    private fun startCheckoutFlow(bookmark: Bookmark) {
        view.showBlockingLoading()
        // The error handler maps that exception to the offline-checkout message and shows any
        // other error through the generic error view.
        addSubscription(aycrCommonInteractor.verifyUserOnlineIn(30)
            .flatMap { isOnline ->
                if (isOnline) Observable.just(isOnline)
                else
                    Observable.error(
                        CheckoutExpiredException.checkoutExpiredException()
                    )
            }
            .flatMap { getOpenBookmarkObservable(bookmark) }
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribeBy(
                onNext = { view.hideBlockingLoading() },
                onError = { error ->
                    view.hideBlockingLoading()

                    when (error) {
                        is CheckoutExpiredException ->
                            view.showUserOfflineForReadingACheckoutError()
                        else -> view.showErrorView(error)
                    }
                }
            ))
    }

}
