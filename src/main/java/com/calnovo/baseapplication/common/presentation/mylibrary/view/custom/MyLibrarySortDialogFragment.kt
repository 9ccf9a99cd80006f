/*
 * Shows a full-width dialog anchored to the top, where the user picks one of three bookmark
 * orderings and confirms it. The chosen BookmarkSorting is held in sortType, which must come from
 * setSortType before the view is created or be restored from the saved bundle. Each row tap or
 * reset updates it and marks exactly one SortDialogRow as selected. Done passes the value to the
 * explicit listener, falling back to a parent fragment that implements MyLibrarySortListener, then
 * dismisses the dialog.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ResourceIds
import app.mylibrary.bookmarks.model.BookmarkSorting
import app.mylibrary.bookmarks.model.getSortingFrom
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibrarySortListener

class MyLibrarySortDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = MyLibrarySortDialogFragment::class.java.simpleName
        fun newInstance(): MyLibrarySortDialogFragment = MyLibrarySortDialogFragment()
        const val SORTING = "SORTING"
    }

    /**
     * Read in onViewCreated and onSaveInstanceState, so reaching either without setSortType or a
     * saved value throws UninitializedPropertyAccessException.
     */
    private lateinit var sortType: BookmarkSorting

    /**
     * Not written to the saved state, so after the dialog is recreated only the parentFragment
     * fallback in the Done handler can receive the result.
     */
    private var myLibrarySortListener: MyLibrarySortListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested here, before any content is set, because window features cannot be requested
        // once content exists.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(
            R.layout.dialog_fragment_my_library_sort_filter,
            container,
            false
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the enum's int value; onViewCreated maps it back through getSortingFrom.
        outState.putInt(SORTING, sortType.value)
    }

    override fun onResume() {
        super.onResume()
        // Runs after onStart, so the top gravity and the MyLibrarySortDialog animation style apply
        // to a window that is already full width.
        settingDialogOverToolbar()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored value replaces whatever setSortType set, so recreation keeps the user's
        // unconfirmed choice.
        savedInstanceState?.let { sortType = it.getInt(SORTING).getSortingFrom() }

        requireView().findViewById<ImageView>(ResourceIds.close_sort).setOnClickListener {
            dismiss()
        }

        // Reset picks publish date, the same as tapping that row, and the listener hears nothing
        // until Done.
        requireView().findViewById<TextView>(ResourceIds.reset_sort).setOnClickListener {
            sortType = BookmarkSorting.ByPublishDate
            selectByIssueDateSorting()
        }

        requireView().findViewById<SortDialogRow>(ResourceIds.date_added_sort_type).setOnClickListener {
            sortType = BookmarkSorting.ByCreatedDate
            selectByPurchaseDateSorting()
        }

        requireView().findViewById<SortDialogRow>(ResourceIds.publish_date_sort_type).setOnClickListener {
            sortType = BookmarkSorting.ByPublishDate
            selectByIssueDateSorting()
        }

        requireView().findViewById<SortDialogRow>(ResourceIds.alphabetical_sort_type).setOnClickListener {
            sortType = BookmarkSorting.ByPublication
            selectByTitleSorting()
        }

        requireView().findViewById<Button>(ResourceIds.done_btn).setOnClickListener {
            (myLibrarySortListener ?: parentFragment as? MyLibrarySortListener)?.onSortSelected(sortType)
            dismiss()
        }

        // Highlights the row for the starting value; later row taps repaint through the same
        // select helpers.
        setupInitialValues(sortType.value)
    }

    fun setMyLibrarySortListener(myLibrarySortListener: MyLibrarySortListener) {
        this.myLibrarySortListener = myLibrarySortListener
    }

    fun setSortType(sorting: BookmarkSorting) {
        sortType = sorting
    }

    /**
     * Returns the pending choice, which can differ from what the listener last received if Done
     * was not pressed.
     */
    fun getSelectedSortType(): BookmarkSorting = sortType

    /**
     * Turns the int back into a BookmarkSorting and highlights its row; for example, the value of
     * ByCreatedDate lights the date-added row.
     */
    private fun setupInitialValues(value: Int) {
        when (value.getSortingFrom()) {
            BookmarkSorting.ByPublishDate -> selectByIssueDateSorting()
            BookmarkSorting.ByCreatedDate -> selectByPurchaseDateSorting()
            BookmarkSorting.ByPublication -> selectByTitleSorting()
        }
    }

    private fun settingDialogOverToolbar() {
        dialog?.window?.setGravity(Gravity.TOP)
        // The attributes are written back after the change so the window applies the new animation
        // style.
        val wlp = dialog?.window?.attributes
        wlp?.windowAnimations = R.style.MyLibrarySortDialog
        dialog?.window?.attributes = wlp
    }

    /**
     * Each select helper sets all three rows, so exactly one stays highlighted; issue date here
     * means the publish-date row.
     */
    private fun selectByIssueDateSorting() {
        requireView().findViewById<SortDialogRow>(ResourceIds.date_added_sort_type)?.setSelectedStatus(false)
        requireView().findViewById<SortDialogRow>(ResourceIds.publish_date_sort_type)?.setSelectedStatus(true)
        requireView().findViewById<SortDialogRow>(ResourceIds.alphabetical_sort_type)?.setSelectedStatus(false)
    }

    private fun selectByPurchaseDateSorting() {
        requireView().findViewById<SortDialogRow>(ResourceIds.date_added_sort_type)?.setSelectedStatus(true)
        requireView().findViewById<SortDialogRow>(ResourceIds.publish_date_sort_type)?.setSelectedStatus(false)
        requireView().findViewById<SortDialogRow>(ResourceIds.alphabetical_sort_type)?.setSelectedStatus(false)
    }

    private fun selectByTitleSorting() {
        requireView().findViewById<SortDialogRow>(ResourceIds.date_added_sort_type)?.setSelectedStatus(false)
        requireView().findViewById<SortDialogRow>(ResourceIds.publish_date_sort_type)?.setSelectedStatus(false)
        requireView().findViewById<SortDialogRow>(ResourceIds.alphabetical_sort_type)?.setSelectedStatus(true)
    }
}
