/*
 * Binds a bookmarks RecyclerView and its empty-message TextView to a bookmarks presenter, and acts
 * as that presenter's view. The presenter comes from the activity's application component. The
 * adapter's three callbacks send row actions back to the presenter or to the deletion dialog.
 * Deletion is confirmed first, then handed to the presenter, whose onDeletionDone triggers a
 * refetch. Edit mode lives in the adapter's selected set: a set while editing, null otherwise.
 * MyLibraryFragment reaches the presenter and adapter directly to search, sort, delete and track
 * selection.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mylibrary.bookmarks.model.Bookmark
import app.shared.base.common.presentation.ui.view.module.ActivityModule
import app.ui.helpers.getSnackBar
import com.google.android.material.snackbar.Snackbar
import com.calnovo.baseapplication.common.presentation.mylibrary.di.MyLibraryBookmarksModule
import com.calnovo.baseapplication.common.presentation.mylibrary.view.BookmarkLayouts
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryBookmarksView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter.BookmarksAdapter
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R

/**
 * The library tab's bookmarks list: sorted by publication it shows one row per title, which opens
 * that title's bookmarks; otherwise one row per bookmark, which opens it. A long press deletes one;
 * in edit mode the selected rows are deleted.
 */
class MyLibraryBookmarksTab(private val activity: AppCompatActivity, private val list: RecyclerView, private val empty: TextView) :
    MyLibraryBookmarksView {

    /**
     * This tab is passed in as the view, so the presenter's callbacks land in the overrides below.
     */
    val presenter = MyLibraryBookmarksModule(this)
        .provideBookmarksPresenter((activity.application as CalnovoApplication).applicationComponent, ActivityModule(activity))
    /**
     * The first callback opens a bookmark. The second asks to confirm deleting just that one. The
     * third opens a title's bookmarks by publication id and name.
     */
    val adapter = BookmarksAdapter({ presenter.onBookmarkClicked(it) }, { confirmDeletion(listOf(it)) },
        { presenter.onBookmarkByTitleClicked(it.publicationId, it.publicationName) })

    /**
     * The list is wired at construction, so the tab works as soon as it is built.
     */
    init {
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
    }

    /**
     * Always null here, paired with isPublicationBookmarkMode returning false.
     */
    override val bookmarkPublicationIdToShow: Int? = null

    /**
     * Read live from the adapter, so it reflects whatever showBookmarks or showEmptyView set last.
     */
    override val bookmarks: List<Bookmark> get() = adapter.items

    /**
     * then runs only on confirm, right after the deletion request. Cancel does nothing. The
     * fragment passes a callback that closes its action mode.
     */
    fun confirmDeletion(bookmarks: List<Bookmark>, then: () -> Unit = {}) {
        AlertDialog.Builder(activity).setMessage(R.string.my_library_bookmark_deletion_confirmation)
            .setPositiveButton(R.string.confirm) { _, _ -> presenter.deleteBookmarks(bookmarks); then() }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /**
     * getSnackBar may give null, and then nothing shows.
     */
    private fun message(resource: Int) {
        activity.getSnackBar(activity.getString(resource), Snackbar.LENGTH_LONG, activity.resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    /**
     * grouped is set before items; GROUPED gives one row per title, any other section one row per
     * bookmark.
     */
    override fun showBookmarks(bookmarks: List<Bookmark>, selectedGroupType: BookmarkLayouts.BookmarkSection) {
        hideEmptyView()
        adapter.grouped = selectedGroupType == BookmarkLayouts.BookmarkSection.GROUPED
        adapter.items = bookmarks
    }

    /**
     * Refetches once the presenter reports deletion done, so deleted rows drop out.
     */
    override fun onDeletionDone() = presenter.fetchBookmarks()

    override fun onEnterEditMode() {
        // An empty set, not null, marks edit mode in the adapter.
        adapter.selected = mutableSetOf()
    }

    override fun onExitEditMode() {
        adapter.selected = null
    }

    /**
     * Reports 0 when not editing, because selected is then null.
     */
    override fun refreshAvailableActions() = adapter.onSelectionChanged(adapter.selected?.size ?: 0)

    /** The message shows only while the bookmarks list is the one shown. */
    override fun showEmptyView() {
        // Clearing the items keeps old rows from showing beside the message.
        adapter.items = emptyList()
        empty.visibility = list.visibility
    }

    override fun hideEmptyView() {
        empty.visibility = View.GONE
    }

    override fun isPublicationBookmarkMode(): Boolean = false

    override fun showNoBookmarksResult() = showEmptyView()

    /**
     * Renew passes the bookmark and a source-screen string to the presenter. Cancel only
     * dismisses.
     */
    override fun showCheckoutExpiredMessage(bookmark: Bookmark) {
        AlertDialog.Builder(activity).setMessage(R.string.expired_checkout_message)
            .setPositiveButton(R.string.renew) { _, _ ->
                presenter.renewSubscription(bookmark, activity.getString(R.string.an_value_open_issue_profile_source_screen_renew_sub))
            }.setNegativeButton(R.string.cancel, null).show()
    }

    /**
     * Every error shows the same generic message, whatever the throwable is.
     */
    override fun showErrorView(error: Throwable) = message(R.string.unexpected_error)

    override fun showUserOfflineForReadingACheckoutError() = message(R.string.error_checkouts_no_internet)

    /**
     * The four loading callbacks do nothing; this tab shows no progress of its own.
     */
    override fun showBlockingLoading() = Unit

    override fun hideBlockingLoading() = Unit

    override fun showLoading() = Unit

    override fun hideLoading() = Unit
}
