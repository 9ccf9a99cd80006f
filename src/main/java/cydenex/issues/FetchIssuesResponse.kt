/*
 * Holds a list of library issues and any error raised while fetching them.
 */
package cydenex.issues

import app.mylibrary.bookmarks.model.LibraryIssueView

data class FetchIssuesResponse (var issues: List<LibraryIssueView> = ArrayList(),
                                var error: Throwable? = null)
