package com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.ten.carcraftmag.R

typealias LibraryFragment = MyLibraryFragment

/**
 * The library tab.
 */
class MyLibraryFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my_library, container, false)

    fun reloadIssues() {
    }

    fun loginDone() {
        reloadIssues()
    }

    fun showTopBarMenu(show: Boolean) {
        setHasOptionsMenu(show)
    }

    fun onDeleteEntitlementViewClicked(issue: LibraryIssueView) {
    }

    fun onDownloadEntitlementViewClicked(issue: LibraryIssueView) {
    }

    fun onRemoveEntitlementViewClicked(issue: LibraryIssueView) {
    }

    fun onArchiveEntitlementViewClicked(issue: LibraryIssueView, archived: Boolean) {
    }

    companion object {
        fun newInstanceOfLibraryFragment() = MyLibraryFragment()
    }
}
