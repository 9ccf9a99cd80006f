/*
 * Runs the library screen: three issue grids and a bookmarks list, switched by tabs and driven by
 * a MyLibraryPresenter created in onCreate. The presenter's library action mode records which tab
 * is shown. Many handlers branch on it to choose between the issue presenter and the
 * MyLibraryBookmarksTab presenter. Edit mode is a platform ActionMode run by a
 * BulkActionModeCallback. The fragment keeps the selected grid positions itself, while bookmarks
 * keep their selection in their own adapter. Download events come in through EventBus between
 * onStart and onStop. Confirmations and results appear as dialogs and snackbars.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ui.di.module.FragmentModule
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.BulkActionModeCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.getSortingFrom
import app.mylibrary.bookmarks.model.LibraryActionMode
import app.mylibrary.bookmarks.model.LibraryIssueItem
import app.mylibrary.bookmarks.model.LibraryIssueView
import app.ui.helpers.createForbiddenDownloadDialog
import app.ui.helpers.getSnackBar
import com.calnovo.baseapplication.common.presentation.common.view.custom.NpaGridLayoutManager
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.di.MyLibraryModule
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibrarySortListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter.MyLibraryIssueClickListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter.MyLibraryIssuesAdapter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.MyLibrarySortDialogFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.view.state.MyLibraryRenderState
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R
import core.app.base.common.presentation.callbacks.BottomSheetCallback
import core.app.base.common.presentation.callbacks.SignInCallback

/**
 * Alias so the fragment can also be referred to as LibraryFragment.
 */
typealias LibraryFragment = MyLibraryFragment

/**
 * The library tab: the signed-in user's issues, one tile per title. With no user signed in it asks
 * its host to show the sign-in panel.
 */
