/*
 * Holds the bookmark list settings and maps a stored Int back to a sorting.
 */
package app.mylibrary.bookmarks.model

enum class BookmarkGrouping { All }

/**
 * The saved bookmark list settings.
 */
class BookmarkFilter(val sorting: BookmarkSorting, val downloadStatus: DownloadStatus, val grouping: BookmarkGrouping)

/**
 * Any other Int, including an unknown one, gives ByPublishDate.
 */
fun Int.getSortingFrom(): BookmarkSorting = when (this) {
    BookmarkSorting.ByCreatedDate.value -> BookmarkSorting.ByCreatedDate
    BookmarkSorting.ByPublication.value -> BookmarkSorting.ByPublication
    else -> BookmarkSorting.ByPublishDate
}
