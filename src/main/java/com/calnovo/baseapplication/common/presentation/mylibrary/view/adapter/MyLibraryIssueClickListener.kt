package com.calnovo.baseapplication.common.presentation.mylibrary.view.adapter

import android.view.View
import app.mylibrary.bookmarks.model.LibraryIssueView

/**
 * What a library grid row reports: a tap, its "more" button, a long press to edit, a stop.
 */
interface MyLibraryIssueClickListener {

    fun onSelectIssueViewToEdit(position: Int, issue: LibraryIssueView)

    fun onEnableIssueViewToEdit()

    fun onClickIssueView(view: View, position: Int, issue: LibraryIssueView)

    fun onStopDownloadingContent(issue: LibraryIssueView)

    fun onClickMoreOptions(issue: LibraryIssueView)
}