class MyLibraryFragment : BaseFragment(), MyLibraryView, MyLibraryIssueClickListener, MyLibrarySortListener,
    BulkActionModeCallback.MyLibraryActionModeListener {

    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: MyLibraryPresenter
    /**
     * The three grid adapters stay null until onViewCreated. Until then, calls that reach them
     * through safe calls do nothing.
     */
    private var adapter: MyLibraryIssuesAdapter? = null
    private var downloadedAdapter: MyLibraryIssuesAdapter? = null
    private var archivedAdapter: MyLibraryIssuesAdapter? = null
    /**
     * lists and modes follow tab order: the tab at position i shows lists[i] and sets modes[i]. So
     * position 0 is my_library_rv in Magazine mode and position 3 is the bookmarks list, and the
     * my_library_tabs titles must follow this order.
     */
    private val lists = listOf(R.id.my_library_rv, R.id.my_library_downloaded_rv, R.id.my_library_archived_rv, R.id.my_library_bookmarks_rv)
    private val modes = listOf(LibraryActionMode.Magazine, LibraryActionMode.Downloaded, LibraryActionMode.Archived, LibraryActionMode.Bookmarks)
    /**
     * Non-null only while edit mode is open; onDestroyActionMode clears it.
     */
    private var actionMode: ActionMode? = null
    private var bulkCallback: BulkActionModeCallback? = null
    /**
     * Adapter positions picked in the current issue grid. Because the set is sorted, the lists
     * sent to the presenter are ascending and free of duplicates.
     */
    private val selected = sortedSetOf<Int>()
    /**
     * Created in onViewCreated; the later !! uses depend on that.
     */
    private var bookmarksTab: MyLibraryBookmarksTab? = null
    /**
     * Read from the presenter on each use, so it follows the last tab chosen.
     */
    private val bookmarksShown get() = presenter.getLibraryActionMode() == LibraryActionMode.Bookmarks

    override val viewPagerPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before any view exists, so onViewCreated, the menu and onStart can use it.
        presenter = MyLibraryModule(this)
            .provideMyLibraryPresenter((requireActivity().application as CalnovoApplication).applicationComponent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my_library, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each grid gets its own adapter, kept for the update and show callbacks below.
        adapter = grid(view, R.id.my_library_rv)
        downloadedAdapter = grid(view, R.id.my_library_downloaded_rv)
        archivedAdapter = grid(view, R.id.my_library_archived_rv)
        bookmarksTab = MyLibraryBookmarksTab(requireActivity() as AppCompatActivity, view.findViewById(R.id.my_library_bookmarks_rv),
            view.findViewById(R.id.my_library_bookmarks_empty))
        // A change in bookmark selection updates the action-mode menu. With no action mode open,
        // nothing happens.
        bookmarksTab!!.adapter.onSelectionChanged = { count -> actionMode?.let { bulkCallback?.onSelectedItemsChanged(count, it.menu) } }
        // Pull-to-refresh refetches issues through the issue presenter only; bookmarks refetch
        // when their tab is selected.
        view.findViewById<SwipeRefreshLayout>(R.id.my_library_srl).setOnRefreshListener { presenter.fetchIssues() }
        view.findViewById<TabLayout>(R.id.my_library_tabs).apply {
            // One tab per entry of the string array, in array order.
            resources.getStringArray(R.array.my_library_tabs).forEach { addTab(newTab().setText(it)) }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Ends any open edit mode while the presenter still holds the old mode.
                    // Anything that reads the mode as edit mode closes then sees the tab being
                    // left.
                    actionMode?.finish()
                    presenter.setLibraryActionMode(modes[tab.position])
                    // Only the list at the selected position stays visible. For example, position
                    // 1 shows my_library_downloaded_rv and hides the other three.
                    lists.forEachIndexed { index, id -> view.findViewById<View>(id).visibility = if (index == tab.position) View.VISIBLE else View.GONE }
                    // The bookmarks tab refetches each time it is selected. For any other tab, its
                    // empty message is hidden here, since MyLibraryBookmarksTab only sets it when
                    // it has no bookmarks.
                    if (bookmarksShown) refreshBookmarks() else view.findViewById<View>(R.id.my_library_bookmarks_empty).visibility = View.GONE
                    // Lets the presenter re-evaluate the empty messages for the newly selected
                    // mode.
                    presenter.checkLibraryEmptyViews()
                }
                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        // Restores the sort saved in onSaveInstanceState, converting the stored int back into a
        // sorting.
        savedInstanceState?.let { presenter.saveSortTypeFilter(it.getInt(MyLibrarySortDialogFragment.SORTING).getSortingFrom()) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The sort is stored as its int value, under the same key the sort dialog uses.
        outState.putInt(MyLibrarySortDialogFragment.SORTING, presenter.getSortingSelected().value)
    }

    /**
     * Creates an issue adapter that reports clicks to this fragment. It is attached to the grid
     * with a column count read from a resource.
     */
    private fun grid(view: View, id: Int) = MyLibraryIssuesAdapter(requireContext()).also { issues ->
        issues.setOnMyLibraryIssueClickListener(this)
        view.findViewById<RecyclerView>(id).apply {
            layoutManager = NpaGridLayoutManager(context, resources.getInteger(R.integer.issues_columns))
            adapter = issues
        }
    }

    /** Loads on each start: back from another screen, the user may have signed out or the reader downloaded an issue. */
    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop, so download events reach the presenter only while
        // the fragment is started.
        EventBus.getDefault().register(this)
        presenter.loadMyLibrary()
    }

    /**
     * Unregisters before super.onStop, mirroring the order in onStart.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Each download handler runs on the main thread. It forwards the event's issue id, with -1
     * and, where asked, an empty SparseArray for the other arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStarted(event: DownloadIssueStartedEvent) = presenter.onDownloadIssueStarted(-1, event.issueId, SparseArray())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgress(event: DownloadProgressEvent) = presenter.onDownloadProgressEvent(-1, event.issueId, event.issuePercent)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStopped(event: DownloadIssueStoppedEvent) = presenter.onDownloadIssueStoppedEvent(-1, event.issueId, SparseArray())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueCompleted(event: DownloadIssueCompletedEvent) =
        presenter.onDownloadIssueCompletedEvent(-1, event.issueId, SparseArray())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueError(event: DownloadErrorEvent) = presenter.onDownloadIssueErrorEvent(-1, event.issueId)

    /**
     * Cancels pending loads in both presenters before the views go away.
     */
    override fun onDestroyView() {
        presenter.onLoadingCancelled()
        bookmarksTab?.presenter?.onBlockingLoadingCancelled()
        super.onDestroyView()
    }

    /**
     * Also reached through loginDone, so signing in reloads the library.
     */
    fun reloadIssues() = presenter.loadMyLibrary()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_my_library, menu)
        (menu.findItem(R.id.my_library_search).actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling.
            override fun onQueryTextSubmit(query: String?) = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // Each text change filters the shown tab. Bookmarks search by text, with null
                // turned into an empty string; issue tabs pass the raw query to the presenter.
                if (bookmarksShown) bookmarksTab?.presenter?.searchBookmarksByText(newText.orEmpty()) else presenter.setSearchQuery(newText)
                return true
            }
        })
    }

    /**
     * Handled items return true; anything else goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.my_library_sort -> presenter.onSortFilterSelected()
            R.id.my_library_edit -> presenter.launchEditAction()
            R.id.my_library_sync -> FragmentModule(this).navigator().navigateToSyncLibrary()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun startEditMode(mode: LibraryActionMode) {
        // Only one action mode at a time; a request while one is open is ignored.
        if (actionMode != null) return
        bulkCallback = BulkActionModeCallback(context, mode, this)
        actionMode = requireActivity().startActionMode(bulkCallback)
    }

    /**
     * Runs for a tap in edit mode and for the long-press selection path.
     */
    private fun toggleSelected(position: Int) {
        // remove returns false when the position wasn't selected, so one call toggles it. Tapping
        // position 3 twice leaves it unselected.
        if (!selected.remove(position)) selected.add(position)
        // The adapter gets the fragment's own set object, then only the changed row redraws.
        // Bookmarks have no adapter here and skip this.
        shownAdapter()?.apply { this.selected = this@MyLibraryFragment.selected; notifyItemChanged(position) }
        // The presenter always receives the full current selection, in ascending order, with 0 as
        // the second argument.
        presenter.onIssuesSelected(selected.toList(), 0)
        // Refreshes the action-mode menu for the new count.
        actionMode?.let { bulkCallback?.onSelectedItemsChanged(selected.size, it.menu) }
    }

    /**
     * Archive, unarchive, download and issue deletion all act on this fragment's selected
     * positions.
     */
    override fun onBulkArchivedClicked(libraryActionMode: LibraryActionMode) =
        presenter.bulkArchivingIssues(libraryActionMode, selected.toList(), true)

    override fun onBulkUnArchivedClicked(libraryActionMode: LibraryActionMode) =
        presenter.bulkArchivingIssues(libraryActionMode, selected.toList(), false)

    override fun onBulkDownloadClicked(libraryActionMode: LibraryActionMode) =
        presenter.bulkDownloadIssues(libraryActionMode, selected.toList())

    /**
     * Bookmarks use their adapter's selection and the bookmarks tab's confirmation dialog, which
     * closes the action mode once confirmed. Issue grids pass this fragment's positions to the
     * presenter.
     */
    override fun onBulkDeleteClicked(libraryActionMode: LibraryActionMode) =
        if (libraryActionMode == LibraryActionMode.Bookmarks) bookmarksTab!!.let { it.confirmDeletion(it.adapter.selection) { actionMode?.finish() } }
        else presenter.bulkDeletionIssues(libraryActionMode, selected.toList())

    override fun onDestroyActionMode() {
        // Clearing the reference first lets edit mode start again. After that the bookmarks leave
        // edit mode, the selection is emptied and the shown grid redraws without highlights.
        actionMode = null
        if (bookmarksShown) bookmarksTab?.presenter?.onExitEditMode()
        selected.clear()
        shownAdapter()?.notifyDataSetChanged()
    }

    /**
     * Maps the current mode to its issue adapter. Bookmarks, or any other mode, give null, so
     * callers skip grid work.
     */
    private fun shownAdapter() = when (presenter.getLibraryActionMode()) {
        LibraryActionMode.Downloaded -> downloadedAdapter
        LibraryActionMode.Archived -> archivedAdapter
        LibraryActionMode.Magazine -> adapter
        else -> null
    }

    fun loginDone() = reloadIssues()

    fun showTopBarMenu(show: Boolean) = setToolbarMenuVisibility(show)

    fun onDeleteEntitlementViewClicked(issue: LibraryIssueView) = presenter.checkForIssueBookmarksWhenDeleteClicked(issue)

    fun onDownloadEntitlementViewClicked(issue: LibraryIssueView) = presenter.downloadIssueItem(issue)

    fun onRemoveEntitlementViewClicked(issue: LibraryIssueView) = presenter.uncheckout(issue)

    fun onArchiveEntitlementViewClicked(issue: LibraryIssueView, archived: Boolean) =
        presenter.changeArchivedStateIssueItem(issue, archived)

    private fun snack(message: String) {
        activity?.getSnackBar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    /**
     * onNo decides the buttons. Without it the dialog offers Confirm and Cancel. With it, it
     * offers Yes, No (neutral) and Cancel. Cancel never calls back.
     */
    private fun confirm(title: Int, message: String, onYes: () -> Unit, onNo: (() -> Unit)? = null) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(if (onNo == null) R.string.confirm else R.string.yes) { _, _ -> onYes() }
            .apply { onNo?.let { setNeutralButton(R.string.no) { _, _ -> it() } } }
            .setNegativeButton(R.string.cancel, null).show()
    }

    override fun setToolbarMenuVisibility(visibility: Boolean) = setHasOptionsMenu(visibility)

    /**
     * The adapter receives a new ArrayList copy, not the caller's list.
     */
    override fun showIssues(dataset: List<LibraryIssueItem>, animate: Boolean) {
        adapter?.setItems(ArrayList(dataset))
    }

    override fun showArchivedIssues(dataset: List<LibraryIssueItem>, animate: Boolean) {
        archivedAdapter?.setItems(ArrayList(dataset))
    }

    override fun showDownloadedIssues(dataset: List<LibraryIssueItem>, animate: Boolean) {
        downloadedAdapter?.setItems(ArrayList(dataset))
    }

    /**
     * The spinner shows only in Loading, and the menu hides only when signed out. SignedOut asks
     * the activity to show sign-in, Loading asks it to hide sign-in, and Error shows a generic
     * snackbar. Activities that aren't a SignInCallback get nothing.
     */
    override fun render(renderState: MyLibraryRenderState) {
        view?.findViewById<SwipeRefreshLayout>(R.id.my_library_srl)?.isRefreshing = renderState == MyLibraryRenderState.Loading
        setHasOptionsMenu(renderState != MyLibraryRenderState.SignedOut)
        when (renderState) {
            MyLibraryRenderState.SignedOut -> (activity as? SignInCallback)?.onShowSignIn()
            MyLibraryRenderState.Loading -> (activity as? SignInCallback)?.onHideSignIn()
            is MyLibraryRenderState.Error -> snack(getString(R.string.unexpected_error))
            else -> Unit
        }
    }

    /**
     * The three update methods redraw one row, each in its own grid.
     */
    override fun updateIssueItem(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    override fun updateArchivedItem(position: Int) {
        archivedAdapter?.notifyItemChanged(position)
    }

    override fun updateDownloadedItem(position: Int) {
        downloadedAdapter?.notifyItemChanged(position)
    }

    override fun showIssueDownloadComplete(publicationName: String, issueTitle: String) =
        snack(getString(R.string.my_library_issue_download_success, publicationName, issueTitle))

    override fun launchHideErrorDelay(position: Int, actionEnums: Int) = Unit

    override fun hideEmptyDownloads() = showEmptyDownloads(false)

    override fun hideEmptyArchived() = showEmptyArchived(false)

    override fun hideEmptyLibrary() = showEmptyLibrary(false)

    /**
     * Does nothing while no action mode has been started; the same holds for the download item.
     */
    override fun enableDeleteMenuItem(enabled: Boolean) {
        bulkCallback?.setDeleteMenuItemEnabled(enabled)
    }

    override fun enableDownloadMenuItem(enabled: Boolean) {
        bulkCallback?.setDownloadMenuItemEnabled(enabled)
    }

    /**
     * False when no action mode has been started.
     */
    override fun isDeleteMenuItemEnabled(): Boolean = bulkCallback?.isDeleteMenuItemEnabled() ?: false

    override fun isDownloadMenuItemEnabled(): Boolean = bulkCallback?.isDownloadMenuItemEnabled() ?: false

    override fun showEmptyArchived(show: Boolean) = showEmpty(R.id.my_library_archived_empty, LibraryActionMode.Archived, show)

    override fun showEmptyDownloads(show: Boolean) = showEmpty(R.id.my_library_downloaded_empty, LibraryActionMode.Downloaded, show)

    override fun showEmptyLibrary(show: Boolean) = showEmpty(R.id.my_library_empty, LibraryActionMode.Magazine, show)

    /** A tab's empty message shows only while that tab is shown and its list is empty. */
    private fun showEmpty(id: Int, mode: LibraryActionMode, show: Boolean) {
        // For example, showEmptyArchived(true) while the Downloaded tab is shown leaves the
        // archived message hidden.
        view?.findViewById<TextView>(id)?.visibility = if (show && presenter.getLibraryActionMode() == mode) View.VISIBLE else View.GONE
    }

    /**
     * The three issue-grid variants only open the action mode with the mode given.
     */
    override fun onMagazinesEnterEditMode(magazineLibraryActionMode: LibraryActionMode, magazinesTabSelected: Boolean) =
        startEditMode(magazineLibraryActionMode)

    override fun onDownloadedIssuesEnterEditMode(newLibraryActionMode: LibraryActionMode, downloadedTabSelected: Boolean) =
        startEditMode(newLibraryActionMode)

    override fun onArchivedIssuesEnterEditMode(newLibraryActionMode: LibraryActionMode, archivedTabSelected: Boolean) =
        startEditMode(newLibraryActionMode)

    /**
     * Bookmarks also tell their own presenter to begin its edit action.
     */
    override fun onBookmarksEnterEditMode(newLibraryActionMode: LibraryActionMode, bookmarksTabSelected: Boolean) {
        startEditMode(newLibraryActionMode)
        bookmarksTab?.presenter?.onLaunchEditAction()
    }

    /**
     * Ends edit mode once the presenter reports deletion done.
     */
    override fun onDeletionDone() {
        actionMode?.finish()
    }

    override fun showSingleDeletionSucceed(title: String, publicationName: String) =
        snack(getString(R.string.my_library_issue_single_deletion_success, publicationName, title))

    override fun showMultipleDeletionSucceed(totalDeleted: Int) =
        snack(resources.getQuantityString(R.plurals.my_library_issues_deleted, totalDeleted, totalDeleted))

    override fun showDeletionError(error: Throwable) = snack(getString(R.string.unexpected_error))

    /**
     * Confirming passes true to deleteIssues. The bookmark variant below adds a choice: Yes passes
     * false and No passes true.
     */
    override fun showBulkDeleteDialog(issues: List<LibraryIssueView>) = confirm(R.string.my_library_issue_deletion_title,
        getString(R.string.my_library_entitlement_deletion_confirmation), { presenter.deleteIssues(issues, true) })

    /**
     * Lists every issue as "publication - name", joined with joinToString's default comma
     * separator.
     */
    override fun showBulkDeleteWithBookmarksDialog(issues: List<LibraryIssueView>) = confirm(R.string.my_library_issue_deletion_title,
        getString(R.string.delete_issue_bookmark, issues.joinToString { "${it.publicationName} - ${it.name}" }),
        { presenter.deleteIssues(issues, false) }, { presenter.deleteIssues(issues, true) })

    /**
     * Closes edit mode before the count snackbar.
     */
    override fun showBulkDownloadStart(totalDownloads: Int) {
        actionMode?.finish()
        snack(resources.getQuantityString(R.plurals.my_library_issues_downloading, totalDownloads, totalDownloads))
    }

    /**
     * archived picks the plural resource; size picks the plural form and fills in the count.
     */
    override fun showBulkArchiveSuccess(archived: Boolean, size: Int) {
        actionMode?.finish()
        snack(resources.getQuantityString(if (archived) R.plurals.my_library_issues_archived else R.plurals.my_library_issues_unarchived, size, size))
    }

    override fun toggleSwipeToRefresh(enabled: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.my_library_srl)?.isEnabled = enabled
    }

    override fun showFetchZenithIdError() = snack(getString(R.string.unexpected_error))

    override fun showDeleteIssueDialog(issue: LibraryIssueView) = confirm(R.string.my_library_issue_deletion_title,
        getString(R.string.my_library_entitlement_deletion_confirmation), { presenter.deleteIssue(issue, true) })

    override fun showDeleteIssueWithBookmarksDialog(issue: LibraryIssueView) = confirm(R.string.my_library_issue_deletion_title,
        getString(R.string.delete_issue_bookmark, "${issue.publicationName} - ${issue.name}"),
        { presenter.deleteIssue(issue, false) }, { presenter.deleteIssue(issue, true) })

    override fun openReader(libraryIssue: LibraryIssueView) = Unit

    override fun showDownloadNetworkError(error: Throwable, issue: LibraryIssueView) = snack(getString(R.string.network_error))

    override fun showDownloadUnexpectedError(error: Throwable, issue: LibraryIssueView) = snack(getString(R.string.unexpected_error))

    /**
     * The dialog is titled with the renew string, and confirming renews with a source-screen
     * string.
     */
    override fun showCheckoutExpiredMessage(issue: LibraryIssueView) = confirm(R.string.renew,
        getString(R.string.expired_checkout_message), {
            presenter.renewSubscription(issue, getString(R.string.an_value_open_issue_profile_source_screen_renew_sub))
        })

    override fun showUserOfflineForReadingACheckoutError() = snack(getString(R.string.error_checkouts_no_internet))

    override fun notifyIssueRevoked(issueId: String) = snack(getString(R.string.issue_removed_with_name_success))

    override fun notifyIssuesRevoked(size: Int) = snack(resources.getQuantityString(R.plurals.my_library_issues_removed, size, size))

    /**
     * The add and delete callbacks ignore position and redraw the whole list from dataGroup.
     */
    override fun addIssueToIssuesFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showIssues(dataGroup)

    override fun addIssueToDownloadFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showDownloadedIssues(dataGroup)

    override fun addIssueToArchivedFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showArchivedIssues(dataGroup)

    override fun deleteIssueToDownloadFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showDownloadedIssues(dataGroup)

    override fun deleteIssueToIssuesFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showIssues(dataGroup)

    override fun deleteIssueToArchivedFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showArchivedIssues(dataGroup)

    override fun showForbiddenDownloadByUserPreferencesError() {
        context?.createForbiddenDownloadDialog()?.show()
    }

    /**
     * This fragment is the dialog's listener, so the choice comes back through onSortSelected.
     */
    override fun showFiltersDialog(sorting: BookmarkSorting) {
        MyLibrarySortDialogFragment.newInstance().apply {
            setSortType(sorting)
            setMyLibrarySortListener(this@MyLibraryFragment)
        }.show(childFragmentManager, MyLibrarySortDialogFragment.TAG)
    }

    override fun refreshBookmarks() {
        bookmarksTab?.presenter?.fetchBookmarks()
    }

    /**
     * On the bookmarks tab the choice goes to the bookmarks presenter; otherwise the issue
     * presenter stores it.
     */
    override fun onSortSelected(sorting: BookmarkSorting) =
        if (bookmarksShown) bookmarksTab!!.presenter.onSortingOptionSelected(sorting) else presenter.setSortingSelected(sorting)

    /**
     * Asks the presenter to start edit mode, then selects this position.
     */
    override fun onSelectIssueViewToEdit(position: Int, issue: LibraryIssueView) {
        presenter.launchEditAction()
        toggleSelected(position)
    }

    override fun onEnableIssueViewToEdit() = presenter.launchEditAction()

    /**
     * While edit mode is open a click toggles selection instead of opening the issue.
     */
    override fun onClickIssueView(view: View, position: Int, issue: LibraryIssueView) =
        if (actionMode != null) toggleSelected(position) else presenter.onClickIssue(issue)

    override fun onStopDownloadingContent(issue: LibraryIssueView) = presenter.onLoadingIssueCancelled(issue)

    /**
     * More options go to the activity's bottom sheet only when the activity is a
     * BottomSheetCallback.
     */
    override fun onClickMoreOptions(issue: LibraryIssueView) {
        (activity as? BottomSheetCallback)?.setupBottomSheetElements(issue)
    }

    companion object {
        fun newInstanceOfLibraryFragment() = MyLibraryFragment()
    }
}
