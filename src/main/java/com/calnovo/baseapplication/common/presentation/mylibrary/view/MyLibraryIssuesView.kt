/*
 * Declares the issues list screen, which can return to the shop, reload, enter edit mode, show a
 * snackbar with an action and open single, grouped or publication-filtered issues.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view

import android.view.View
import app.mylibrary.bookmarks.model.LibraryIssueView

interface MyLibraryIssuesView : MyLibraryBaseView {

    fun goBackToShop()

    fun reloadIssues()

    fun checkLibraryEmptyViews()

    fun showMyLibrarySnackBar(message: String, action: String, listener: View.OnClickListener)

    fun enableEditMode()

    fun onRefreshResetSearch()

    fun onCancelDownloadingIssue(libraryIssue: LibraryIssueView)

    /**
     * The position vararg is typed Any, so callers may pass values of any type.
     */
    fun onClickTitle(libraryIssues: Array<LibraryIssueView>, vararg position: Any)

    fun onClickIssue(libraryIssue: LibraryIssueView)

    fun loadPublicationByTitleIssues(pubId: Int)

    fun onIssueSelected(position: Int, libraryIssue: LibraryIssueView)
}
