/*
 * Orders library issues by publish date or purchase date, newest first, or groups them by
 * publication, and narrows each view by archive or download status. The date methods sort the
 * whole list and then filter it, so kept items stay in sorted order. The title methods apply the
 * download filter, then the archive filter, and bucket the remaining issues into an
 * insertion-ordered map keyed by publication name and id. No ordering by title happens there:
 * groups follow the order in which each publication first appears in the input, and issues inside
 * a group keep input order.
 */
package app.cydenex

import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryIssueView

/**
 * This class contains the logic to sort the list of [LibraryIssueView]
 */
class IssueSorter : IssueSortInteractor {

    /**
     * Keeps issues whose status is Downloaded; any other DownloadStatus is dropped.
     */
    private val filterDownloaded =
        { issue: LibraryIssueView -> issue.downloadStatus == DownloadStatus.Downloaded }
    private val filterArchived = { issue: LibraryIssueView -> issue.isArchived }
    private val filterNotArchived = { issue: LibraryIssueView -> !issue.isArchived }

    override fun sortByPublishDate(myLibraryIssueViews: List<LibraryIssueView>): List<LibraryIssueView> {
        // The not-archived view keeps downloaded and non-downloaded issues alike.
        return sortAllByPublishDate(myLibraryIssueViews).filter(filterNotArchived)
    }

    override fun sortByPublishDateFilterIssuesArchived(myLibraryIssueViews: List<LibraryIssueView>): List<LibraryIssueView> {
        return sortAllByPublishDate(myLibraryIssueViews).filter(filterArchived)
    }

    override fun sortByPublishDateFilterIssuesDownloaded(myLibraryIssueViews: List<LibraryIssueView>): List<LibraryIssueView> {
        return sortAllByPublishDate(myLibraryIssueViews).filter(filterDownloaded)
    }

    override fun sortByPurchaseDate(myLibraryIssueViews: List<LibraryIssueView>): List<LibraryIssueView> {
        return sortAllByPurchaseDate(myLibraryIssueViews).filter(filterNotArchived)
    }

    override fun sortByPurchaseDateFilterIssuesArchived(myLibraryIssueViews: List<LibraryIssueView>): List<LibraryIssueView> {
        return sortAllByPurchaseDate(myLibraryIssueViews).filter(filterArchived)
    }

    override fun sortByPurchaseDateFilterIssuesDownloaded(myLibraryIssueViews: List<LibraryIssueView>): List<LibraryIssueView> {
        return sortAllByPurchaseDate(myLibraryIssueViews).filter(filterDownloaded)
    }

    override fun sortByTitle(myLibraryIssueViews: List<LibraryIssueView>): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>> {
        return sortByTitleWithFilters(myLibraryIssueViews, archiveFilter = ArchiveFilter.NotArchived)
    }

    override fun sortByTitleFilterIssuesArchived(myLibraryIssueView: List<LibraryIssueView>): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>> {
        // The archived view ignores download status.
        return sortByTitleWithFilters(myLibraryIssueView, DownloadFilter.AllDownloads, ArchiveFilter.Archived)
    }

    override fun sortByTitleFilterIssuesDownloaded(myLibraryIssueView: List<LibraryIssueView>): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>> {
        // The downloaded view includes both archived and unarchived issues.
        return sortByTitleWithFilters(myLibraryIssueView, DownloadFilter.Downloaded, ArchiveFilter.AllIssues)
    }

    private fun sortAllByPublishDate(list: List<LibraryIssueView>): List<LibraryIssueView> {
        // sortedWith returns a new list and is stable, so issues with equal dates keep their input
        // order.
        return list.sortedWith(compareByDescending {
            it.date
        })
    }

    private fun sortAllByPurchaseDate(list: List<LibraryIssueView>): List<LibraryIssueView> {
        return list.sortedWith(compareByDescending {
            it.entitledAt
        })
    }

    private fun sortByTitleWithFilters(
        list: List<LibraryIssueView>,
        downloadFilter: DownloadFilter = DownloadFilter.AllDownloads,
        archiveFilter: ArchiveFilter = ArchiveFilter.AllIssues
    ): LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>> {
        // linkedMapOf gives a LinkedHashMap, so keys keep first-insertion order; an empty input
        // yields an empty map.
        val result = linkedMapOf<Pair<String, Int>, MutableList<LibraryIssueView>>()
        val downloadedFiltered = if (downloadFilter == DownloadFilter.Downloaded)
            list.filter(filterDownloaded) else list
        val finalFiltered = downloadedFiltered.filter {
            when (archiveFilter) {
                ArchiveFilter.Archived -> it.isArchived
                ArchiveFilter.NotArchived -> !it.isArchived
                ArchiveFilter.AllIssues -> true
            }
        }
        finalFiltered.forEach {
            // The key pairs name with id, so the same id under two different names forms two
            // separate groups.
            val key = Pair(it.publicationName, it.publicationId)
            if (result.containsKey(key)) {
                result[key]?.add(it)
            } else {
                val list = mutableListOf<LibraryIssueView>()
                list.add(it)
                result[key] = list
            }
        }
        // The cast is unchecked because of type erasure, so it succeeds at runtime. Callers get
        // the same map, whose lists are still the mutable ones built above.
        return result as LinkedHashMap<Pair<String, Int>, List<LibraryIssueView>>
    }

    /**
     * The defaults of sortByTitleWithFilters, AllDownloads and AllIssues, mean no filtering on
     * that axis.
     */
    private sealed class DownloadFilter {
        object AllDownloads : DownloadFilter()
        object Downloaded : DownloadFilter()
    }

    private sealed class ArchiveFilter {
        object AllIssues : ArchiveFilter()
        object Archived : ArchiveFilter()
        object NotArchived : ArchiveFilter()
    }
}
