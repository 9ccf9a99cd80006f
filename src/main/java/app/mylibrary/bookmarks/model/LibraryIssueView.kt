package app.mylibrary.bookmarks.model

/**
 * A library issue as the library screens show it; date is the publish date, entitledAt the
 * purchase date (both epoch milliseconds).
 */
class LibraryIssueView(
    val publicationId: Int,
    val issueId: Int,
    val publicationName: String,
    val isArchived: Boolean,
    val isCheckout: Boolean,
    val date: Long,
    val entitledAt: Long,
    var downloadStatus: DownloadStatus = DownloadStatus.NotDownloaded
) {
    val publishDate: Long get() = date
}
