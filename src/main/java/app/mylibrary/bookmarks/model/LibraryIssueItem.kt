package app.mylibrary.bookmarks.model

/**
 * One row of a library grid: the issue it shows.
 */
class LibraryIssueItem(val issueId: Int, val issueView: LibraryIssueView?)

fun LibraryIssueView.createMyLibraryItemRecyclerItemWith(): LibraryIssueItem = LibraryIssueItem(issueId, this)
