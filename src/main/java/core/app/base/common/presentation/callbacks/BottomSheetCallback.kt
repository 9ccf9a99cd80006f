package core.app.base.common.presentation.callbacks

import app.mylibrary.bookmarks.model.LibraryIssueView

/**
 * A host that shows the bottom sheet of actions on a library issue.
 */
interface BottomSheetCallback {
    fun setupBottomSheetElements(myLibraryIssueView: LibraryIssueView)
    fun hideBottomSheet()
}
