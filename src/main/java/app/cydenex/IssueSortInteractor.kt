/*
 * Orders LibraryIssueView lists by publish date, purchase date or title, each optionally limited
 * to archived or downloaded issues. The date orderings return flat lists. The title orderings
 * return a LinkedHashMap of groups keyed by a String and Int pair.
 */
package app.cydenex

import app.mylibrary.bookmarks.model.LibraryIssueView

interface IssueSortInteractor {

    fun sortByPublishDate(issues: List<LibraryIssueView>): List<LibraryIssueView>

    /**
     * A LinkedHashMap is returned so that iteration follows insertion order, which carries the
     * order of the groups.
     */
    fun sortByTitle(issues: List<LibraryIssueView>): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>>

    fun sortByPurchaseDate(issues: List<LibraryIssueView>): List<LibraryIssueView>

    fun sortByPurchaseDateFilterIssuesArchived(issues: List<LibraryIssueView>): List<LibraryIssueView>

    fun sortByPurchaseDateFilterIssuesDownloaded(issues: List<LibraryIssueView>): List<LibraryIssueView>

    fun sortByPublishDateFilterIssuesArchived(issues: List<LibraryIssueView>): List<LibraryIssueView>

    fun sortByPublishDateFilterIssuesDownloaded(issues: List<LibraryIssueView>): List<LibraryIssueView>

    fun sortByTitleFilterIssuesArchived(issues: List<LibraryIssueView>): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>>

    fun sortByTitleFilterIssuesDownloaded(issues: List<LibraryIssueView>): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>>
}
