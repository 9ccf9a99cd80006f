/*
 * Shows the issues of one publication from the user's library as a grid and reacts to the actions
 * taken on them. The issues arrive as the "GROUPED_ISSUES_EXTRA" intent extra and become the items
 * in myLibraryItemsDataSet. Clicks and bottom-sheet actions go to the injected presenter, and the
 * presenter answers through the view callbacks here. Those callbacks, and the EventBus download
 * events received between onStart and onStop, change the items in place and tell the adapter to
 * redraw them. Any change sets modified, so going back returns RESULT_OK to the caller.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.calnovo.baseapplication.common.presentation.mylibrary.di.MyLibraryIssuesComponent
import app.shared.base.common.presentation.ui.view.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.mylibrary.di.MyLibraryIssuesByTitleModule
import core.app.base.common.presentation.callbacks.BarsCallback
import core.app.base.common.presentation.callbacks.BottomSheetCallback
import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryIssueItem
import app.mylibrary.bookmarks.model.LibraryIssueView
import app.mylibrary.bookmarks.model.createMyLibraryItemRecyclerItemWith
import app.ui.helpers.createForbiddenDownloadDialog
import app.ui.helpers.getSnackBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.BottomSheetManager
import com.calnovo.baseapplication.common.presentation.common.view.custom.NpaGridLayoutManager
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheet
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheetElement
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.GridSpacingItemDecoration
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter.MyLibraryIssueClickListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter.MyLibraryIssuesAdapter
import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.ten.carcraftmag.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext

/**
 * Acts as the presenter's view, the adapter's click listener, the bottom-sheet element listener, a
 * dialog cancel listener and a coroutine scope on the main thread.
 */
