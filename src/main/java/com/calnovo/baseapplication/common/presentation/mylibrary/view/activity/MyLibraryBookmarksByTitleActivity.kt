/*
 * Activity that serves as the view of a bookmarks presenter built in onCreate and as the listener
 * of a contextual action mode used for bulk deletion. The presenter drives it: it pushes bookmarks
 * through showBookmarks, turns edit mode on and off, and reports loading, errors and expired
 * checkouts. Edit-mode state lives in two places that must stay in step: the ActionMode, started
 * once when edit mode begins, and the adapter's selection set, which is non-null only while
 * editing. A deletion is confirmed in a dialog; then the presenter deletes the selection and the
 * action mode is finished.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.activity

import android.os.Bundle
import android.view.ActionMode
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mylibrary.bookmarks.model.Bookmark
import app.mylibrary.bookmarks.model.LibraryActionMode
import app.ui.helpers.getSnackBar
import com.google.android.material.snackbar.Snackbar
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.mylibrary.di.MyLibraryBookmarksModule
import com.calnovo.baseapplication.common.presentation.mylibrary.view.BookmarkLayouts
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksPresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter.BookmarksAdapter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.BulkActionModeCallback
import com.ten.carcraftmag.R

/**
 * The bookmarks of one publication ("PUBLICATION_ID_EXTRA", titled "BOOKMARK_TITLE_EXTRA"): a tap
 * opens a bookmark in the reader, a long press enters edit mode, where the selected bookmarks are
 * deleted.
 */
class MyLibraryBookmarksByTitleActivity : BaseActivity(), MyLibraryBookmarksView, BulkActionModeCallback.MyLibraryActionModeListener {

    lateinit var presenter: MyLibraryBookmarksPresenter
    /**
     * The lambdas read the lateinit presenter only when a row is clicked, after onCreate has
     * assigned it. The adapter's delete callback, fired by a long press, starts edit mode here
     * instead of deleting.
     */
    private val adapter = BookmarksAdapter({ presenter.onBookmarkClicked(it) }, { presenter.onLaunchEditAction() })
    private val bulkCallback = BulkActionModeCallback(this, LibraryActionMode.Bookmarks, this)
    private var actionMode: ActionMode? = null
    private val progressDialog by lazy { ProgressDialog(this) }

    /**
     * getIntExtra falls back to 0 when the extra is absent, so this value is never null despite
     * its nullable type.
     */
    override val bookmarkPublicationIdToShow: Int?
        get() = intent.getIntExtra("PUBLICATION_ID_EXTRA", 0)

    /**
     * The presenter reads the current list back from the adapter.
     */
    override val bookmarks: List<Bookmark>
        get() = adapter.items

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first, so the lateinit field is set before any view or callback can reach it.
        presenter = MyLibraryBookmarksModule(this).provideBookmarksPresenter(applicationComponent, activityModule)
        setContentView(R.layout.activity_my_library_bookmarks_by_title)
        findViewById<CalnovoToolbar>(R.id.toolbar).initialize(this).setHomeIconVisibility(true).setTitleVisibility(true)
            .setTitle(intent.getStringExtra("BOOKMARK_TITLE_EXTRA").orEmpty())
        findViewById<RecyclerView>(R.id.rv_bookmarks_by_title).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MyLibraryBookmarksByTitleActivity.adapter
        }
        // Passes the selection size to the callback only while an action mode is open, so the
        // callback can update that mode's menu; outside edit mode the size is ignored.
        adapter.onSelectionChanged = { count -> actionMode?.let { bulkCallback.onSelectedItemsChanged(count, it.menu) } }
        presenter.fetchBookmarks()
    }

    override fun onDestroy() {
        presenter.onBlockingLoadingCancelled()
        super.onDestroy()
    }

    override fun onBulkDeleteClicked(libraryActionMode: LibraryActionMode) {
        // The selection is read when the user confirms; in grouped layout, a selected title
        // expands to all of that publication's bookmarks.
        AlertDialog.Builder(this).setMessage(R.string.my_library_bookmark_deletion_confirmation)
            .setPositiveButton(R.string.confirm) { _, _ -> presenter.deleteBookmarks(adapter.selection); actionMode?.finish() }
            .setNegativeButton(R.string.cancel, null).show()
    }

    // Bookmarks' edit mode shows delete alone.
    override fun onBulkArchivedClicked(libraryActionMode: LibraryActionMode) = Unit

    override fun onBulkUnArchivedClicked(libraryActionMode: LibraryActionMode) = Unit

    override fun onBulkDownloadClicked(libraryActionMode: LibraryActionMode) = Unit

    /**
     * Clearing the field lets the next onEnterEditMode start a new action mode; the presenter is
     * then told that edit mode ended.
     */
    override fun onDestroyActionMode() {
        actionMode = null
        presenter.onExitEditMode()
    }

    private fun message(resource: Int) {
        getSnackBar(getString(resource), Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    override fun showBookmarks(bookmarks: List<Bookmark>, selectedGroupType: BookmarkLayouts.BookmarkSection) {
        hideEmptyView()
        // Set before the items, because the items setter calls notifyDataSetChanged and the rows
        // must redraw in the new layout; the grouped setter does not redraw.
        adapter.grouped = selectedGroupType == BookmarkLayouts.BookmarkSection.GROUPED
        adapter.items = bookmarks
    }

    /**
     * After a deletion, the list is fetched again rather than updated in place.
     */
    override fun onDeletionDone() = presenter.fetchBookmarks()

    override fun onEnterEditMode() {
        // The guard stops a second entry from opening a second action mode; the selection is reset
        // to empty either way.
        if (actionMode == null) actionMode = startActionMode(bulkCallback)
        adapter.selected = mutableSetOf()
    }

    override fun onExitEditMode() {
        // A null selection tells the adapter that edit mode is over, so taps open bookmarks again.
        adapter.selected = null
    }

    /**
     * Sends the current selection size (0 outside edit mode) through the same callback so the menu
     * matches it.
     */
    override fun refreshAvailableActions() = adapter.onSelectionChanged(adapter.selected?.size ?: 0)

    override fun showEmptyView() {
        // Also clears the rows, so old bookmarks do not show behind the empty message.
        adapter.items = emptyList()
        findViewById<TextView>(R.id.bookmarks_empty).visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        findViewById<TextView>(R.id.bookmarks_empty).visibility = View.GONE
    }

    /**
     * Always true, since this screen covers a single publication.
     */
    override fun isPublicationBookmarkMode(): Boolean = true

    override fun showNoBookmarksResult() = showEmptyView()

    /**
     * The renew button passes the bookmark along with the analytics source-screen string.
     */
    override fun showCheckoutExpiredMessage(bookmark: Bookmark) {
        AlertDialog.Builder(this).setMessage(R.string.expired_checkout_message)
            .setPositiveButton(R.string.renew) { _, _ ->
                presenter.renewSubscription(bookmark, getString(R.string.an_value_open_issue_profile_source_screen_renew_sub))
            }.setNegativeButton(R.string.cancel, null).show()
    }

    override fun showErrorView(error: Throwable) = message(R.string.unexpected_error)

    override fun showUserOfflineForReadingACheckoutError() = message(R.string.error_checkouts_no_internet)

    /**
     * Blocking and plain loading share the one lazily created progress dialog.
     */
    override fun showBlockingLoading() = progressDialog.show()

    override fun hideBlockingLoading() = progressDialog.dismiss()

    override fun showLoading() = progressDialog.show()

    override fun hideLoading() = progressDialog.dismiss()
}
