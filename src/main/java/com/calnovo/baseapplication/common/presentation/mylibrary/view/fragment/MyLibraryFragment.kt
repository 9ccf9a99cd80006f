package com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.LibraryActionMode
import app.mylibrary.bookmarks.model.LibraryIssueItem
import app.mylibrary.bookmarks.model.LibraryIssueView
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

typealias LibraryFragment = MyLibraryFragment

/**
 * The library tab: the signed-in user's issues, one tile per title. With no user signed in it asks
 * its host to show the sign-in panel.
 */
class MyLibraryFragment : BaseFragment(), MyLibraryView, MyLibraryIssueClickListener, MyLibrarySortListener {

    lateinit var presenter: MyLibraryPresenter
    private var adapter: MyLibraryIssuesAdapter? = null

    override val viewPagerPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = MyLibraryModule(this)
            .provideMyLibraryPresenter((requireActivity().application as CalnovoApplication).applicationComponent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my_library, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MyLibraryIssuesAdapter(requireContext()).also { it.setOnMyLibraryIssueClickListener(this) }
        view.findViewById<RecyclerView>(R.id.my_library_rv).apply {
            layoutManager = NpaGridLayoutManager(context, resources.getInteger(R.integer.issues_columns))
            adapter = this@MyLibraryFragment.adapter
        }
        presenter.loadMyLibrary()
    }

    override fun onDestroyView() {
        presenter.onLoadingCancelled()
        super.onDestroyView()
    }

    fun reloadIssues() = presenter.loadMyLibrary()

    fun loginDone() = reloadIssues()

    fun showTopBarMenu(show: Boolean) = setToolbarMenuVisibility(show)

    fun onDeleteEntitlementViewClicked(issue: LibraryIssueView) = presenter.checkForIssueBookmarksWhenDeleteClicked(issue)

    fun onDownloadEntitlementViewClicked(issue: LibraryIssueView) = presenter.downloadIssueItem(issue)

    fun onRemoveEntitlementViewClicked(issue: LibraryIssueView) = presenter.uncheckout(issue)

    fun onArchiveEntitlementViewClicked(issue: LibraryIssueView, archived: Boolean) =
        presenter.changeArchivedStateIssueItem(issue, archived)