class MyLibraryIssuesByTitleActivity :
        BaseActivity(),
        MyLibraryIssueActionsView,
        DialogInterface.OnCancelListener,
        CoroutineScope,
        MyLibraryIssueClickListener,
        BottomSheetCallback,
        CalnovoBottomSheetElement.OnElementClickListener,
        BarsCallback,
        CalnovoBottomSheetElement.OnElementEnabledListener {

    /**
     * Created in onCreate and cancelled in onDestroy; coroutineContext reads it, so using this
     * scope before onCreate throws for an uninitialized lateinit.
     */
    lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    /**
     * Filled by setupComponent in onCreate, so nothing may call the presenter before that step.
     */
    @Inject
    lateinit var presenter: MyLibraryIssueActionsPresenter
    private lateinit var bottomSheetManager: BottomSheetManager
    /**
     * Points at this activity, so onClickMoreOptions ends in this class's
     * setupBottomSheetElements.
     */
    private var bottomSheetListener: BottomSheetCallback = this
    /**
     * The list shared by the adapter and every callback; items are found by issueId, edited in
     * place or removed, and the screen closes when removals empty it.
     */
    private var myLibraryItemsDataSet: ArrayList<LibraryIssueItem> = ArrayList()
    private var myLibraryIssuesAdapter: MyLibraryIssuesAdapter? = null
    /**
     * One dialog serves every loading method, so the show methods check isShowing to avoid a
     * second show, and the cancelable settings stay on it between calls.
     */
    private val progressDialog by lazy { ProgressDialog(this, this) }
    private val forbiddenDownloadErrorDialog by lazy { createForbiddenDownloadDialog() }
    /**
     * Built once and reused; showDeleteIssueDialog sets its text and buttons again before each
     * show, so the confirm button acts on the latest issue.
     */
    private val deletionDialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.my_library_issue_deletion_title)
            setMessage(R.string.my_library_entitlement_deletion_confirmation)
            setNegativeButton(R.string.cancel, null)
        }.create()
    }
    /**
     * The positive button is bound in onBottomSheetElementClick before each show, so it always
     * uncheckouts the issue chosen last.
     */
    private val removeCheckoutDialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.my_library_remove_checkout_title)
            setMessage(R.string.my_library_remove_checkout_confirmation)
            setNegativeButton(R.string.cancel, null)
        }.create()
    }
    /**
     * Left empty here; showDeleteIssueWithBookmarksDialog sets all its text and its three buttons.
     */
    private val bookmarkDeletionDialog by lazy {
        AlertDialog.Builder(this).create()
    }
    /**
     * Kept as a builder: each showCheckoutExpiredMessage replaces the positive button and creates
     * a new dialog for the given issue.
     */
    private val renewExpiredCheckoutDialogBuilder by lazy {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.expired_checkout_message)
            setNegativeButton(R.string.cancel, null)
        }
    }
    /**
     * Set by any action or download event that changes an item; onBackPressed sets RESULT_OK only
     * when it is true.
     */
    private var modified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        // Injection runs before the layout and the views are set up, so the presenter exists
        // before any click can reach it.
        setupComponent()
        setContentView(R.layout.activity_my_library_title_entitlements)
        // The title comes from the first issue, so the extra must hold at least one issue.
        setToolbar(getIssueTitle(intent.getParcelableArrayListExtra("GROUPED_ISSUES_EXTRA")))
        // Must come before any call to hideBottomSheet, since bottomSheetManager is lateinit.
        initializeBottomSheet()
        initRecyclerView(intent.getParcelableArrayListExtra("GROUPED_ISSUES_EXTRA"))
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so download events that arrive while stopped do not
        // update items.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregisters first, then closes any open sheet so it is not still open when the screen
        // returns.
        EventBus.getDefault().unregister(this)
        hideBottomSheet()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    /**
     * Called when a dialog using this activity as its cancel listener is cancelled, and tells the
     * presenter that loading was cancelled.
     */
    override fun onCancel(dialog: DialogInterface?) = presenter.onLoadingCancelled()

    override fun getCoordinatorLayout(): CoordinatorLayout =
            findViewById(R.id.activity_my_library_title_entitlements_cl)

    override fun showLoading() = progressDialog.show()

    override fun hideLoading() = progressDialog.dismiss()

    override fun hideBottomSheet() {
        // Hides the cover layout as well as the sheet, so taps reach the grid again.
        findViewById<LinearLayout>(R.id.activity_my_library_title_entitlements_cover_bottom_sheet_ll)?.visibility =
                View.GONE
        bottomSheetManager.hideBottomSheet()
    }

    override fun hideBlockingLoading() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    /**
     * Back can cancel this dialog but a touch outside it cannot.
     */
    override fun showBlockingLoading() {
        if (!progressDialog.isShowing) {
            progressDialog.apply {
                setCanceledOnTouchOutside(false)
                setCancelable(true)
                show()
            }
        }
    }

    override fun hideBlockingLoadingNonDismissable() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    /**
     * Only cancelable is set to false, so back cannot close the dialog; the touch-outside setting
     * stays as the previous call left it.
     */
    override fun showBlockingLoadingNonDismissable() {
        if (!progressDialog.isShowing) {
            progressDialog.apply {
                setCancelable(false)
                show()
            }
        }
    }

    override fun setupBottomSheetElements(myLibraryIssueView: LibraryIssueView) {
        // The cover layout catches taps outside the sheet; its click listener from
        // initializeBottomSheet closes the sheet.
        findViewById<LinearLayout>(R.id.activity_my_library_title_entitlements_cover_bottom_sheet_ll)?.visibility =
                View.VISIBLE
        bottomSheetManager.setupBottomSheet(this, this, myLibraryIssueView)
        bottomSheetManager.showBottomSheet()
    }

    /**
     * Every branch hides the sheet first. Archive does nothing else here, because the toggle goes
     * through onElementEnabled.
     */
    override fun onBottomSheetElementClick(id: Int, myLibraryIssueViewClicked: LibraryIssueView) {
        when (id) {
            R.id.bottom_sheet_item_download -> {
                hideBottomSheet()
                presenter.downloadIssue(myLibraryIssueViewClicked)
            }
            R.id.bottom_sheet_item_archive -> {
                hideBottomSheet()
            }
            R.id.bottom_sheet_item_remove -> {
                hideBottomSheet()
                // The button is rebound on every click, so the closure holds the issue clicked now
                // and not an earlier one.
                removeCheckoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),
                        DialogInterface.OnClickListener { _, _ -> presenter.uncheckout(myLibraryIssueViewClicked) })
                removeCheckoutDialog.show()
            }
            R.id.bottom_sheet_item_delete -> {
                hideBottomSheet()
                // No dialog is shown here; the presenter gets the issue to check before either
                // delete dialog method is called.
                presenter.checkForIssueBookmarks(myLibraryIssueViewClicked)
            }
            else -> hideBottomSheet()
        }
    }

    /**
     * Shows the resource text through the imported helper, with a long duration and the same last
     * argument of 2 that other calls here use.
     */
    private fun getSnackBar(resource: Int): Snackbar? =
            getSnackBar(String.format(getString(resource)), Snackbar.LENGTH_LONG, 2)

    /**
     * Every issue becomes a recycler item in the shared list, and the adapter gets that same list,
     * so later edits to it show up after a notify call.
     */
    private fun initRecyclerView(issues: List<LibraryIssueView>) {
        issues.forEach {
            myLibraryItemsDataSet.add(it.createMyLibraryItemRecyclerItemWith())
        }
        myLibraryIssuesAdapter = MyLibraryIssuesAdapter(this)
        myLibraryIssuesAdapter?.setItems(myLibraryItemsDataSet)
        myLibraryIssuesAdapter?.setOnMyLibraryIssueClickListener(this)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_library_by_title)
        recyclerView.adapter = myLibraryIssuesAdapter
        // Progress events call notifyItemChanged often, and a zero change duration redraws each
        // row at once without a fade.
        recyclerView.itemAnimator?.changeDuration =
                0
        recyclerView.layoutManager =
                NpaGridLayoutManager(recyclerView.context, recyclerView.resources.getInteger(R.integer.issues_columns))
        recyclerView.visibility = View.VISIBLE
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                        recyclerView.context,
                        R.dimen.grid_item_margin
                )
        )
    }

    private fun initializeBottomSheet() {
        bottomSheetManager = BottomSheetManager(this, findViewById<CalnovoBottomSheet>(R.id.activity_my_library_title_entitlements_bottom_sheet_zbs))
        bottomSheetManager.initializeBottomSheet()
        // A tap on the cover outside the sheet closes it.
        findViewById<LinearLayout>(R.id.activity_my_library_title_entitlements_cover_bottom_sheet_ll)?.setOnClickListener { hideBottomSheet() }
    }

    private fun setToolbar(title: String) {
        findViewById<CalnovoToolbar>(R.id.toolbar)
                .initialize(this)
                .setHomeIconVisibility(true)
                .setTitleVisibility(true)
                .setTitle(title)
    }

    /**
     * Reads index 0, so an empty list throws IndexOutOfBoundsException.
     */
    private fun getIssueTitle(issueViewItems: List<LibraryIssueView>): String = issueViewItems[0].publicationName

    /**
     * Builds the component from the application component plus modules holding this activity, then
     * injects the presenter field.
     */
    private fun setupComponent() =
            MyLibraryIssuesComponent.builder()
                    .applicationComponent(applicationComponent)
                    .activityModule(ActivityModule(this))
                    .myLibraryIssuesByTitleModule(MyLibraryIssuesByTitleModule(this))
                    .build()
                    .inject(this)

    override fun onNetworkError() {
        getSnackBar(R.string.network_error)?.show()
    }

    override fun onUnexpectedError() {
        getSnackBar(R.string.unexpected_error)?.show()
    }

    override fun showForbiddenDownloadByUserPreferencesError() = forbiddenDownloadErrorDialog.show()

    override fun showBars() {
        findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(true)
    }

    override fun hideBars() {
        findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false)
    }

    /**
     * The item stays in the grid, marked Deleted, and the whole list is redrawn. With one issue on
     * screen the screen closes; with three, it stays open.
     */
    override fun onDeletionDone(
        issueId: Int,
        publicationName: String,
        issueName: String
    ) {
        modified = true
        getItemById(issueId).issueView?.downloadStatus = DownloadStatus.Deleted
        myLibraryIssuesAdapter?.notifyDataSetChanged()
        val message = String.format(getString(R.string.my_library_issue_single_deletion_success),
                publicationName, issueName)
        getSnackBar(message, Snackbar.LENGTH_LONG, 2)?.show()

        // Checks the size and not emptiness, since a deleted item is not removed from the list.
        if (myLibraryItemsDataSet.size == 1) onBackPressed()
    }

    /**
     * Unlike deletion, the item is taken out of the list.
     */
    override fun onUncheckoutDone(issueId: Int, publicationName: String, issueTitle: String) {
        modified = true
        myLibraryItemsDataSet.remove(getItemById(issueId))
        myLibraryIssuesAdapter?.notifyDataSetChanged()
        getSnackBar(R.string.issue_removed_with_name_success)?.show()

        // The item has already been removed, so the screen closes once none is left.
        if (myLibraryItemsDataSet.isEmpty()) onBackPressed()
    }

    /**
     * Each call gives the builder a new Renew action for this issue and creates a new dialog from
     * it.
     */
    override fun showCheckoutExpiredMessage(myLibraryIssue: LibraryIssueView) =
            renewExpiredCheckoutDialogBuilder.setPositiveButton(R.string.renew) { _, _ ->
                presenter.renewSubscription(myLibraryIssue, getString(R.string.an_value_open_issue_profile_source_screen_renew_sub))
            }.create().show()

    /**
     * Creates a new dialog on each call, with an OK button that only closes it.
     */
    override fun showUserOfflineForReadingACheckoutError() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.error_checkouts_no_internet)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    /**
     * Runs on the main thread as the adapter needs. The isOnScreen guard comes first because
     * getItemById throws for an issue that is not on this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressEvent(downloadProgressEvent: DownloadProgressEvent) {
        if (!isOnScreen(downloadProgressEvent.issueId)) return
        val item = getItemById(downloadProgressEvent.issueId)
        item.issueView?.progress = downloadProgressEvent.issuePercent
        // indexOf gives the adapter the row position of the found item, so only that row is
        // redrawn.
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStartedEvent(downloadIssueStartedEvent: DownloadIssueStartedEvent) {
        if (!isOnScreen(downloadIssueStartedEvent.issueId)) return
        modified = true
        val item = getItemById(downloadIssueStartedEvent.issueId)
        // A started download gets the same NotDownloaded status as a stopped one; the row redraws
        // with the new status.
        item.issueView?.downloadStatus = DownloadStatus.NotDownloaded
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStoppedEvent(downloadIssueStoppedEvent: DownloadIssueStoppedEvent) {
        if (!isOnScreen(downloadIssueStoppedEvent.issueId)) return
        modified = true
        val item = getItemById(downloadIssueStoppedEvent.issueId)
        item.issueView?.downloadStatus = DownloadStatus.NotDownloaded
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueCompletedEvent(downloadIssueCompletedEvent: DownloadIssueCompletedEvent) {
        // Same guard as the other download events: issues from other screens are ignored.
        if (!isOnScreen(downloadIssueCompletedEvent.issueId)) return
        modified = true
        val item = getItemById(downloadIssueCompletedEvent.issueId)
        val issue = item.issueView
        issue?.apply {
            // Asks the presenter for the issue's size; updateIssueSize is the view method here
            // that stores a size in the item.
            presenter.updateSize(issueId, publicationId)
            downloadStatus = DownloadStatus.Completed
        }
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))

        // Missing names become empty strings in the success message instead of "null".
        val publicationName: String = issue?.publicationName.orEmpty()
        val issueName = issue?.name.orEmpty()
        getString(R.string.my_library_issue_download_success, publicationName, issueName).let {
            getSnackBar(it, Snackbar.LENGTH_LONG, 2)?.show()
        }
        // Shows Completed for 3000 ms, then switches to Downloaded. The row position is looked up
        // again after the delay, when the list may be different.
        CoroutineScope(Dispatchers.Main).launch {
            delay(3000)
            issue?.downloadStatus = DownloadStatus.Downloaded
            myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
        }
    }

    /**
     * Only closes the blocking dialog; no item status changes on this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueError(downloadErrorEvent: DownloadErrorEvent) = hideBlockingLoading()

    /**
     * first throws NoSuchElementException when no item in the list has this issueId, so the
     * download event handlers check isOnScreen first.
     */
    private fun getItemById(issueId: Int) = myLibraryItemsDataSet.first { it.issueId == issueId }

    /** Download events come for every issue; only this screen's issues are updated. */
    private fun isOnScreen(issueId: Int) = myLibraryItemsDataSet.any { it.issueId == issueId }

    /**
     * No isOnScreen guard, so issueId must still be in the list or getItemById throws.
     */
    override fun updateIssueSize(issueId: Int, size: Long) {
        val item = getItemById(issueId)
        item.issueView?.size = size
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
    }

    override fun showArchiveUnexpectedErrorMessage() = onUnexpectedError()

    override fun showUncheckoutUnexpectedErrorMessage() {
        onUnexpectedError()
    }

    /**
     * Puts the item back to NotDownloaded and offers a retry that asks the presenter to download
     * the same issue again.
     */
    override fun showDownloadUnexpectedError(
        exception: Throwable,
        myLibraryIssueView: LibraryIssueView
    ) {
        val item = getItemById(myLibraryIssueView.issueId)
        item.issueView?.downloadStatus = DownloadStatus.NotDownloaded
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
        getSnackBar(getString(R.string.unexpected_error), Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.setAction(
            getString(R.string.retry)
        ) { presenter.downloadIssue(myLibraryIssueView) }?.show()
    }

    /**
     * Unlike the unexpected error, this leaves the item's status as it was and only offers a
     * retry.
     */
    override fun showDownloadNetworkError(exception: Throwable, myLibraryIssueView: LibraryIssueView) {
        getSnackBar(getString(R.string.network_error), Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.setAction(
            getString(R.string.retry)
        ) { presenter.downloadIssue(myLibraryIssueView) }?.show()
    }

    /**
     * The dialog is reused, so both buttons are set again each time to act on this issue; confirm
     * calls deleteIssue with true.
     */
    override fun showDeleteIssueDialog(myLibraryIssue: LibraryIssueView) {
        deletionDialog.apply {
            setTitle(getString(R.string.my_library_issue_deletion_title))
            setMessage(getString(R.string.my_library_entitlement_deletion_confirmation))
            setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm)) { _, _ -> presenter.deleteIssue(myLibraryIssue, true) }
            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
            show()
        }
    }

    override fun showDeleteIssueWithBookmarksDialog(myLibraryIssue: LibraryIssueView) {
        bookmarkDeletionDialog.apply {
            setTitle(getString(R.string.my_library_issue_deletion_title))
            // The message joins the publication name and the issue name with " - ".
            setMessage(
                getString(
                    R.string.delete_issue_bookmark,
                    "${myLibraryIssue.publicationName} - ${myLibraryIssue.name}"
                )
            )
            // Yes calls deleteIssue with false and No calls it with true; only the neutral Cancel
            // button cancels without deleting.
            setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes)) { _, _ -> presenter.deleteIssue(myLibraryIssue, false) }

            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no)) { _, _ -> presenter.deleteIssue(myLibraryIssue, true) }
            setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
            show()
        }
    }

    /**
     * No isOnScreen guard here or in onDownloadRequested, so the presenter must pass an issue that
     * is on this screen.
     */
    override fun onDownloadStart(issueId: Int) {
        modified = true
        val item = getItemById(issueId)
        item.issueView?.downloadStatus = DownloadStatus.NotDownloaded
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
    }

    override fun onDownloadRequested(issueId: Int) {
        modified = true
        val item = getItemById(issueId)
        // Queued marks a download that has been asked for; later download events move the item on
        // to other statuses.
        item.issueView?.downloadStatus = DownloadStatus.Queued
        myLibraryIssuesAdapter?.notifyItemChanged(myLibraryItemsDataSet.indexOf(item))
    }

    override fun onArchiveDone(
        issueId: Int,
        publicationName: String,
        issueTitle: String,
        typeAction: Boolean
    ) {
        modified = true
        // typeAction picks the archive or the unarchive message and is also stored as isArchived.
        val announcement = if (typeAction)
            String.format(getString(R.string.my_library_issue_archive_success), publicationName, issueTitle)
        else
            String.format(getString(R.string.my_library_issue_unarchive_success), publicationName, issueTitle)
        getSnackBar(announcement, Snackbar.LENGTH_LONG, 2)?.show()
        getItemById(issueId).issueView?.isArchived = typeAction

        // The item is still in the list when getItemById runs here, since it is removed only now.
        // The item leaves this screen after archiving or unarchiving alike, and the screen closes
        // when none are left.
        myLibraryItemsDataSet.remove(getItemById(issueId))
        myLibraryIssuesAdapter?.notifyDataSetChanged()
        if (myLibraryItemsDataSet.size == 0) onBackPressed()
    }

    override fun onSelectIssueViewToEdit(issuePosition: Int, myLibraryIssueView: LibraryIssueView) {
        // Not used on this screen.
    }

    override fun onEnableIssueViewToEdit() {
        // Not used on this screen.
    }

    override fun onClickIssueView(
        view: View,
        issuePosition: Int,
        myLibraryIssueView: LibraryIssueView
    ) {
        // Closes any open sheet before the presenter handles the click, so the sheet does not stay
        // open over the next screen.
        hideBottomSheet()
        presenter.onClickIssue(myLibraryIssueView)
    }

    override fun onStopDownloadingContent(issueView: LibraryIssueView) {
        presenter.onLoadingIssueCancelled(issueView)
    }

    override fun onClickMoreOptions(myLibraryIssueView: LibraryIssueView) {
        // Goes through bottomSheetListener, which points at this activity.
        bottomSheetListener.setupBottomSheetElements(myLibraryIssueView)
    }

    /**
     * Only the archive toggle does something here, and only when an issue is given; the enabled
     * value becomes the archive (true) or unarchive (false) request.
     */
    override fun onElementEnabled(actionId: Int, myLibraryIssueViewClicked: LibraryIssueView?, enabled: Boolean) {
        if (myLibraryIssueViewClicked != null) {
            if (actionId == R.id.bottom_sheet_item_archive) {
                presenter.archiveIssue(myLibraryIssueViewClicked, enabled)
                // A Handler on the main thread closes the sheet 200 ms after the toggle.
                Handler().postDelayed({ hideBottomSheet() }, 200)
            }
        }
    }

    /**
     * Also called from code once the list is empty. It skips super and calls finish, so the result
     * is set before the activity closes; without changes no result is set here.
     */
    override fun onBackPressed() {
        if (modified) setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