    private fun snack(message: String) {
        activity?.getSnackBar(message, 0, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    private fun confirm(title: Int, message: String, onYes: () -> Unit, onNo: (() -> Unit)? = null) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(if (onNo == null) R.string.confirm else R.string.yes) { _, _ -> onYes() }
            .apply { onNo?.let { setNeutralButton(R.string.no) { _, _ -> it() } } }
            .setNegativeButton(R.string.cancel, null).show()
    }

    override fun setToolbarMenuVisibility(visibility: Boolean) = setHasOptionsMenu(visibility)

    override fun showIssues(dataset: List<LibraryIssueItem>, animate: Boolean) {
        adapter?.setItems(ArrayList(dataset))
    }

    override fun showArchivedIssues(dataset: List<LibraryIssueItem>, animate: Boolean) = Unit

    override fun showDownloadedIssues(dataset: List<LibraryIssueItem>, animate: Boolean) = Unit

    override fun render(renderState: MyLibraryRenderState) {
        when (renderState) {
            MyLibraryRenderState.SignedOut -> (activity as? SignInCallback)?.onShowSignIn()
            is MyLibraryRenderState.Error -> snack(getString(R.string.unexpected_error))
            else -> Unit
        }
    }

    override fun updateIssueItem(position2: Int) {
        adapter?.notifyItemChanged(position2)
    }

    override fun updateArchivedItem(position2: Int) = Unit

    override fun updateDownloadedItem(position2: Int) = Unit

    override fun showIssueDownloadComplete(publicationId: String, issueTitle: String) =
        snack(getString(R.string.my_library_issue_download_success, publicationId, issueTitle))

    override fun launchHideErrorDelay(position: Int, actionEnums: Int) = Unit

    override fun hideEmptyDownloads() = Unit

    override fun hideEmptyArchived() = Unit

    override fun hideEmptyLibrary() = showEmptyLibrary(false)

    override fun enableDeleteMenuItem(enabled: Boolean) = Unit

    override fun enableDownloadMenuItem(enabled: Boolean) = Unit

    override fun isDeleteMenuItemEnabled(): Boolean = false

    override fun isDownloadMenuItemEnabled(): Boolean = false

    override fun showEmptyArchived(show: Boolean) = Unit

    override fun showEmptyDownloads(show: Boolean) = Unit

    override fun showEmptyLibrary(show: Boolean) {
        view?.findViewById<TextView>(R.id.my_library_empty)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onMagazinesEnterEditMode(magazineLibraryActionMode: LibraryActionMode, magazinesTabSelected: Boolean) = Unit

    override fun onDownloadedIssuesEnterEditMode(newLibraryActionMode: LibraryActionMode, downloadedTabSelected: Boolean) = Unit

    override fun onArchivedIssuesEnterEditMode(newLibraryActionMode: LibraryActionMode, archivedTabSelected: Boolean) = Unit

    override fun onBookmarksEnterEditMode(newLibraryActionMode: LibraryActionMode, bookmarksTabSelected: Boolean) = Unit

    override fun onDeletionDone() = Unit

    override fun showSingleDeletionSucceed(title: String, currentEntityId: String) =
        snack(getString(R.string.my_library_issue_single_deletion_success, currentEntityId, title))

    override fun showMultipleDeletionSucceed(totalDeleted: Int) = Unit

    override fun showDeletionError(error: Throwable) = snack(getString(R.string.unexpected_error))

    override fun showBulkDeleteDialog(issues: List<LibraryIssueView>) = Unit

    override fun showBulkDeleteWithBookmarksDialog(issues: List<LibraryIssueView>) = Unit

    override fun showBulkDownloadStart(totalDownloads: Int) = Unit

    override fun showBulkArchiveSuccess(archived: Boolean, size: Int) = Unit

    override fun toggleSwipeToRefresh(enabled: Boolean) = Unit

    override fun showFetchZenithIdError() = snack(getString(R.string.unexpected_error))

    override fun showDeleteIssueDialog(issue: LibraryIssueView) = confirm(R.string.my_library_issue_deletion_title,
        getString(R.string.my_library_entitlement_deletion_confirmation), { presenter.deleteIssue(issue, true) })

    override fun showDeleteIssueWithBookmarksDialog(issue: LibraryIssueView) = confirm(R.string.my_library_issue_deletion_title,
        getString(R.string.delete_issue_bookmark, "${issue.publicationName} - ${issue.name}"),
        { presenter.deleteIssue(issue, false) }, { presenter.deleteIssue(issue, true) })

    override fun openReader(libraryIssue: LibraryIssueView) = Unit

    override fun showDownloadNetworkError(error: Throwable, issue: LibraryIssueView) = snack(getString(R.string.network_error))

    override fun showDownloadUnexpectedError(error: Throwable, issue: LibraryIssueView) = snack(getString(R.string.unexpected_error))

    override fun showCheckoutExpiredMessage(issue: LibraryIssueView) = confirm(R.string.renew,
        getString(R.string.expired_checkout_message), {
            presenter.renewSubscription(issue, getString(R.string.an_value_open_issue_profile_source_screen_renew_sub))
        })

    override fun showUserOfflineForReadingACheckoutError() = snack(getString(R.string.error_checkouts_no_internet))

    override fun notifyIssueRevoked(issueId: String) = snack(getString(R.string.issue_removed_with_name_success))

    override fun notifyIssuesRevoked(size: Int) = Unit

    override fun addIssueToIssuesFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showIssues(dataGroup)

    override fun addIssueToDownloadFragment(position: Int, dataGroup: List<LibraryIssueItem>) = Unit

    override fun addIssueToArchivedFragment(position: Int, dataGroup: List<LibraryIssueItem>) = Unit

    override fun deleteIssueToDownloadFragment(position: Int, dataGroup: List<LibraryIssueItem>) = Unit

    override fun deleteIssueToIssuesFragment(position: Int, dataGroup: List<LibraryIssueItem>) = showIssues(dataGroup)

    override fun deleteIssueToArchivedFragment(position: Int, dataGroup: List<LibraryIssueItem>) = Unit

    override fun showForbiddenDownloadByUserPreferencesError() = snack(getString(R.string.unexpected_error))

    override fun showFiltersDialog(sorting: BookmarkSorting) {
        MyLibrarySortDialogFragment.newInstance().apply {
            setSortType(sorting)
            setMyLibrarySortListener(this@MyLibraryFragment)
        }.show(childFragmentManager, MyLibrarySortDialogFragment.TAG)
    }

    override fun refreshBookmarks() = Unit

    override fun onSortSelected(sorting: BookmarkSorting) = presenter.setSortingSelected(sorting)

    override fun onSelectIssueViewToEdit(position: Int, issue: LibraryIssueView) = Unit

    override fun onEnableIssueViewToEdit() = Unit

    override fun onClickIssueView(view: View, position: Int, issue: LibraryIssueView) = presenter.onClickIssue(issue)

    override fun onStopDownloadingContent(issue: LibraryIssueView) = presenter.onLoadingIssueCancelled(issue)

    override fun onClickMoreOptions(issue: LibraryIssueView) {
        (activity as? BottomSheetCallback)?.setupBottomSheetElements(issue)
    }

    companion object {
        fun newInstanceOfLibraryFragment() = MyLibraryFragment()
    }
}
